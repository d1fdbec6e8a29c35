/*
 * Handles the result of any Retrofit call whose body is typed as Any. Both outcomes hide the
 * progress bar and unblock input on the activity, then report to the ApiListener, passing the
 * request url so one listener can tell calls apart. A successful response with a body goes to
 * success; an HTTP error logs the error body and sends the server_error string to error; a
 * transport failure sends its message to failure.
 */
package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.util.Log
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.unBlockInput

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetrofitCallback(private val progressBar: ProgressBar, private val appCompatActivity: AppCompatActivity, private val apiListener: ApiListener, private val context: Context, private val url: String) : Callback<Any> {
    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        progressBar.gone()
        appCompatActivity.unBlockInput()
        if(response!!.isSuccessful){
            val res = response.body()
            // A successful response with a null body reaches no listener method, though the
            // progress bar is still hidden.
            if(res != null){
                apiListener.success((url), res)
            }
        }else{
            Log.d("ApiRepo",response.errorBody()!!.charStream().readText())
            apiListener.error(context.getString(R.string.server_error))
        }
    }

    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        // When the throwable or its message is null, the listener is not told of the failure; only
        // the UI reset and the log run.
        if(t != null){
            t.message?.let { apiListener.failure(it,url) }
        }
        progressBar.gone()
        appCompatActivity.unBlockInput()
        Log.d("Failure",t?.message.toString())
    }
}
