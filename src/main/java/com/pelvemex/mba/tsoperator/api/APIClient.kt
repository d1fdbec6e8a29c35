/*
 * Holds the app's shared Retrofit setup: a lenient Gson, an OkHttp client with 30-second connect,
 * read and write timeouts, and a single Retrofit instance created on first access and reused
 * afterwards.
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {
    companion object {
        const val BASE_URL = "http://busoperator.example"

        const val IS_AFRICA = 0

        const val IS_HIDE_DRIVER_SEAT = false

        const val IS_INDONESIA = 0

        const val IS_SPLASH_SHOW_WITH_LOGO = 0

        var gson = GsonBuilder()
            .setLenient()
            .create()

        private var retrofit: Retrofit? = null

        /**
         * Each read builds the OkHttp client, but only the first read, while retrofit is still
         * null, passes it to Retrofit.
         */
        val client: Retrofit
            get() {
                val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build()
                if (retrofit == null) {
                    val builder = Retrofit.Builder()
                        .baseUrl(System.getProperty("backend.url", BASE_URL)!!)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                    retrofit = builder.build()
                }
                return this.retrofit!!
            }

        /**
         * Exposes the same lazily built instance to Java callers as retrofitClient().
         */
        @JvmName("retrofitClient")
        fun getClient(): Retrofit? = client
    }
}
