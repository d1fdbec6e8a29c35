/*
 * Runs a two-step points transfer through one endpoint. smartMilesTransferApi sends the same call
 * with or without an OTP and stores the request URL in sendOtpUrl or confirmUrl to match that
 * choice. success tells the two replies apart by that URL. A "200" reply to the confirm request
 * opens a dialog whose OK closes the screen; any other reply to either request shows as a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_smart_miles_otp.*

/**
 * Transfers the points of one smart-miles row ("id", "points"): opening the screen asks the server
 * to send an OTP, and Submit confirms the transfer with it.
 */
class SmartMilesOtpActivity : AppCompatActivity(), View.OnClickListener, ApiListener, AlertDialogListener {

    private val TAG = SmartMilesOtpActivity::class.java.simpleName
    // This is read once in onCreate and is empty text when no login is saved.
    private var authToken = ""
    private var id = ""
    private var points = ""
    // Each field holds the last URL of its kind; a resend or a new submit overwrites only its own
    // field.
    private var sendOtpUrl = ""
    private var confirmUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_miles_otp)
        tv_back.text = getString(R.string.smartMiles)
        authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        id = intent.getStringExtra("id") ?: ""
        points = intent.getStringExtra("points") ?: ""
        tvPoints.text = "Points to transfer : $points"
        btn_back.setOnClickListener(this)
        tvResendOtp.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        setColorTheme()
        // The first OTP is requested as soon as the screen opens; Resend repeats this same call
        // with a null OTP.
        smartMilesTransferApi(null)
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, btnSubmit, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, toolbar_image_back, 7, it.textFieldPlaceholderColor)
        }
    }

    /** A null [otp] requests the OTP; otherwise the transfer is confirmed with it. */
    private fun smartMilesTransferApi(otp: String?) {
        // All three paths pass through this method: the first request, resend and submit. So they
        // share one network check, and nothing is sent offline.
        if (!isNetworkAvailable()) {
            noNetworkToast()
            return
        }
        val transferCall = APIClient.getClient()!!.create(ApiInterface::class.java)
            .smartMilesTransfer(authToken, id, points, otp)
        val url = transferCall.request().toString()
        if (otp == null) sendOtpUrl = url else confirmUrl = url
        Log.d(TAG, "smartMilesTransferCall: url $url")
        ApiRepo.callRetrofit(transferCall, this, url, this, progress_bar, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tvResendOtp -> smartMilesTransferApi(null)
            R.id.btnSubmit -> {
                // Only emptiness is checked, so any non-empty text, spaces included, is sent.
                if (etOtp.text.toString().isEmpty()) {
                    toast(getString(R.string.enterOTPMessage))
                } else {
                    smartMilesTransferApi(etOtp.text.toString())
                }
            }
        }
    }

    override fun success(url: String, response: Any) {
        response as JsonObject
        val message = response.get("message")?.takeUnless { it.isJsonNull }?.asString
        // This is checked first. A confirm reply with code "200" opens the dialog. A confirm reply
        // with any other code falls to the toast, and so does every send-OTP reply, even a
        // successful one.
        if (url == confirmUrl && response.get("code")?.takeUnless { it.isJsonNull }?.asString == "200") {
            DialogUtils.smartMilesOTPDialog(this, getString(R.string.smartMiles), message ?: "", getString(R.string.ok), this)
        } else if (url == sendOtpUrl || url == confirmUrl) {
            toast(message ?: getString(R.string.server_error))
        }
    }

    // Neither error callback checks the URL, so an error from either request is shown.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    // Back to SmartMilesPointActivity, which reloads the list on resume.
    override fun okClick() {
        finish()
    }

    // Left empty, so the screen stays open.
    override fun cancelClick() {
    }
}
