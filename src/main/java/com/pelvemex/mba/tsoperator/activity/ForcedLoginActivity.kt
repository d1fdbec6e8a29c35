/*
 * Runs a sign-in screen that uses a phone number and an OTP, and either logs in an existing
 * customer or passes a new number on to sign-up. Tapping send validates the number. A 200 reply
 * marks it as new and supplies an OTP key, while a 422 reply marks it as existing and starts a
 * login-with-OTP request that supplies the key instead. Submitting the OTP then either confirms
 * the login or validates the OTP for sign-up. A confirmed login chains the config request and then
 * the recent-search request before the home screen opens. Every reply returns to success(), which
 * tells requests apart by comparing the callback URL with the request string each caller stored,
 * so those URL fields plus otpKey, isExistingNumber and authToken carry state between steps.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPResponse
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumber
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumberModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isValidPhoneNumber
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging

import java.text.DecimalFormat
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_forced_login.*

import retrofit2.Call
import retrofit2.Retrofit

/**
 * Acts as its own ApiListener, so every request started here reports back to success(), error() or
 * failure() on this same instance.
 */
class ForcedLoginActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = LoginWithOtpActivity::class.java.simpleName
    private lateinit var mobileNumber: String
    private val deviceId: String = ""
    private lateinit var validatePhoneNumberUrl: String
    /**
     * Filled from the validate-number 200 body or, for an existing number, from the login-with-OTP
     * body. It is sent with both OTP checks and handed to sign-up, so each resend replaces it with
     * the newest key.
     */
    private var otpKey: String = ""
    private lateinit var confirmOtpUrl: String
    private lateinit var loginWithOtpUrl: String
    private var validateOTPUrl: String = ""
    /**
     * Keeps its initial value until a 200 confirm-OTP reply arrives. The FCM, config and
     * recent-search requests send whatever it holds when they are built, which is why the FCM
     * request is sent again after login.
     */
    private var authToken: String = ""
    private var resend = false
    private lateinit var angularMetaUrl: String
    private var androidUniqueID: String = ""
    private lateinit var recentSearchApiUrl: String
    private val platform = "Android"
    private var chatConfigUrl: String = ""
    /**
     * Set only by the validate-number reply (200 gives false, 422 gives true). It is read when the
     * OTP is submitted, to choose between confirming a login and validating the OTP for sign-up.
     */
    private var isExistingNumber: Boolean = false
    /**
     * Kept so startTimer() can cancel a running countdown before starting a new one, and so
     * onDestroy() can stop it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Function to set color theme of different views using color codes on runtime
     */
    fun setColorTheme() {
        // With no saved color response, every view keeps the colors from its layout.
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            changeColorCode(appColorCodes.iconsAndButtonsColor, tvForgotPassword, 0, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, tvSignUp, 0, appColorCodes.textTitleColor)

            changeColorCode(appColorCodes.iconsAndButtonsColor, btnSendOtp, 11, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, submitOtp, 11, appColorCodes.textTitleColor)

            // These two pass the title color first and the button color last, the reverse of the
            // other buttons, so their colors come out swapped.
            changeColorCode(appColorCodes.textTitleColor, btnLoginWithUsername, 11, appColorCodes.iconsAndButtonsColor)
            changeColorCode(appColorCodes.textTitleColor, btnResendOtp, 11, appColorCodes.iconsAndButtonsColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, btnLogin, 11, appColorCodes.textTitleColor)

        }
    }
    override fun onDestroy() {
        // Cancelling here stops onTick() and onFinish() from updating btnResendOtp after the
        // activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forced_login)
        // Both init() and setColorTheme() use views from the layout, so they must run after
        // setContentView().
        init()
        setColorTheme()
        updateFirebase("login","loginWithOtp",this)
        // The login-page logo URL wins when it is present; otherwise the big logo is shown.
        if (AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(AppData.bigLogo).into(img_logo1);
       } else {
           Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo1);

       }
    }

    private fun init() {

        // Built from ANDROID_ID joined with the package name, then passed through encryptToBase64.
        // It must be set before sendFCMTokenApi() below reads it.
        androidUniqueID = encryptToBase64(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) + applicationContext.packageName)

        if (isNetworkAvailable(this)) {
            // At this point authToken still holds its initial value. A 200 confirm-OTP reply calls
            // this again with the customer token.
            sendFCMTokenApi()
        }else {
            noNetworkToast(this)
        }

        clickListener()


        // Editing the number while the OTP field is showing returns to the send view and empties
        // the OTP and referral fields, so the user must send again for the edited number.
        etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (etOtp.visibility == View.VISIBLE) {
                    viewVisibilityHandling(true)
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Focuses the number field so typing can start as soon as the screen opens.
        activateMobileInputField()
    }

    /** set focus in mobile number field **/
    private fun activateMobileInputField() {
        etMobileNumber.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        val imm: InputMethodManager =
                this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the number field's window token, so the keyboard is hidden whichever field in this
        // window has focus.
        imm.hideSoftInputFromWindow(etMobileNumber.getWindowToken(), 0)
    }

    /**
     * Every view registered here goes to the single onClick() below, which branches on the view
     * id.
     */
    private fun clickListener() {

        btnSendOtp.setOnClickListener(this)
        btnResendOtp.setOnClickListener(this)
        btnLoginWithUsername.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        etMobileNumber.setOnClickListener(this)
        submitOtp.setOnClickListener(this)
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            // Send and resend both go through apiCall(), so each one checks the number again and
            // requests a new OTP key.
            R.id.btnSendOtp -> apiCall()
            /**Click on Resend Otp button*/
            R.id.btnResendOtp -> {
                // Empties the old OTP first. When the number passes again, success() restarts the
                // 30-second countdown.
                etOtp.text!!.clear()
                apiCall()
            }

            // This path confirms straight away with the mobileNumber saved by the last apiCall(),
            // whatever isExistingNumber holds. An empty OTP only shows a toast.
            R.id.btnLogin -> {
                if (etOtp.text!!.isEmpty())
                    toast(this@ForcedLoginActivity, "Please Enter OTP")
                else {
                    if (isNetworkAvailable(this)) {
                        confirmOtpApi(etOtp.text.toString())
                    } else {
                        noNetworkToast(this)
                    }
                }

            }

            // Each of these three navigations calls finish(), so pressing back from the next
            // screen does not return here.
            R.id.btnLoginWithUsername -> {
                intent = Intent(this@ForcedLoginActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvForgotPassword -> {
                intent = Intent(this@ForcedLoginActivity, ForgotPasswordActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp -> {
                intent = Intent(this@ForcedLoginActivity, SignupActivity::class.java)
                startActivity(intent)
                finish()

            }

            /** Submit OTP on Click */
            R.id.submitOtp -> {


                // An existing number confirms the OTP and logs in. A new number only has its OTP
                // validated, and a valid result opens sign-up. The keyboard is hidden in every
                // case, even when the OTP is empty.
                if (isValidOTP()) {

                    if (isExistingNumber) {
                        if (isNetworkAvailable(this)) {
                            confirmOtpApi(etOtp.text.toString())
                        } else {
                            noNetworkToast(this)
                        }
                    } else {
                        checkOTPApi()
                    }
                }
                hideKeyboard()
            }
        }
    }

    /** This function starts SignupActivity on ForcedLoginActivity-> Next-> CheckOTPApi **/
    private fun goToSignUpActivity() {
        // Does not call finish(), so backing out of sign-up returns here with the fields intact.
        // The OTP and its key are handed over with the number and referral code.
        intent = Intent(this@ForcedLoginActivity, SignupActivity::class.java)
        intent.putExtra("mobile_number", etMobileNumber.text.toString())
        intent.putExtra("otp", etOtp.text.toString())
        intent.putExtra("otp_key", otpKey)
        intent.putExtra("referral_code", etReferalCode.text.toString())
        startActivity(intent)
    }
    /** This function is used to validate the entered OTP */
    private fun isValidOTP(): Boolean {
        // Only checks that the field is not empty; length and digits are not checked here.
        if (etOtp.text!!.isEmpty()) {
            toast(this@ForcedLoginActivity, baseContext!!.getString(R.string.please_enter_otp))
            return false
        }
        return true
    }

    /** Call Confirm OTP API*/
    private fun confirmOtpApi(otp: String) {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // Sends platform twice, plus the key from the latest validate-number or login-with-OTP
        // reply. mobileNumber must already have been set by apiCall().
        val call: Call<LoginModel> = apiInterface.confirmLoginWithOtp(platform, mobileNumber, deviceId, otp, platform, "json", otpKey)
        // success() recognises this reply by comparing its url argument with this string, so the
        // string is stored before the call starts. The request methods below follow the same
        // pattern.
        confirmOtpUrl = call.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, confirmOtpUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity);
    }

    /** Check single condition of valid phone number*/
    private fun apiCall() {
        // Saved in a field because the login-with-OTP and confirm requests read mobileNumber
        // later, not the live text field.
        mobileNumber = etMobileNumber.text.toString()
        if (isValidPhoneNumber(mobileNumber, baseContext)) {
            if (isNetworkAvailable(this)) {
                validatePhoneNumber()

            } else {
                noNetworkToast(this)
            }
        }
    }

    /** Call Login With OTP API if user Input existing number */
    private fun loginWithOtpApi() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // Only reached from the 422 branch of success(). The key in its reply replaces otpKey.
        val call: Call<ForgotPasswordModel> = apiInterface.loginWithOtp(mobileNumber, deviceId)
        loginWithOtpUrl = call.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, loginWithOtpUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity);
    }

    /** Call Validate Number API*/
    private fun validatePhoneNumber() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        var number = ValidatePhoneNumber()
        // Reads the text field again; at this moment it holds the same value apiCall() just saved.
        number.phoneNumber = etMobileNumber.text.toString()
        val call = apiInterface.validatePhoneNumber(number)
        validatePhoneNumberUrl = call.request().toString()
        Log.d(TAG, "validatePhoneNumberCall: validatePhoneNumberUrl $validatePhoneNumberUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, validatePhoneNumberUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
    }

    /**Call validate OTP API*/
    private fun checkOTPApi() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val request = ValidateOTPRequest()
        // Pairs the entered OTP with the key from the 200 validate-number reply.
        request.key = otpKey
        request.otp = etOtp.text.toString()
        val call = apiInterface.validateOTP(request)
        validateOTPUrl = call.request().toString()
        Log.d(TAG, "validateOTPCall: validateOTPCallUrl $validateOTPUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, validateOTPUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
    }

    private fun angularMetaApi() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // Requested only after a successful confirm, so authToken already holds the customer
        // token.
        val call: Call<AngularMetaModel> = apiInterface.getAngularMeta("Android", authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, angularMetaUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
    }

    private fun recentSearchApi() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        // Started from the config reply. Its own reply is what opens the home screen.
        val call: Call<RecentSearchModel> = apiInterface.getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, recentSearchApiUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
    }

    /**
     * Each branch casts response to the model its request returns. A failed cast, a null hit by
     * !!, or an index error inside a branch lands in the catch at the end, which only logs it, so
     * the rest of that branch is skipped and the user sees nothing. The FCM-token reply matches no
     * branch and is only logged.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url $url")
        try {
            if (url == validatePhoneNumberUrl) {

                val response = response as ValidatePhoneNumberModel
                // Switches to the OTP view before the code is read. Codes 200 and 422 keep that
                // view with its countdown running; any other code switches back.
                viewVisibilityHandling(false)

                when (response.code) {
                    200 -> {
                        // 200 means a new number. The key for sign-up validation arrives here, and
                        // the referral field is shown only in this case.
                        otpKey = response.body!!.otpKey
                        isExistingNumber = false
                        visible(etReferalCode)
                    }
                    422 -> {
                        // 422 means the number is already registered, so a separate request sends
                        // the login OTP and supplies its key.
                        isExistingNumber = true
                        loginWithOtpApi()
                    }
                    else -> {
                        response.body?.message?.let { toast(this@ForcedLoginActivity, it) }
                        viewVisibilityHandling(true)
                    }
                }
            } else if (url == validateOTPUrl) {
                if ((response as ValidateOTPResponse).valid) {
                        goToSignUpActivity()
                } else {
                    toast(this, getString(R.string.invalid_otp))
                }

            } else if (url == loginWithOtpUrl) {
                val resp = response as ForgotPasswordModel
                val code = resp.code
                val status = resp.message
                // This model's code is compared as a String, unlike the Int codes in the other
                // branches.
                if (code == "200") {
                    toast(this@ForcedLoginActivity, resources.getString(R.string.otpSentSuccess))
                    otpKey = resp.body!!.key.toString()
                    Log.d(TAG, "otpKey $otpKey")
                } else {
                    toast(this@ForcedLoginActivity, status!!)
                    viewVisibilityHandling(true)
                }
            } else if (url == confirmOtpUrl) {
                val modelResponse = response as LoginModel
                val code = modelResponse.code
                // Read before the code is checked. A null body gives a null message.
                val message = modelResponse.body?.message

                when (code) {
                    200 -> {
                        // This bare access throws when body is null. The catch logs it, so no
                        // token or login response is stored.
                        modelResponse.body!!.message
                        authToken = modelResponse.body?.customer!!.authenticationToken!!
                        // Saves the whole login reply before the config chain starts, so it is
                        // stored even if a later step fails.
                        ModelPreferencesManager.putLoginResponse(modelResponse)
                        updateFirebase("login","loginWithOtpSuccess",this)
                        if (isNetworkAvailable(this)) { // Call Angular Meta API
                            // The FCM token is sent again now that authToken holds the customer
                            // token. The config request then starts the chain that ends on the
                            // home screen.
                            sendFCMTokenApi()
                            angularMetaApi()
                        }
                    }
                    401 -> {
                        // A 401 reads the top-level message, while 422 and other codes use the
                        // body message read above. All three log the same failure event.
                        if (modelResponse.message != null) {
                            toast(this, modelResponse.message)
                        }
                        updateFirebase("login","loginWithOtpFailure",this)
                    }
                    422 -> {
                        if (message != null) {
                            toast(this, message)
                        }
                        updateFirebase("login","loginWithOtpFailure",this)
                    }
                    else -> {
                        if (message != null) {
                            toast(this, message)
                        }
                        updateFirebase("login","loginWithOtpFailure",this)}
                }
            } else if (url == angularMetaUrl) {
                val modelResponse = response as AngularMetaModel
                val code = modelResponse.code
                // recentSearchApi() starts before the config is copied below. So its reply, and
                // the move to the home screen, can arrive even if the copying stops partway.
                if (code == 200) {
                    if (isNetworkAvailable(this)) {
                        recentSearchApi()
                    }else {
                        noNetworkToast(this)
                    }

                    // Only result index 0 is read. A null or empty result throws here and skips
                    // every assignment below. Each later !! also stops the copy at the first null
                    // field, leaving the remaining AppData values as they were.
                    AppData.subDomainName = modelResponse.result!![0].subdomain!!
                    AppData.operatorName = modelResponse.result!![0].travelsName!!
                    AppData.headOfficeNumber = modelResponse.result!![0].headOfficeNumber!!
                    AppData.smallLogo = modelResponse.result!![0].favicon!!
                    AppData.maxSeats = modelResponse.result!![0].maxseatsPerEticket!!
                    AppData.hideBusTicketText = modelResponse.result!![0].hideBusTicketText
                    AppData.hideHomeBackgroundColor = modelResponse.result!![0].hideHomeBackgroundColor

                    AppData.mobileHomeLogoCenterURL = modelResponse.result!![0].mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = modelResponse.result!![0].mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL = modelResponse.result!![0].mobileNavigationLogoURL
                    AppData.mobileLoginPageLogoURL = modelResponse.result!![0].mobileLoginPageLogoURL

                    try {
                        // toString() turns a null count into the text "null", which is not empty,
                        // so the !! below throws. The inner catch then keeps the previous
                        // phoneNumCount instead of ending the whole branch.
                        if (modelResponse.result!![0].phoneNumberCount.toString().isNotEmpty())
                            AppData.phoneNumCount = modelResponse.result!![0].phoneNumberCount!!
                    } catch (e: Exception) {
                        Log.d(TAG, "Exception in angularMeta ${e.message}")
                    }

                    AppData.androidUrl = modelResponse.result!![0].androidUrl!!
                    AppData.iosUrl = modelResponse.result!![0].iosUrl!!
                    AppData.operatorEmail = modelResponse.result!![0].operatorEmail!!
                    AppData.currencyType = modelResponse.result!![0].currencyType!!
                    AppData.offerMessage = modelResponse.result!![0].offerMessage.toString()
                    AppData.bimaEnabled = modelResponse.result!![0].isBimaEnabled!!
                    AppData.isWhatsappChatEnabled = modelResponse.result!![0].showWhatsappChatInPublic!!
                    AppData.nationalityList = modelResponse.result!![0].nationality
                    AppData.allowCashCouponValidationWithPhoneNumber = modelResponse.result!![0].allowCashCouponValidationWithPhoneNumber

                    try {
                        // The chat config is requested only when WhatsApp chat is enabled. Its
                        // reply is handled by the last branch of success().
                        if (AppData.isWhatsappChatEnabled) {
                            chatconfig()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Comparing with true makes a null flag count as false.
                    AppData.cancelProtect = modelResponse.result!![0].isCancelProtect == true
                    AppData.cancelProtectMandatory = modelResponse.result!![0].isCancelProtectMandatory == true
                    AppData.popUpEnabled = modelResponse.result!![0].isPopUpEnabled == true
                    if (modelResponse.result!![0].cancelProtectPercentage != null) {
                        AppData.cancelProtectPercentage = modelResponse.result!![0].cancelProtectPercentage!!
                    } else {
                        AppData.cancelProtectPercentage = 0.0
                    }

                    AppData.roundTrip = modelResponse.result!![0].isRoundTrip!!
                    AppData.enableOtpOnSignUp = modelResponse.result!![0].enableOtpOnSignup!!
                    AppData.feedbackTypesHash = modelResponse.result!![0].feedbackType!!
                    AppData.offerDropDown = modelResponse.result!![0].offersDropdown!!
                    AppData.hidePostPone = modelResponse.result!![0].hidePrepostPone!!
                    AppData.roundTrip = modelResponse.result!![0].isRoundTrip!!
                    AppData.offerPages = modelResponse.result!![0].offerPages!!
                    AppData.sendBookingViaWhatsapp = modelResponse.result!![0].sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig = modelResponse.result!![0].passengerDetailsConfig!!
                    AppData.allowedCountryCodes = modelResponse.result!![0].allowedCountryCodes!!
                    AppData.passportDetailEnabled = modelResponse.result!![0].isPassportDetailEnabled!!
                    AppData.chargesInclusive = modelResponse.result!![0].chargesInclusive!!
                    AppData.phoneBookingAllowed = modelResponse.result!![0].isPhoneBookingAllowed!!
                    AppData.walletBooking = modelResponse.result!![0].walletBooking!!
                    AppData.couponAllowed = modelResponse.result!![0].isCouponAllowed!!
                    AppData.allowBpDpFare = modelResponse.result!![0].allowBpDpFare!!
                    AppData.removeCancelOptionFromPublicSide = modelResponse.result!![0].isRemoveCancelOptionFromPublicSide!!
                    AppData.promotionalWallet = modelResponse.result!![0].isPromotionalWallet
                    AppData.payment_types = modelResponse.result!![0].paymentTypes
                    // Derives the virtual-payment preference from the raw payment-type string
                    // before that string is parsed further below.
                    isVirtualPaymentEnabled(AppData.payment_types)

                    AppData.couponValidateWithOtp = modelResponse.result!![0].isCouponValidateWithOtp!!
                    AppData.customerHelplineNumber = modelResponse.result!![0].customerHelplineNumber!!
                    // The "Manual" default applies when loginType is null or an empty string.
                    AppData.loginType = if (!modelResponse.result!![0].loginType.isNullOrEmpty()) {
                        modelResponse.result!![0].loginType!!
                    } else {
                        "Manual"
                    }
                    AppData.searchAutocomplete = modelResponse.result!![0].searchAutocomplete ?: false
                    AppData.recentSearches = modelResponse.result!![0].isRecentSearches ?: false
                    AppData.sortWithCity = modelResponse.result!![0].sortWithCity ?: false
                    AppData.allowSmartMiles = modelResponse.result!![0].isAllowSmartMiles ?: false
                    // Cleared first so repeated config replies do not append duplicate banks.
                    AppData.rbVirtualBanks.clear()
                    for(i in modelResponse.result!![0].rbVirtualBanks) {
                        AppData.rbVirtualBanks.add(i)
                        Log.d("TAG", "success: ${i.name}")
                    }
                    setRbVirtualBanks1(AppData.rbVirtualBanks)
                    try {
                        // If backgroundImage is null, its !! throws and allowPackageRequest is
                        // also left unchanged.
                        AppData.backgroundImage = modelResponse.result!![0].backgroundImage!!
                        AppData.allowPackageRequest = modelResponse.result!![0].allowPackageRequest!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    AppData.showContactUs = modelResponse.result!![0].showContactUs ?: false

                    AppData.razorPayPGUsed = modelResponse.result!![0].isRazorPayPGUsed
                    AppData.serverDate = modelResponse.result!![0].serverDate.toString()

                    AppData.enableInAppStoreRating = modelResponse.result!![0].enableInAppStoreRating

                    // The tracking URL and key are stored only when both are present and
                    // non-empty; otherwise the earlier AppData values stay.
                    if(modelResponse.result!![0].trackingoUrl.isNullOrEmpty().not()) {
                        if(modelResponse.result!![0].trackingoApiKey.isNullOrEmpty().not()) {
                            AppData.trackingo_url = modelResponse.result!![0].trackingoUrl!!
                            AppData.trackingo_api_key = modelResponse.result!![0].trackingoApiKey!!
                        }
                    }

                    if(modelResponse.result!![0].pgCharges != null) {
                        setPgCharges(modelResponse.result!![0].pgCharges!!)
                    }

                    if(modelResponse.result!![0].paymentTypes.isNullOrEmpty().not()) {
                        // Expects comma-separated "id:name" entries. For example,
                        // "1:Razorpay,2:EBS Pay" yields a single gateway with id "1" and name
                        // "Razorpay", because the second entry's name contains EBS.
                        val paymentTypes = modelResponse.result!![0].paymentTypes!!.split(",")
                        val pgArray = ArrayList<PayGayType>()
                        for (pg in paymentTypes) {
                            val split = pg.split(":")
                            val pgTypes = PayGayType()


                            // An entry without a colon has no split[1], so it throws here. The
                            // outer catch then ends the whole config branch at this point.
                            if(split[1].toUpperCase().contains("EBS")) {
                                continue
                            }

                            pgTypes.payGayTypeId = split[0]
                            pgTypes.payGayTypeName = split[1]
                            pgArray.add(pgTypes)
                        }

                        setPayGateWay(paymentGateway = pgArray)
                    }

                    if(modelResponse.result!![0].idCardTypes.isNullOrEmpty().not()) {
                        if(modelResponse.result!![0].idCardTypes!!.size > 0) {
                            AppData.idCardTypes = modelResponse.result!![0].idCardTypes!!
                        }
                    }

                    // Color codes and the date format are saved only when present, so a missing
                    // value leaves the earlier saved one in place.
                    if(modelResponse.result!![0].appColorCodes != null)
                        ModelPreferencesManager.putAppColorCodes(modelResponse.result!![0].appColorCodes)
                    if(modelResponse.result!![0].serverDateFormat != null)
                        ModelPreferencesManager.putServerDateFormat(
                            getServerDateFormat(modelResponse.result!![0].serverDateFormat!!)
                        )
                    // A null couponIdDetails is stored as false under the same key.
                    if(modelResponse.result!![0].couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean("promotion coupon",modelResponse.result!![0].couponIdDetails!!)
                    } else {
                        ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                    }

                    ModelPreferencesManager.putString("pref open_tic_tnc",modelResponse.result!![0].openTicTnc)
                    ModelPreferencesManager.putString("pref pre_post_tnc",modelResponse.result!![0].prePostTnc)
                    AppData.hideBusTicketText = modelResponse.result!![0].hideBusTicketText
                } else {
                    val message = modelResponse.message
                    if (message != null) {
                        toast(this, message)
                    }
                }
            } else {
                // The home screen opens whether or not the list is null. A null list keeps the
                // previous AppData.recentSearch.
                if (url == recentSearchApiUrl) {
                    val resp = response as RecentSearchModel
                    if (resp.recentSearch != null) {
                        AppData.recentSearch = resp.recentSearch as MutableList<RecentSearch>
                    }

                    intent = Intent(this@ForcedLoginActivity, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                } else if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
                    val resp = response as WhatsappConfiguration
                    ModelPreferencesManager.putChatConfig(resp)
                }
            }
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * This function switches between the default view (send OTP) and the OTP entry view
     * */
    private fun viewVisibilityHandling(isDefaultView: Boolean) {
        // The default view hides the OTP, referral and submit controls and empties both fields.
        // The referral field becomes visible again only through the 200 validate-number branch.
        if (isDefaultView) {
            visible(btnSendOtp)
            gone(btnResendOtp)
            gone(etOtp)
            etOtp.text!!.clear()
            gone(etReferalCode)
            etReferalCode.text!!.clear()
            gone(submitOtp)
        } else {
            // Each switch to the OTP view restarts the countdown, which disables resend for its
            // full length.
            startTimer()
            gone(btnSendOtp)
            visible(btnResendOtp)
            visible(etOtp)
            visible(submitOtp)
            etMobileNumber.clearFocus()
            etOtp.requestFocus()

        }
    }

    /**
     * Error handling function
     * */
    override fun error(error: String) {
        // Only logs and shows a toast. The screen keeps whichever view it was showing.
        Log.d(TAG, "error $error")
        toast(this@ForcedLoginActivity, error)
    }

    /**
     * Failure handling function
     * */
    override fun failure(message: String, url: String) {
        // The url argument is not used, so every failed request gets the same handling: a log
        // entry and a toast.
        Log.d(TAG, "message $message")
        toast(this@ForcedLoginActivity, message)
    }

    /** Send FCM Token to server after open login screen**/
    private fun sendFCMTokenApi() {
        // A token cached by an earlier fetch is sent directly. Otherwise a new token is fetched
        // and sent once it arrives.
        var token = ModelPreferencesManager.getString("pref fcm token")
        if (!token.isNullOrEmpty()) {
            val retrofit: Retrofit = APIClient.getClient()!!
            val apiInterface = retrofit.create(ApiInterface::class.java)
            val call: Call<CancelDataPojo> = apiInterface.sendFCMToken(token!!, authToken, androidUniqueID)
            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            val apiListener: ApiListener = this@ForcedLoginActivity
            ApiRepo.callRetrofit(call, apiListener, fcmApiUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
        } else {
            // Turns on auto-init, then requests the token asynchronously. The send happens inside
            // the completion callback, after this method has already returned.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // When the fetch fails, no token is cached or sent on this attempt.
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }
                // Get new Instance ID token
                token = task.result


                if (!token.isNullOrEmpty()) {
                    // Cached so the next call takes the direct branch above.
                    ModelPreferencesManager.putString("pref fcm token", token!!)
                }

                // Log
                Log.d("TAG", token!!)
                val retrofit: Retrofit = APIClient.getClient()!!
                val apiInterface = retrofit.create(ApiInterface::class.java)
                val call: Call<CancelDataPojo> = apiInterface.sendFCMToken(token!!, authToken, androidUniqueID)
                val fcmApiUrl = call.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                val apiListener: ApiListener = this@ForcedLoginActivity
                ApiRepo.callRetrofit(call, apiListener, fcmApiUrl, this@ForcedLoginActivity, progress_bar, this@ForcedLoginActivity)
            })
        }

    }

    private fun chatconfig() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call: Call<WhatsappConfiguration> =
                apiInterface.getChatConfig(body = "true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        val apiListener: ApiListener = this@ForcedLoginActivity
        ApiRepo.callRetrofit(call, apiListener, chatConfigUrl, this, progress_bar,  this)
    }

    /**
     * Stores true only when the string contains "Rb Pass" anywhere. For example, "3:Rb
     * Pass,4:Card" gives true, and null gives false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}")
        if(payment_types != null && payment_types.contains("Rb Pass"))
            ModelPreferencesManager.putVirtualPayment(true)
        else
            ModelPreferencesManager.putVirtualPayment(false)
    }

    /**This function shows timer on resend otp button**/
    private fun startTimer() {
        countDownTimer?.cancel()
        // Runs for 30 seconds with a tick each second. The resend button stays disabled until
        // onFinish().
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

                // The check skips a redundant setter call on every tick after the first.
                if (btnResendOtp.isEnabled) btnResendOtp.isEnabled = false

                // For 29,400 ms remaining, minute = 29400 / 60000 % 60 = 0 and second = 29400 /
                // 1000 % 60 = 29, so the label shows "( 00 : 29 )".
                val minute = millisUntilFinished / (60 * 1000) % 60
                val second = millisUntilFinished / 1000 % 60
                val formatter = DecimalFormat("00")
                btnResendOtp.text = baseContext.getString(R.string.resendOtp) + " ( " + formatter.format(minute) + " : " + formatter.format(second) + " )"
            }

            override fun onFinish() {
                // Re-enables resend and restores the plain label once the countdown ends.
                btnResendOtp.isEnabled = true
                btnResendOtp.text = baseContext.getString(R.string.resendOtp)
            }
        }.start()

    }


}
