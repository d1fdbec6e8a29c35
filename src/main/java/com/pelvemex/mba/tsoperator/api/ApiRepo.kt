package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.blockInput
import com.pelvemex.mba.tsoperator.util.extentions.visible

import retrofit2.Call

object ApiRepo {
    /** Shows the progress bar, blocks input and sends the call; RetrofitCallback hands the answer to the listener. */
    @Suppress("UNCHECKED_CAST")
    fun callRetrofit(call: Call<*>, apiListener: ApiListener, url: String, context: Context, progressBar: ProgressBar, activity: AppCompatActivity) {
        progressBar.visible()
        activity.blockInput()
        (call as Call<Any>).enqueue(RetrofitCallback(progressBar, activity, apiListener, context, url))
    }
}
