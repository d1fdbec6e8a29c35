/*
 * Collects a feedback type, name, email, mobile number and comments, checks them locally and posts
 * them through writeFeedback. The spinner and the submit step both index
 * AppData.feedbackTypesHash, so the selected spinner position decides which type id is sent. The
 * string form of each request is kept in feedbackUrl. success compares against it to ignore
 * replies for other requests, then shows the server message and closes the form on code "200".
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_write_feedback.*

/**
 * General feedback form of the More screen. The types are the operator's feedback types
 * (AppData.feedbackTypesHash); the form is sent with writeFeedback.
 */
class WriteFeedbackActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = WriteFeedbackActivity::class.java.simpleName
    // Empty until the first submit; each submit overwrites it just before the call is handed on.
    private var feedbackUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_feedback)
        tv_back.text = "Write Feedback"
        // A null type name shows as an empty entry, so spinner positions stay equal to
        // feedbackTypesHash indices.
        spinnerFeedbackType.adapter =
            ArrayAdapter(this, R.layout.spinner_layout, AppData.feedbackTypesHash.map { it.name ?: "" })
        btn_back.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, btnSubmit, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, toolbar_image_back, 7, it.textFieldPlaceholderColor)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // The checks run in this order and stop at the first failure, each with its own toast.
            // Fields are trimmed, so input of only spaces counts as empty. The network is checked
            // only after every field passes.
            R.id.btnSubmit -> when {
                etName.text.toString().trim().isEmpty() -> toast("Please enter name")
                !isEmailValid(etEmail.text.toString().trim()) -> toast(getString(R.string.enterValidEmail))
                etMobile.text.toString().trim().isEmpty() -> toast(getString(R.string.enterMobileNumber))
                etComments.text.toString().trim().isEmpty() -> toast("Please enter feedback")
                !isNetworkAvailable() -> noNetworkToast()
                else -> writeFeedbackApi()
            }
        }
    }

    private fun writeFeedbackApi() {
        // With no feedback types in the operator meta the type goes out empty.
        val feedbackType = AppData.feedbackTypesHash.getOrNull(spinnerFeedbackType.selectedItemPosition)?.id?.toString() ?: ""
        // All five values go out as query parameters. They are trimmed again here, so the values
        // sent match what onClick checked.
        val feedbackCall = APIClient.getClient()!!.create(ApiInterface::class.java).writeFeedback(
            feedbackType, etName.text.toString().trim(), etEmail.text.toString().trim(),
            etMobile.text.toString().trim(), etComments.text.toString().trim()
        )
        // request() builds the OkHttp request without sending it. Its string includes the full URL
        // with the query, so submits with different input get different keys.
        feedbackUrl = feedbackCall.request().toString()
        Log.d(TAG, "writeFeedbackCall: feedbackUrl $feedbackUrl")
        // This activity is passed as the listener, and the progress bar goes with the call.
        ApiRepo.callRetrofit(feedbackCall, this, feedbackUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // A reply whose url is not feedbackUrl belongs to another request and is ignored.
        if (url != feedbackUrl) return
        // Smart cast: a reply that is not a JsonObject throws ClassCastException here.
        response as JsonObject
        // A missing or JSON-null message falls back to server_error. The form closes only when
        // code reads "200"; a numeric 200 also gives "200" through asString. For example,
        // {"code":"500"} shows server_error and leaves the form open.
        toast(response.get("message")?.takeUnless { it.isJsonNull }?.asString ?: getString(R.string.server_error))
        // The form closes only when the server accepted it.
        if (response.get("code")?.takeUnless { it.isJsonNull }?.asString == "200") finish()
    }

    // Only shows the error; the fields keep their input, so the user can submit again.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
