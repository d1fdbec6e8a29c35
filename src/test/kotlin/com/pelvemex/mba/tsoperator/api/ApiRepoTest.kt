/*
 * Drives ApiRepo.callRetrofit against a local HttpServer whose reply status is whatever code the
 * request path names. The test checks which ApiListener callback fires for a 2xx answer, a 5xx
 * answer and a refused connection. call builds a fresh activity and a hidden progress bar for each
 * request, checks the bar is shown once the call starts, then idles the main looper until the
 * listener records something. Results are kept as strings in heard, which is cleared between
 * cases.
 */
package com.pelvemex.mba.tsoperator.api

import android.os.Looper
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.sun.net.httpserver.HttpServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ApiRepoTest {
    interface StatusApi {
        @GET("status/{code}")
        fun status(@Path("code") code: Int): Call<JsonObject>
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/status/") { exchange ->
            val code = exchange.requestURI.path.substringAfterLast('/').toInt()
            val body = """{"code":$code}""".toByteArray()
            exchange.sendResponseHeaders(code, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Each callback adds one line, so heard.single() checks that exactly one callback fired.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : ApiListener {
        override fun success(url: String, response: Any) { heard += "success $url $response" }
        override fun error(error: String) { heard += "error $error" }
        override fun failure(message: String, url: String) { heard += "failure $url" }
    }

    @After
    fun stop() = server.stop(0)

    private fun call(baseUrl: String, code: Int): ProgressBar {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val progressBar = ProgressBar(activity).apply { visibility = View.GONE }
        val api = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
            .build().create(StatusApi::class.java)
        val call = api.status(code)
        // The request's toString, which looks like Request{method=GET, url=...}, is passed as the
        // url. The success line's regex relies on that shape.
        val url = call.request().toString()
        ApiRepo.callRetrofit(call, listener, url, activity, progressBar, activity)
        // callRetrofit shows the bar before it returns; the hidden state set just above makes this
        // a real change.
        assertEquals(View.VISIBLE, progressBar.visibility)
        val deadline = System.currentTimeMillis() + 10_000
        // Sleeping lets the network thread deliver its answer, and idling runs the callbacks it
        // posted to the main thread. After 10 s the loop gives up, and heard.single() then fails.
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return progressBar
    }

    @Test
    fun successErrorAndFailureReachTheListenerAndHideTheProgressBar() {
        val base = "http://127.0.0.1:${server.address.port}/"
        assertEquals(View.GONE, call(base, 200).visibility)
        assertTrue(heard.single(), heard.single().matches(Regex("""success Request\{.*status/200.*\} \{"code":200\}""")))

        heard.clear()
        assertEquals(View.GONE, call(base, 500).visibility)
        assertTrue(heard.single(), heard.single().startsWith("error "))

        heard.clear()
        // The socket is bound to get a free port and then closed by use, so nothing listens there
        // and the call ends in failure instead of error.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        assertEquals(View.GONE, call("http://127.0.0.1:$closedPort/", 200).visibility)
        assertTrue(heard.single(), heard.single().startsWith("failure Request{"))
    }
}
