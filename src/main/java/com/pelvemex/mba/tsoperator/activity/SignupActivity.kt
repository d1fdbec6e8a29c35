/*
 * Collects a new customer's registration details, checks them on the device and posts them to the
 * signup endpoint, or posts a generated email and password when the user skips. Every network call
 * goes through ApiRepo.callRetrofit with this activity as listener. success() tells responses
 * apart by comparing the url argument with the request string each caller stored in a field just
 * before sending. In the "Forced Signup with OTP Login" mode a successful signup is stored as a
 * login session, then the FCM token and operator metadata requests go out; the metadata response
 * fills AppData and preferences and starts the recent-search request, whose response opens
 * HomeActivity. In other modes a success dialog's OK button leads to MainActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getRandomString
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_signup.*

class SignupActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogInterface.OnClickListener, DialogButtonListener {

    private val TAG = SignupActivity::class.java.simpleName
    // Gender code put in the request; starts as "M" to match the male button styled in
    // setColorTheme, and the radio group listener in init() switches it.
    private var selectedGender: String = "M"
    // Set from the "mobile_number" extra in init() when an OTP was passed, and always reassigned
    // from the field at the start of signupApi(), so it holds a value before the request builder
    // reads it.
    private lateinit var mobileNumber: String
    // Theme colours; replaced by the saved colour response in setColorTheme() when preferences
    // hold one, otherwise left as a default-constructed instance.
    private var colorCodes: AppColorCodes? = AppColorCodes()
    // Stays empty unless the launching intent carries "otp"; copied into the signup User together
    // with otp.
    private var otpKey: String = ""
    private var otp: String = ""
    private var dialog: AlertDialog? = null
    // Request strings for each call type, stored by the method that sends the call and compared
    // against the url passed to success() to pick the matching branch.
    private lateinit var signupUrl: String
    // Taken from the customer in a successful login or forced signup response; sent with the FCM
    // token, metadata and recent-search requests, so it must be set before those calls start.
    private var authToken: String = ""
    // Base64 of ANDROID_ID joined with the package name, built in init() and sent alongside the
    // FCM token.
    private var androidUniqueID: String = ""
    private val platform = "Android"
    private val deviceId = ""
    private lateinit var angularMetaUrl: String
    private var chatConfigUrl: String = ""
    private var recentSearchApiUrl: String = ""
    private var loginUrl: String = ""
    private var referralCode = ""
    // Credentials last used by signupApi, typed or generated, kept so loginApi can sign in with
    // exactly the same values.
    var email = ""
    var password = ""

    // Colours the toolbar, back arrow, back label, sign-up, skip and login controls and the male
    // radio button through changeColorCode, passing the mode numbers as they stand.
    fun setColorTheme() {
        // A saved colour response takes priority over the default instance assigned at
        // declaration.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }

        if (colorCodes != null) {
            changeColorCode(
                colorCodes!!.navBgColor,
                findViewById(R.id.toolbar),
                3,
                colorCodes!!.textTitleColor
            )

            // Falls back to "#ffdd21" when the placeholder colour is null; Color.parseColor throws
            // IllegalArgumentException on a malformed string and nothing here catches it.
            val hexColor = colorCodes!!.textFieldPlaceholderColor ?: "#ffdd21"
            val otpImgColor =
                Color.parseColor(hexColor) // Parse the hex color code to an integer color value
            // Apply the color filter to the back arrow ImageView
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(
                otpImgColor,
                PorterDuff.Mode.SRC_IN
            )
            changeColorCode(
                colorCodes!!.textFieldPlaceholderColor,
                findViewById(R.id.tv_back),
                0,
                colorCodes!!.textFieldPlaceholderColor
            )

            changeColorCode(
                colorCodes!!.iconsAndButtonsColor,
                findViewById(R.id.btnSignUp),
                11,
                colorCodes!!.textTitleColor
            )
            //Skip button
            changeColorCode(
                colorCodes!!.textTitleColor,
                findViewById(R.id.tvSkip),
                11,
                colorCodes!!.iconsAndButtonsColor
            )
            changeColorCode(
                colorCodes!!.iconsAndButtonsColor,
                findViewById(R.id.tvLogin),
                0,
                colorCodes!!.textTitleColor
            )
            // The male button gets the selected styling at start because selectedGender defaults
            // to "M".
            changeColorCode(
                colorCodes!!.iconsAndButtonsColor,
                findViewById(R.id.radioMale),
                13,
                colorCodes!!.textTitleColor
            )
            changeColorCode(
                colorCodes!!.iconsAndButtonsColor,
                findViewById(R.id.radioMale),
                13,
                colorCodes!!.textTitleColor
            )
        }
    }


    // The layout must be set before init() and setColorTheme() look up views; updateFirebase then
    // records the screen as "signup".
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        init()
        setColorTheme()
        updateFirebase("signup", "SignUp", this)
    }

    private fun init() {
        // In the forced mode this screen completes a profile after OTP verification, so the header
        // reads as personal details rather than sign up.
        if (AppData.loginType == "Forced Signup with OTP Login")
            findViewById<TextView>(R.id.tv_back).text = getText(R.string.personal_details)
        else findViewById<TextView>(R.id.tv_back).text = getText(R.string.sign_up)
        // The three extras are read with !!, so a caller that passes "otp" must also pass
        // "otp_key" and "mobile_number" or init throws NullPointerException.
        if (intent.hasExtra("otp")) {
            intent?.apply {
                otp = this.getStringExtra("otp")!!
                otpKey = this.getStringExtra("otp_key")!!
                mobileNumber = this.getStringExtra("mobile_number")!!
                etMobileNumber.setText(mobileNumber)
            }
        }
        clickListener()
        // In the forced mode the number came from OTP verification, so the field is made
        // read-only, skip is offered, and the login link and referral field are hidden.
        if (AppData.loginType == "Forced Signup with OTP Login") {
            etMobileNumber.apply {
                isFocusable = false
                isFocusableInTouchMode = false
            }
            skipLL.visible()
            alreadyAccountLL.gone()
            btnSignUp.text = getString(R.string.submit)
            etReferalCode.gone()
        }
        // ANDROID_ID plus package name, encoded by encryptToBase64; the result is only sent in
        // sendFCMTokenApi.
        androidUniqueID =
            encryptToBase64(Settings.Secure.getString(contentResolver, "android_id") + applicationContext.packageName)

        // Prefers the navigation logo URL and falls back to bigLogo; the view is made visible in
        // both branches.
        if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this).load(AppData.mobileNavigationLogoURL)
                .into(operator_logo)
        } else {
            operator_logo.visibility = View.VISIBLE
            Glide.with(this).load(AppData.bigLogo).into(operator_logo)
        }

        // Compares the checked button's text with "Male"; any other button counts as "F". The
        // chosen button is recoloured and the other is reset to colorDimShadow5.
        radioGender.setOnCheckedChangeListener { p0, id ->
            var radioSelected = findViewById<View>(id) as RadioButton
            if (radioSelected.text.toString() == "Male") {
                selectedGender = "M"
                if (colorCodes != null) {
                    changeColorCode(
                        colorCodes!!.iconsAndButtonsColor,
                        findViewById(R.id.radioMale),
                        13,
                        colorCodes!!.textTitleColor
                    )
                }
                radioFemale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            } else {
                selectedGender = "F"
                if (colorCodes != null) {
                    changeColorCode(
                        colorCodes!!.iconsAndButtonsColor,
                        findViewById(R.id.radioFemale),
                        13,
                        colorCodes!!.textTitleColor
                    )
                }
                radioMale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            }
        }
        // Caps input at 10 characters, and onClick rejects fewer than 10, so a number that passes
        // has exactly 10 characters.
        etMobileNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }

    private fun clickListener() {
        tvLogin.setOnClickListener(this)
        btnSignUp.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        tvDob.setOnClickListener(this)
        tvSkip.setOnClickListener(this)

    }

    // Single handler for the views registered in clickListener(), dispatched by view id.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnSignUp -> {
                // Checks run in order and stop at the first failure with one toast; for example a
                // 9-digit number with all earlier fields valid shows enter10digitNumber and
                // password checks are not reached. Passwords need at least 8 characters and must
                // equal the confirmation.
                if (etFirstName.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.enterFirstName))
                } else if (etLastName.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.enterLastName))
                } else if (etEmail.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.enterEmail))
                } else if (!isEmailValid(etEmail.text.toString())) {
                    toast(this, resources.getString(R.string.enterValidEmail))
                } else if (etMobileNumber.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.enterMobileNumber))
                } else if (etMobileNumber.text?.length!! < 10) {
                    toast(this, resources.getString(R.string.enter10digitNumber))
                } else if (etPassword.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.enterPassword))
                } else if (etPassword.text?.length!! < 8) {
                    toast(this, resources.getString(R.string.passwordLength8Characters))
                } else if (etConfirmPassword.text?.isEmpty()!!) {
                    toast(this, resources.getString(R.string.pleaseEnterConfirmPassword))
                } else if (etConfirmPassword.text.toString() != etPassword.text.toString()) {
                    toast(this, resources.getString(R.string.passwordDoesntMatch))
                } else if (tvDob.text.isEmpty()) {
                    toast(this, resources.getString(R.string.chooseDateOfBirth))
                } else {
                    // Only after every check passes is the request sent, and only with a network
                    // connection.
                    if (isNetworkAvailable())
                        signupApi(false)
                    else noNetworkToast(this)
                }
            }
            R.id.tvLogin -> startActivity(
                Intent(this, MainActivity::class.java)
            )
            R.id.tvDob -> showCalendar()
            // Skip goes straight to signupApi(true) with no field checks and no network check;
            // generated credentials replace email and password, while the other fields are sent as
            // they stand, even empty.
            R.id.tvSkip -> signupApi(true)
        }
    }

    // Builds the signup body from the form, or from generated credentials when skip is true, picks
    // the referral code for the mode, and sends the request; the reply arrives in success() under
    // signupUrl.
    private fun signupApi(skip: Boolean) {
        // Re-read every time because outside the forced mode the user may have edited the number.
        mobileNumber = etMobileNumber.text.toString()
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val signupRequest = SignupRequest().apply {
            user = User().apply {
                // Skip uses a random 8-character suffix for the email and a separate random
                // 8-character password, with the confirmation set equal so the two always match.
                if (skip) {
                    // Skipping registers with a generated temporary email and password
                    val randomString =
                        getRandomString(8)
                    email = "test$randomString@placeholder-mail.example"
                    // Inside apply a bare email means User.email, so the qualified name is needed
                    // to copy the value to the activity for loginApi.
                    this@SignupActivity.email = email!!
                    password = getRandomString(8)
                    this@SignupActivity.password = password!!
                    passwordConfirmation = password
                } else {
                    email = etEmail.text.toString()
                    this@SignupActivity.email =
                        etEmail.text.toString()
                    password = etPassword.text.toString()
                    this@SignupActivity.password = etPassword.text.toString()
                    passwordConfirmation = etConfirmPassword.text.toString()
                }
                firstName = etFirstName.text.toString()
                lastName = etLastName.text.toString()
                // The qualified name is required because User's own mobileNumber would otherwise
                // shadow the activity field.
                mobileNumber = this@SignupActivity.mobileNumber
                dob = tvDob.text.toString()
                gender = selectedGender
                otp = this@SignupActivity.otp
                otpKey = this@SignupActivity.otpKey
            }
        }
        // In the forced mode the referral field is hidden, so the code comes from the
        // "referral_code" extra; otherwise it comes from the field. Either way an absent value
        // becomes an empty string.
        val referralCode = if (AppData.loginType == "Forced Signup with OTP Login") {
            if (intent.hasExtra("referral_code")) {
                intent.getStringExtra("referral_code")!!
            } else ""
        } else {
            if (etReferalCode.text!!.isEmpty()) "" else etReferalCode.text.toString()
        }
        val call = apiInterface.signup(referralCode, signupRequest)
        // Stored before sending because success() routes on this string; two requests with the
        // same string form could not be told apart.
        signupUrl = call.request().toString()
        Log.d(
            TAG,
            "signupCall: signupUrl ${this.signupUrl} "
        )
        // The activity acts as context and as listener, and progress_bar is handed over for
        // ApiRepo to manage during the call.
        ApiRepo.callRetrofit(call, this, this.signupUrl, this, progress_bar, this)
    }

    // Routes each response by comparing url with the stored request strings in a fixed order:
    // login, signup, metadata, recent search, chat config. Each branch casts response to the model
    // of its call, so a mismatched type throws ClassCastException. Responses whose url matches
    // none, such as the FCM token call, are ignored.
    override fun success(url: String, response: Any) {
        if (url == loginUrl) {
            val loginModel = response as LoginModel
            Log.d(TAG, "loginCall code ${loginModel.code}")
            Log.d(TAG, "loginCall success ${loginModel.success}")
            Log.d(TAG, "loginCall body ${loginModel.body}")
            val message = loginModel.body?.message
            when (loginModel.code) {
                200 -> {
                    // The language choice is read before clearAll() wipes preferences and written
                    // back afterwards, so only it survives the reset.
                    val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()
                    ModelPreferencesManager.clearAll()
                    // Must be set before sendFCMTokenApi and angularMetaApi, which read it; a
                    // missing token throws NullPointerException here.
                    authToken = loginModel.body?.customer?.authenticationToken!!
                    ModelPreferencesManager.putLoginResponse(loginModel)
                    ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                    if (this.isNetworkAvailable()) {
                        sendFCMTokenApi()
                        angularMetaApi()
                    } else noNetworkToast(this)
                    updateFirebase("login", "loginSuccess", this)
                }
                401 -> {
                    // A 401 shows the top-level message, while 422 and other codes show the
                    // message inside the body.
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
        } else if (url == signupUrl) {
            val signingData = response as SignUpModel
            when (signingData.code) {
                200 -> {
                    val message = signingData.body?.message
                    // A 200 with a null or empty body message does nothing at all: no dialog, no
                    // session, no navigation.
                    if (!message.isNullOrEmpty()) {
                        // Stops here when the activity is already finishing, so no session is
                        // stored and no dialog is shown.
                        if (isFinishing) return
                        if (AppData.loginType == "Forced Signup with OTP Login") {
                            // The signup body is copied into a LoginModel so it follows the same
                            // storage path as a real login and later screens read one model type.
                            val loginModel = LoginModel()
                            loginModel.code = signingData.code
                            loginModel.success = signingData.success
                            loginModel.body = signingData.body
                            val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()
                            ModelPreferencesManager.clearAll()
                            authToken = loginModel.body?.customer?.authenticationToken!!
                            ModelPreferencesManager.putLoginResponse(loginModel)
                            ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                            if (this.isNetworkAvailable()) {
                                sendFCMTokenApi()
                                angularMetaApi()

                            } else noNetworkToast(this)
                            updateFirebase("login", "loginSuccess", this)
                        } else
                            DialogUtils.customSingleButtonDialog(
                                this@SignupActivity,
                                message, "Ok", R.drawable.ic_check, this
                            )
                    }
                }
                else -> {
                    signingData.body?.message?.let {
                        toast(this, it)
                    }
                }
            }
        } else if (url == angularMetaUrl) {
            val angularMetaModel = response as AngularMetaModel
            when (angularMetaModel.code) {
                200 -> {
                    // The recent-search request starts before AppData is filled; its response is
                    // what opens HomeActivity and ends this screen.
                    if (this.isNetworkAvailable()) recentSearchApi()
                    else noNetworkToast(this)
                    // Only the first result is used; an empty list throws
                    // IndexOutOfBoundsException, and each !! below throws on a null field, leaving
                    // the remaining assignments undone.
                    val result = angularMetaModel.result as List<AngularMetaResult>
                    AppData.subDomainName = result[0].subdomain!!
                    AppData.operatorName = result[0].travelsName!!
                    AppData.headOfficeNumber = result[0].headOfficeNumber!!
                    AppData.smallLogo = result[0].favicon!!
                    AppData.maxSeats = result[0].maxseatsPerEticket!!
                    AppData.hideBusTicketText = result[0].hideBusTicketText
                    AppData.hideHomeBackgroundColor =
                        result[0].hideHomeBackgroundColor
                    AppData.mobileHomeLogoCenterURL =
                        result[0].mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = result[0].mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL =
                        result[0].mobileNavigationLogoURL
                    AppData.mobileLoginPageLogoURL =
                        result[0].mobileLoginPageLogoURL
                    // A null count becomes the string "null", which is not empty, so it reaches !!
                    // and throws; the catch logs it and keeps the previous phoneNumCount.
                    try {
                        if (result[0].phoneNumberCount.toString().isNotEmpty())
                            AppData.phoneNumCount = result[0].phoneNumberCount!!
                    } catch (e: Exception) {
                        Log.d(TAG, "Exception in angularMeta ${e.message}")
                    }
                    AppData.androidUrl = result[0].androidUrl!!
                    AppData.iosUrl = result[0].iosUrl!!
                    AppData.operatorEmail = result[0].operatorEmail!!
                    AppData.currencyType = result[0].currencyType!!
                    AppData.offerMessage = result[0].offerMessage.toString()
                    AppData.bimaEnabled = result[0].isBimaEnabled!!
                    AppData.isWhatsappChatEnabled =
                        result[0].showWhatsappChatInPublic!!
                    AppData.nationalityList = result[0].nationality
                    AppData.allowCashCouponValidationWithPhoneNumber =
                        result[0].allowCashCouponValidationWithPhoneNumber
                    // Chat configuration is requested only when WhatsApp chat is enabled, and its
                    // reply is saved in the chat config branch.
                    try {
                        if (AppData.isWhatsappChatEnabled)
                            chatconfig()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Comparing with true treats a null flag as false.
                    AppData.cancelProtect = result[0].isCancelProtect == true
                    AppData.cancelProtectMandatory =
                        result[0].isCancelProtectMandatory == true
                    AppData.popUpEnabled = result[0].isPopUpEnabled == true
                    // A missing percentage is stored as 0.0.
                    if (result[0].cancelProtectPercentage != null)
                        AppData.cancelProtectPercentage =
                            result[0].cancelProtectPercentage!!
                    else AppData.cancelProtectPercentage = 0.0
                    AppData.roundTrip = result[0].isRoundTrip!!
                    AppData.enableOtpOnSignUp = result[0].enableOtpOnSignup!!
                    AppData.feedbackTypesHash =
                        result[0].feedbackType!!
                    AppData.offerDropDown = result[0].offersDropdown!!
                    AppData.hidePostPone = result[0].hidePrepostPone!!
                    AppData.roundTrip = result[0].isRoundTrip!!
                    AppData.offerPages = result[0].offerPages!!
                    AppData.sendBookingViaWhatsapp =
                        result[0].sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig =
                        result[0].passengerDetailsConfig!!
                    AppData.allowedCountryCodes = result[0].allowedCountryCodes!!
                    AppData.passportDetailEnabled =
                        result[0].isPassportDetailEnabled!!
                    AppData.chargesInclusive = result[0].chargesInclusive!!
                    AppData.phoneBookingAllowed = result[0].isPhoneBookingAllowed!!
                    AppData.walletBooking = result[0].walletBooking!!
                    AppData.couponAllowed = result[0].isCouponAllowed!!
                    AppData.allowBpDpFare = result[0].allowBpDpFare!!
                    AppData.removeCancelOptionFromPublicSide =
                        result[0].isRemoveCancelOptionFromPublicSide!!
                    AppData.promotionalWallet = result[0].isPromotionalWallet
                    AppData.payment_types = result[0].paymentTypes
                    // Derives the virtual-payment preference from the same payment type string.
                    isVirtualPaymentEnabled(AppData.payment_types)
                    AppData.couponValidateWithOtp = result[0].isCouponValidateWithOtp!!
                    AppData.customerHelplineNumber =
                        result[0].customerHelplineNumber!!
                    // A null or empty login type becomes "Manual"; this overwrites the mode that
                    // init(), signupApi and onOkButtonClick compare against.
                    AppData.loginType = if (!result[0].loginType
                            .isNullOrEmpty()
                    ) result[0].loginType!!
                    else "Manual"
                    AppData.searchAutocomplete =
                        result[0].searchAutocomplete ?: false
                    AppData.recentSearches = result[0].isRecentSearches ?: false
                    AppData.sortWithCity = result[0].sortWithCity ?: false
                    AppData.allowSmartMiles = result[0].isAllowSmartMiles ?: false
                    // Cleared before refilling so a repeated response does not accumulate
                    // duplicate banks.
                    AppData.rbVirtualBanks.clear()
                    for (list in result[0].rbVirtualBanks) {
                        AppData.rbVirtualBanks.add(list)
                        Log.d("TAG", "success: ${list.name}")
                    }

                    setRbVirtualBanks1(AppData.rbVirtualBanks)


                    // If backgroundImage is null the exception also skips allowPackageRequest,
                    // which then keeps its previous value.
                    try {
                        AppData.backgroundImage = result[0].backgroundImage!!
                        AppData.allowPackageRequest = result[0].allowPackageRequest!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    AppData.showContactUs = result[0].showContactUs ?: false
                    AppData.razorPayPGUsed = result[0].isRazorPayPGUsed
                    AppData.serverDate = result[0].serverDate.toString()
                    AppData.enableInAppStoreRating =
                        result[0].enableInAppStoreRating
                    // Tracking settings change only when both URL and key are present, so a
                    // partial pair leaves the old values.
                    if (!result[0].trackingoUrl.isNullOrEmpty() && !result[0].trackingoApiKey.isNullOrEmpty()) {
                        AppData.trackingo_url = result[0].trackingoUrl!!
                        AppData.trackingo_api_key = result[0].trackingoApiKey!!
                    }
                    result[0].pgCharges?.let {
                        setPgCharges(it)
                    }

                    // paymentTypes is a comma-separated list of "id:name" pairs. For
                    // "3:Card,7:xebs" the second name upper-cases to contain "EBS" and is dropped,
                    // so only id "3" with name "Card" is passed on. An entry without ":" makes
                    // list[1] throw IndexOutOfBoundsException.
                    val payGates = result[0].paymentTypes
                    if (!payGates.isNullOrEmpty()) {
                        val payGayList = payGates.split(",")
                        val payList = ArrayList<PayGayType>()
                        payGayList.map {
                            val list = it.split(":")
                            val paygateType = PayGayType()
                            if (list[1].toUpperCase().contains("EBS")) {
                            } else {
                                paygateType.payGayTypeId = list[0]
                                paygateType.payGayTypeName = list[1]
                                payList.add(paygateType)
                            }
                        }
                        setPayGateWay(payList)
                    }

                    val idCardTypes =
                        result[0].idCardTypes
                    // Card types are replaced only when the list is non-empty; otherwise the
                    // earlier AppData value stays.
                    if (!idCardTypes.isNullOrEmpty()) {
                        if (idCardTypes.size > 0) {
                            AppData.idCardTypes = idCardTypes
                        }
                    }
                    // Saved so setColorTheme on later screens uses the operator's colours.
                    result[0].appColorCodes?.let {
                        ModelPreferencesManager.putAppColorCodes(it)
                    }

                    // The raw format is converted by getServerDateFormat before it is stored.
                    result[0].serverDateFormat?.let {
                        ModelPreferencesManager.putServerDateFormat(
                            getServerDateFormat(
                                it
                            )
                        )
                    }
                    val couponIdDetails = result[0].couponIdDetails
                    // A missing coupon detail stores false, so no earlier value is left behind.
                    if (couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon", couponIdDetails
                        )
                    } else ModelPreferencesManager.putPromotionBoolean(
                        "promotion coupon", false
                    )
                    ModelPreferencesManager.putString(
                        "pref open_tic_tnc",
                        result[0].openTicTnc
                    )
                    ModelPreferencesManager.putString(
                        "pref pre_post_tnc",
                        result[0].prePostTnc
                    )
                    AppData.hideBusTicketText = result[0].hideBusTicketText
                }
                else -> {
                    angularMetaModel.message?.let {
                        toast(this, it)
                    }
                }
            }
        } else if (url == recentSearchApiUrl) {
            // The list is stored only when present; HomeActivity opens and this activity finishes
            // either way.
            val recentSearch = response as RecentSearchModel
            recentSearch.recentSearch?.let {
                AppData.recentSearch = recentSearch.recentSearch as MutableList<RecentSearch>
            }
            // Assigning intent replaces this activity's own intent property; it is not read again
            // afterwards.
            intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        } else if (url == chatConfigUrl) {
            val chatConfigModel = response as WhatsappConfiguration
            // The WhatsApp chat configuration is saved to preferences for other screens.
            ModelPreferencesManager.putChatConfig(chatConfigModel)
        }
    }

    // Both error paths only show the text as a toast; no field is reset, so the user can try
    // again.
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

    // Reached from the signup success dialog; in the forced mode it signs in with the credentials
    // kept by signupApi, otherwise it opens MainActivity and closes this screen.
    override fun onOkButtonClick() {
        if (AppData.loginType == "Forced Signup with OTP Login") loginApi()
        else {
            intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }

    }

    // Signs in with the email and password stored during signupApi, so it only makes sense after a
    // signup attempt; the reply comes back under loginUrl.
    private fun loginApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginRequest = LoginRequest().apply {
            user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
            user!!.email = email
            user!!.password = password
        }
        val call = apiInterface.login(platform, loginRequest)
        loginUrl = call.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            loginUrl,
            this,
            progress_bar, this
        )

    }

    // Reuses the cached token from preferences when present; otherwise it asks FirebaseMessaging
    // for one, caches it, and sends it from the completion callback. Both paths send the token,
    // authToken and androidUniqueID, and the reply matches no branch in success().
    private fun sendFCMTokenApi() {
        var fcmToken = ModelPreferencesManager.getString("pref fcm token")
        if (fcmToken.isNullOrEmpty()) {
            // Auto-init is turned on before asking for the token.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true)
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                fcmToken = task.result
                if (fcmToken != null) {
                    // Only a non-empty token is cached, so an empty result leads to a new fetch on
                    // the next call.
                    if (fcmToken!!.isNotEmpty()) {
                        ModelPreferencesManager.putString(
                            "pref fcm token",
                            fcmToken!!
                        )
                    }
                }

                val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
                val call = apiInterface.sendFCMToken(fcmToken!!, authToken, androidUniqueID)
                val fcmApiUrl: String = call.request().toString()
                Log.d(
                    TAG,
                    "fcmApiCall: fcmApiUrl $fcmApiUrl"
                )
                ApiRepo.callRetrofit(
                    call,
                    this@SignupActivity,
                    fcmApiUrl,
                    this,
                    progress_bar as ProgressBar,
                    this@SignupActivity
                )
            }
        } else {
            val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
            val call = apiInterface.sendFCMToken(fcmToken!!, authToken, androidUniqueID)
            val fcmApiUrl: String = call.request().toString()
            Log.d(
                TAG,
                "fcmApiCall: fcmApiUrl $fcmApiUrl"
            )
            ApiRepo.callRetrofit(
                call,
                this,
                fcmApiUrl,
                this,
                progress_bar as ProgressBar,
                this
            )
        }
    }

    // Requests operator metadata for the "Android" platform with the current auth token; the reply
    // drives the large metadata branch of success().
    private fun angularMetaApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.getAngularMeta(platform, authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            angularMetaUrl,
            this,
            progress_bar, this
        )
    }

    // The literal "true" is passed as the argument unchanged; the reply is stored under the chat
    // config branch.
    private fun chatconfig() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            chatConfigUrl,
            this,
            progress_bar, this
        )
    }

    // Stores true only when the string contains "Rb Pass" exactly, matching case; a null or
    // non-matching string stores false.
    private fun isVirtualPaymentEnabled(payMethod: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${payMethod?.contains("Rb Pass")}")
        if (payMethod?.contains("Rb Pass") == true) {
            ModelPreferencesManager.putVirtualPayment(true)
        } else
            ModelPreferencesManager.putVirtualPayment(false)
    }



    // The reply to this request is the last step of the post-login chain and opens HomeActivity.
    private fun recentSearchApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            recentSearchApiUrl,
            this,
            progress_bar, this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK reply tagged with CalendarActivity.TAG updates the date of birth, taken
        // from the CALENDER_DATE extra.
        if (resultCode == RESULT_OK)
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                when (data.getStringExtra(getString(R.string.SCREEN_TAG))!!) {
                    CalendarActivity.TAG -> {
                        val selectedDate =
                            data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                        findViewById<TextView>(R.id.tvDob).text = selectedDate
                    }
                }
            }
    }

    // Shows a date picker dialog anchored to the bottom without dimming; maxDate of now blocks
    // future dates, and a tap outside dismisses it.
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        val datePicker = dialog.findViewById<DatePicker>(R.id.datePicker)
        datePicker.maxDate = System.currentTimeMillis()
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.gravity = Gravity.BOTTOM
        // Clears only FLAG_DIM_BEHIND with a bitwise and of its inverse, keeping every other
        // window flag.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = wlp
        // Parsing is wrapped so a malformed colour leaves the default button text colours instead
        // of crashing.
        if (colorCodes != null)
            try {
                dialog.findViewById<TextView>(R.id.cancel_button)
                    .setTextColor(Color.parseColor(colorCodes!!.iconsAndButtonsColor))
                dialog.findViewById<TextView>(R.id.done_button)
                    .setTextColor(Color.parseColor(colorCodes!!.iconsAndButtonsColor))

            } catch (e: Exception) {
                e.printStackTrace()
            }
        dialog.findViewById<TextView>(R.id.done_button).setOnClickListener {

            // DatePicker months start at zero, so one is added; month and day are padded to two
            // digits. For 5 March 1990 the month is 2, giving "05-03-1990" in day-month-year
            // order.
            var selectedDate =
                (datePicker.month + 1).toString()
            if (selectedDate.length == 1) selectedDate = "0$selectedDate"
            var selectDay = datePicker.dayOfMonth.toString()
            if (selectDay.length == 1) selectDay = "0$selectDay"
            val selectedYear = datePicker.year.toString()
            findViewById<TextView>(R.id.tvDob).text =
                "$selectDay-$selectedDate-$selectedYear"

            // cancel() both closes the dialog and ends the picker flow; the text was set before
            // closing.
            dialog.cancel()

        }

        dialog.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }
}
