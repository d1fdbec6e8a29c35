package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

class TravellersActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG: String

    private var bottomSheetDialog: BottomSheetDialog? = null

    private lateinit var alertBuilder: AlertDialog

    private var loginUrl: String? = null
    private var validateMobileUrl: String? = null
    private var signupUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var stateListUrl: String? = ""
    private var pinCodeApiUrl: String? = ""

    private var authToken: String? = null

    private var emailAddress: String? = null
    private var phoneNumber: String? = null

    private val platform: String

    private var otpKey: String? = null
    private var otpKeySignup: String? = null
    private var buttonType: String? = null

    private var stateList: MutableList<State>

    private fun loginApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)

        var loginRequest = LoginRequest()
        var user = User()
        user.email = emailAddress
        user.password = phoneNumber
        loginRequest.user = user

        val loginCall = apiService.login(platform, loginRequest)
        // The request string is kept so success() can tell which call a response belongs to, so it
        // must be set before the call is queued.
        loginUrl = loginCall.request().toString()

        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(
            loginCall,
            this,
            loginUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Responses are routed by comparing url with the request strings stored when each call was
     * made; a url matching none of them is ignored.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")
        if (url == loginWithOtpUrl) {
            val loginModel = response as ForgotPasswordModel
            // ForgotPasswordModel carries code as text, so it is compared with "200", while the
            // other models compare a number.
            if (loginModel.code == "200") {
                toast(this, "OTP sent successfully")
                // This key is stored for the later OTP confirmation; body must be present on a 200
                // or this throws.
                otpKey = loginModel.body!!.key.toString()
                Log.d(TAG, "otpKey " + otpKey)
                DialogUtils.otpValidationDialog(
                    this,
                    R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication).toString(),
                    getString(R.string.otpAuthenticationMessage) + " " + phoneNumber,
                    getString(R.string.login),
                    this
                )
            } else {
                toast(this, loginModel.message!!)
            }
        } else if (url == confirmOtpUrl) {
            val loginModel = response as LoginModel
            val message = loginModel.body!!.message
            when (loginModel.code) {
                200 -> {
                    authToken = loginModel?.body?.customer?.authenticationToken!!

                    ModelPreferencesManager.putLoginResponse(loginModel)
                    updateFirebase("login", "loginWithOtpSuccess", this)
                    // alertBuilder is lateinit and only assigned in onLoginClick or onCloseClick,
                    // so this throws if neither ran before a successful response.
                    alertBuilder.cancel()
                    savePassengerData()
                }
                401 -> {
                    loginModel.message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                422 -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                else -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
            }
        } else if (url == validateMobileUrl) {
            val validateMobileModel = response as ValidateMobileModel
            if (validateMobileModel.code == 200) {
                // A 200 without an otpKey throws here instead of opening the dialog.
                otpKeySignup = validateMobileModel.body?.otpKey!!
                Log.d(TAG, "otpKeySignup==> $otpKeySignup")
                DialogUtils.otpValidationDialog(
                    this, R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication).toString(),
                    getString(R.string.otpAuthenticationMessage) + " " + phoneNumber,
                    getString(R.string.login),
                    this
                )

            } else {
                validateMobileModel.body?.message?.let { toast(this, it) }
            }

        } else if (url == signupUrl) {
            val signupModel = response as SignUpModel
            val message = signupModel.body?.message
            when (signupModel.code) {
                200 -> {
                    Log.d(TAG, "message=======> $message")
                    // A successful signup leads straight into a login with the same email and
                    // phone number.
                    if (isNetworkAvailable(this))
                        loginApi()
                    else
                        noNetworkToast(this)
                }
                else -> {
                    message?.let { toast(this, it) }
                }
            }
        } else if (url == stateListUrl) {
            // A response of the wrong type or with missing fields ends in the catch and shows the
            // generic server error.
            try {
                val stateListResponse = response as StateListResponse

                Log.d(TAG, "stateListCall: stateListResponse " + Gson().toJson(stateListResponse))
                when (stateListResponse.code) {
                    200 -> {
                        // The old list is emptied, then the field is pointed at the response's
                        // list, which setSelectedState later marks.
                        stateList.clear()
                        stateList = stateListResponse.states as MutableList<State>
                    }
                    else -> toast(this, stateListResponse.message.toString())
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        } else if (url == pinCodeApiUrl) {
            try {
                val pinCodeResponse = response as PinCodeResponse

                Log.d(TAG, "stateListCall: stateListResponse " + Gson().toJson(pinCodeResponse))
                when (pinCodeResponse.code) {
                    200 -> {
                        setPinCodeData(pinCodeResponse)
                    }
                    else -> toast(this, pinCodeResponse.message!!.toString())
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }

        // This is a separate if, not part of the chain above, so it is checked even after an
        // earlier branch has run.
        if (url == loginUrl) {
            val loginModel = response as LoginModel
            Log.d(TAG, "loginCall code " + loginModel.code)
            Log.d(TAG, "loginCall success " + loginModel.success)
            Log.d(TAG, "loginCall body " + loginModel.body)

            val message = loginModel.body!!.message
            when (loginModel.code) {
                200 -> {
                    authToken = loginModel.body?.customer?.authenticationToken!!
                    ModelPreferencesManager.putLoginResponse(loginModel)
                    updateFirebase("login", "loginSuccess", this)
                    // As above, this needs alertBuilder to have been set by an earlier dialog
                    // callback.
                    alertBuilder.cancel()
                    savePassengerData()
                }

                401 -> {
                    loginModel.message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
                422 -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
                else -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
            }
        }
    }

    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse!!.result?.state)
        setSelectedState(pinCodeResponse!!.result?.state)

        // Only a non-empty city overwrites the field; a null result still passes this check.
        if(pinCodeResponse!!.result?.city != "") {
            findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse!!.result?.city)
        }

    }

    /**
     * Exactly the items whose name equals stateName end up selected; a null or unmatched name
     * clears every selection.
     */
    private fun setSelectedState(stateName: String?) {
        for (item in stateList) {
            if (item.name == stateName)
                item.selected = true
            else
                item.selected = false
        }
    }

    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }

    /**
     * The dialog is stored first so a later success can cancel it, even when the OTP is empty or
     * the network is down.
     */
    override fun onLoginClick(str: String, builder: AlertDialog) {
        alertBuilder = builder
        // An empty OTP is rejected without a request.
        if (str.isEmpty()) {
            toast(this, "Please Enter OTP")
        } else {
            if (isNetworkAvailable(this)) {
                // buttonType picks the flow; any other value, including null, sends nothing.
                if (buttonType == "Login")
                    confirmOtpApi(str)
                else if (buttonType == "Signup")
                    signupApi(str)
            } else {
                noNetworkToast(this)
            }
        }
    }

    override fun onResendClick() {
        if (isNetworkAvailable(this))
            loginWithOtpApi()
        else
            noNetworkToast(this)
    }

    /**
     * The dialog is stored before cancelling, keeping alertBuilder initialised for later
     * responses.
     */
    override fun onCloseClick(builder: AlertDialog) {
        alertBuilder = builder
        builder.cancel()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showGstInfoDialog() {
        bottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialog)

        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        // Back and outside taps are disabled, so closeIV is the only way to dismiss this sheet.
        bottomSheetDialog!!.setCancelable(false)

        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener {
            bottomSheetDialog!!.dismiss()
        }

        bottomSheetDialog!!.show()
    }
}
