/*
 * Signs a user in with a mobile number and a one-time password, then loads the operator's
 * configuration before opening the home screen. Each request is built from ApiInterface, its
 * request string is kept in a field, and the call goes to ApiRepo.callRetrofit with this activity
 * as the ApiListener; success() then tells responses apart by comparing its url argument with
 * those fields. The required order is send OTP (stores otpKey), confirm OTP (stores authToken and
 * the login response), then angular meta (fills AppData and preferences and starts the
 * recent-search and optional chat-config calls). The recent-search response opens HomeActivity.
 * Any exception inside success() is logged and ends that step.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.extentions.*
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Screen for the OTP login flow. It is its own click listener and its own API callback target, so
 * every request started here reports back to success(), error() or failure() below.
 */
class LoginWithOtpActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    /**
     * These four lateinit fields hold the request strings that success() uses as dispatch keys.
     * Each is set only when its request is built, so the response checks must run in the order the
     * flow creates them.
     */
    private lateinit var loginWithOtpUrl: String
    private lateinit var confirmOtpUrl: String
    private lateinit var angularMetaUrl: String
    private lateinit var recentSearchApiUrl: String
    /**
     * Read from the mobile field in apiCall() and sent again unchanged in confirmOtpApi(), so the
     * confirm step always uses the number the OTP was requested for.
     */
    private lateinit var mobileNumber: String
    private var resend: Boolean = false
    private val TAG = LoginWithOtpActivity::class.java.simpleName
    private val deviceId = ""
    /**
     * Key returned with a successful send-OTP response and passed back with the entered OTP in
     * confirmOtpApi(); a resend replaces it.
     */
    private var otpKey = ""
    /**
     * Empty until the confirm-OTP response supplies the customer's authentication token. The FCM
     * registration started from init() therefore goes out before login, and a second one goes out
     * after login with the token.
     */
    private var authToken = ""
    private var androidUniqueID: String = ""
    private val platform = "Android"
    /**
     * Starts empty rather than lateinit, so success() can check isNotEmpty() before comparing; it
     * is filled only when chatconfig() runs.
     */
    private var chatConfigUrl = ""

    /**
     * Applies the stored app color codes to the toolbar, back label, links and buttons. Nothing
     * changes when no color response has been saved; the color response is written by the
     * angular-meta branch of success(), so a theme fetched there shows on later screens.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.appColorResponse
        if (appColorCodes != null) {
            val navigationBackgroud = appColorCodes?.navBgColor
            changeColorCode(navigationBackgroud, findViewById<Toolbar>(R.id.toolbar), 3, appColorCodes?.textTitleColor)
            // Color.parseColor throws on a missing or malformed value, in which case the back icon
            // keeps its default tint.
            try {
                var color = Color.parseColor(appColorCodes?.textFieldPlaceholderColor)
                findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
            } catch (e: Exception) {
                Log.d(TAG, "Exception in setColorTheme ${e.message}")
            }

            val radiocolortext = appColorCodes?.textFieldPlaceholderColor
            changeColorCode(radiocolortext, findViewById<TextView>(R.id.tv_back), 0, appColorCodes?.textFieldPlaceholderColor)
            val textLinkColor = appColorCodes?.iconsAndButtonsColor
            changeColorCode(textLinkColor, findViewById<TextView>(R.id.tvForgotPassword), 0, appColorCodes?.textTitleColor)
            changeColorCode(textLinkColor, findViewById<TextView>(R.id.tvSignUp), 0, appColorCodes?.textTitleColor)
            val forgot_btncolor = appColorCodes?.iconsAndButtonsColor
            changeColorCode(forgot_btncolor, findViewById<Button>(R.id.btnSendOtp), 11, appColorCodes?.textTitleColor)
            val sign_btncolor = appColorCodes?.textTitleColor
            changeColorCode(sign_btncolor, findViewById<Button>(R.id.btnLoginWithUsername), 11, appColorCodes?.iconsAndButtonsColor)
            changeColorCode(sign_btncolor, findViewById<Button>(R.id.btnResendOtp), 11, appColorCodes?.iconsAndButtonsColor)
            changeColorCode(forgot_btncolor, findViewById<Button>(R.id.btnLogin), 11, appColorCodes?.textTitleColor)
        }
    }

    /**
     * Layout must be set before init() and setColorTheme(), because both look up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)
        init()
        setColorTheme()
        updateFirebase("login", "loginWithOtp", this)
        // Uses the login-page logo from the operator configuration when one is set, and otherwise
        // falls back to AppData.bigLogo.
        if (AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this)
                .load(AppData.bigLogo)
                .into(findViewById(R.id.img_logo1));
        } else {
            Glide.with(this)
                .load(AppData.mobileLoginPageLogoURL)
                .into(findViewById(R.id.img_logo1));
        }
    }

    /**
     * Runs once from onCreate(): sets the header text, builds the device identifier, starts the
     * first FCM token registration and wires the click handlers.
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = "Login with OTP"
        // The identifier is the Settings.Secure ANDROID_ID with the package name appended. The
        // result goes through encryptToBase64 and is sent with every FCM token registration.
        androidUniqueID =
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) + applicationContext.packageName
        androidUniqueID = encryptToBase64(androidUniqueID)
        // Without a network, only a toast is shown; the FCM registration is not retried here,
        // though it runs again after a successful login.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()
        } else {
            noNetworkToast(this)
        }
        clickListener()
    }

    private fun clickListener() {
        findViewById<Button>(R.id.btnSendOtp).setOnClickListener(this)
        findViewById<Button>(R.id.btnResendOtp).setOnClickListener(this)
        findViewById<Button>(R.id.btnLoginWithUsername).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Send and Resend share apiCall(), so both re-read and re-validate the mobile number. Login
     * checks only that the OTP field is not empty before calling the server.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnSendOtp -> {
                apiCall()
            }
            R.id.btnResendOtp -> {
                apiCall()
            }
            R.id.btnLogin -> {
                if (findViewById<TextInputEditText>(R.id.etOtp).text!!.isEmpty()) {
                    toast(this, "Please Enter OTP")
                } else {
                    if (isNetworkAvailable(this)) {
                        confirmOtpApi(findViewById<TextInputEditText>(R.id.etOtp).text.toString())
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            R.id.btnLoginWithUsername -> {
                // Assigning intent replaces this activity's own intent through setIntent before
                // the new screen starts. finish() then removes this screen from the back stack.
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * The platform value is passed both as the first argument and again after the OTP, and "json"
     * is sent as a fixed argument. mobileNumber and otpKey must already be set by a successful
     * send-OTP round trip.
     */
    private fun confirmOtpApi(otp: String) {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        val confirmOtpCall = apiInterface.confirmLoginWithOtp(
            platform,
            mobileNumber,
            deviceId,
            otp,
            platform,
            "json",
            otpKey
        )
        // Because .also binds to request().toString() and not to the concatenated log text,
        // confirmOtpUrl receives only the bare request string. That same string is then passed to
        // callRetrofit, and success() compares against it.
        Log.d(
            TAG,
            "confirmOtpCallCall: confirmOtpUrl " + confirmOtpCall.request().toString()
                .also { confirmOtpUrl = it })
        // Shows the shared progress bar during the call and routes the result back to this
        // activity's listener methods.
        ApiRepo.callRetrofit(
            confirmOtpCall,
            this,
            confirmOtpUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Validates before sending. An empty number gives the enterMobileNumber message. A number
     * shorter than AppData.phoneNumCount is also refused: with a count of 10, the input 98765
     * (length 5) gives "Please enter 10 digit mobile number"-style text built from string
     * resources. Only the minimum length is checked, so longer input passes.
     */
    private fun apiCall() {
        mobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
        if (mobileNumber.isNullOrEmpty()) {
            toast(this, resources.getString(R.string.enterMobileNumber))
        } else if (mobileNumber.length < AppData.phoneNumCount) {
            toast(this, "${resources.getString(R.string.pleaseEnter)} ${AppData.phoneNumCount} ${resources.getString(R.string.digitMobileNumber)}")
        } else {
            if (isNetworkAvailable(this)) {
                loginWithOtpApi()
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * Requests an OTP for mobileNumber and records loginWithOtpUrl so the response reaches the
     * first branch of success().
     */
    private fun loginWithOtpApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        val loginWithOtpCall = apiInterface.loginWithOtp(
            mobileNumber,
            deviceId
        )
        Log.d(
            TAG,
            "loginOtpCallCall: loginWithOtpUrl " + loginWithOtpCall.request().toString()
                .also { loginWithOtpUrl = it })
        ApiRepo.callRetrofit(
            loginWithOtpCall,
            this,
            loginWithOtpUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Needs authToken, so it runs only from the confirm-OTP success branch, after the token is
     * stored.
     */
    private fun angularMetaApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        val loginCall = apiInterface.getAngularMeta(platform, authToken)
        Log.d(
            TAG,
            "angularMetaCall: angularMetaUrl " + loginCall.request().toString()
                .also { angularMetaUrl = it })
        ApiRepo.callRetrofit(
            loginCall,
            this,
            angularMetaUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Its response is the last step of the flow, and its branch in success() opens HomeActivity.
     */
    private fun recentSearchApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val recentSearchCall = apiInterface.getRecentSearch(authToken)
        Log.d(
            TAG,
            "recentSearchApiCall: recentSearchApiUrl " + recentSearchCall.request().toString()
                .also { recentSearchApiUrl = it })
        ApiRepo.callRetrofit(
            recentSearchCall,
            this,
            recentSearchApiUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Each response is matched against the stored request strings in a fixed order. Any exception
     * thrown inside, whether from a wrong cast, a !! on null, an empty result list or a lateinit
     * URL field that is not yet set, is caught at the end and only logged. In that case the flow
     * stops at that step with no toast.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url $url")
        try {
            // The send-OTP response is read as ForgotPasswordModel, and its code is compared as
            // the string "200", unlike the integer codes of the other responses.
            if (url == loginWithOtpUrl) {
                response as ForgotPasswordModel
                val code = response.code
                val message = response.message
                if (code == "200") {
                    toast(this, resources.getString(R.string.otpSentSuccess))
                    otpKey = response.body!!.key.toString()
                    Log.d(TAG, "otp received")
                    // A 200 with an empty key keeps the mobile field visible and hides the OTP
                    // input. In both cases the Send button is swapped for Resend.
                    if (otpKey.isNotEmpty()) {
                        visible(findViewById<TextInputLayout>(R.id.txtInputOtp))
                        visible(findViewById<Button>(R.id.btnLogin))
                        gone(findViewById<TextInputLayout>(R.id.txtInputMobile))
                    } else {
                        gone(findViewById<TextInputLayout>(R.id.txtInputOtp))
                        gone(findViewById<Button>(R.id.btnLogin))
                        visible(findViewById<TextInputLayout>(R.id.txtInputMobile))
                    }
                    gone(findViewById<Button>(R.id.btnSendOtp))
                    visible(findViewById<Button>(R.id.btnResendOtp))
                } else {
                    toast(this, message!!)
                    gone(findViewById<TextInputLayout>(R.id.txtInputOtp))
                    gone(findViewById<Button>(R.id.btnLogin))
                    visible(findViewById<TextInputLayout>(R.id.txtInputMobile))
                    visible(findViewById<Button>(R.id.btnSendOtp))
                    gone(findViewById<Button>(R.id.btnResendOtp))
                }
            } else if (url == confirmOtpUrl) {
                response as LoginModel
                val message = response.body?.message
                when (response.code) {
                    200 -> {
                        val message = response.body!!.message
                        val customer = response.body?.customer
                        // If there is no customer or no token, the !! throws and the outer catch
                        // ends the flow before the login response is saved.
                        authToken = customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(response)
                        updateFirebase("login", "loginWithOtpSuccess", this)
                        // Re-sends the FCM token now that authToken is set, and starts the
                        // configuration fetch. With no network, nothing further happens and no
                        // toast is shown.
                        if (isNetworkAvailable(this)) {
                            sendFCMTokenApi()
                            angularMetaApi()
                        }
                    }
                    // A 401 shows the top-level response message instead of the body message used
                    // by the other failure codes.
                    401 -> {
                        if (response.message != null) {
                            toast(this, response.message!!)
                        }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    422 -> {
                        if (message != null) {
                            toast(this, message)
                        }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    else -> {
                        if (message != null) {
                            toast(this, message)
                        }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                }
            } else if (url == angularMetaUrl) {
                response as AngularMetaModel

                // A non-200 meta response only shows the message, so the user stays on this
                // screen.
                if (response.code != 200) {
                    if (response.message != null) {
                        toast(this, response.message!!)
                    }
                } else {
                    // The recent-search request starts before the configuration fields below are
                    // copied. An exception thrown by one of the later reads is caught by the outer
                    // catch and does not cancel that request.
                    if (isNetworkAvailable(this))
                        recentSearchApi()
                    else
                        noNetworkToast(this)
                    // Only the first result entry is used. An empty or null list throws here and
                    // skips every assignment below.
                    val result = response.result!!
                    AppData.subDomainName = result[0].subdomain!!
                    AppData.operatorName = result[0].travelsName!!
                    AppData.headOfficeNumber = result[0].headOfficeNumber!!
                    AppData.smallLogo = result[0].favicon!!
                    AppData.maxSeats = result[0].maxseatsPerEticket!!

                    AppData.hideBusTicketText = result[0].hideBusTicketText

                    /////// Home Image URL ////////
                    AppData.hideHomeBackgroundColor = result[0].hideHomeBackgroundColor
                    AppData.mobileHomeLogoCenterURL = result[0].mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = result[0].mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL = result[0].mobileNavigationLogoURL

                    AppData.mobileLoginPageLogoURL = result[0].mobileLoginPageLogoURL

                    try {
                        // A null count becomes the non-empty text "null", so the check passes and
                        // the Int cast throws; the local catch then leaves AppData.phoneNumCount
                        // at its earlier value.
                        if (result[0].phoneNumberCount.toString().isNotEmpty()) {
                            val phoneNumberCount: Int = result[0].phoneNumberCount as Int
                            AppData.phoneNumCount = phoneNumberCount
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "Exception in angularMeta ${e.message}")
                    }
                    AppData.androidUrl = result[0].androidUrl!!
                    AppData.iosUrl = result[0].iosUrl!!
                    AppData.operatorEmail = result[0].operatorEmail!!
                    AppData.currencyType = result[0].currencyType!!
                    AppData.offerMessage = result[0].offerMessage.toString()
                    AppData.bimaEnabled = result[0].isBimaEnabled!!
                    AppData.isWhatsappChatEnabled = result[0].showWhatsappChatInPublic!!
                    AppData.nationalityList = result[0].nationality
                    AppData.allowCashCouponValidationWithPhoneNumber = result[0].allowCashCouponValidationWithPhoneNumber
                    // The chat-config request is sent only when WhatsApp chat is enabled. Its
                    // response is matched later through chatConfigUrl.
                    try {
                        if (AppData.isWhatsappChatEnabled) {
                            chatconfig()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Elvis binds tighter than ==, so this reads as (isCancelProtect ?: false) ==
                    // true; a null value gives false.
                    AppData.cancelProtect = result[0].isCancelProtect ?: false == true
                    AppData.cancelProtectMandatory = result[0].isCancelProtectMandatory == true
                    AppData.popUpEnabled = result[0].isPopUpEnabled ?: false == true

                    // A missing percentage is stored as 0.0, so a value from an earlier response
                    // does not carry over.
                    if (result[0].cancelProtectPercentage != null) {
                        AppData.cancelProtectPercentage = result[0].cancelProtectPercentage!!
                    } else {
                        AppData.cancelProtectPercentage = 0.0
                    }
                    AppData.roundTrip = result[0].isRoundTrip!!

                    AppData.enableOtpOnSignUp = result[0].enableOtpOnSignup!!
                    AppData.feedbackTypesHash = result[0].feedbackType!!
                    AppData.offerDropDown = result[0].offersDropdown!!
                    AppData.hidePostPone = result[0].hidePrepostPone!!
                    AppData.roundTrip = result[0].isRoundTrip!!
                    AppData.offerPages = result[0].offerPages!!
                    AppData.sendBookingViaWhatsapp = result[0].sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig = result[0].passengerDetailsConfig!!
                    AppData.allowedCountryCodes = result[0].allowedCountryCodes!!
                    AppData.passportDetailEnabled = result[0].isPassportDetailEnabled!!
                    AppData.chargesInclusive = result[0].chargesInclusive!!
                    AppData.phoneBookingAllowed = result[0].isPhoneBookingAllowed!!
                    AppData.walletBooking = result[0].walletBooking!!
                    AppData.couponAllowed = result[0].isCouponAllowed!!
                    //allow_bpdp_fare
                    AppData.allowBpDpFare = result[0].allowBpDpFare!!
                    AppData.removeCancelOptionFromPublicSide =
                        result[0].isRemoveCancelOptionFromPublicSide!!

                    //isPromotionalWallet
                    AppData.promotionalWallet = result[0].isPromotionalWallet
                    AppData.payment_types = result[0].paymentTypes
                    isVirtualPaymentEnabled(AppData.payment_types)
                    //enable_otp_on_creating_coupon_for_cash_booking
                    AppData.couponValidateWithOtp = result[0].isCouponValidateWithOtp!!
                    AppData.customerHelplineNumber = result[0].customerHelplineNumber!!
                    // A null or empty login type defaults to "Manual".
                    if (!result[0].loginType.isNullOrEmpty()) {
                        AppData.loginType = result[0].loginType!!
                    } else {
                        AppData.loginType = "Manual"
                    }

                    AppData.searchAutocomplete = result[0].searchAutocomplete ?: false
                    AppData.recentSearches = result[0].isRecentSearches ?: false
                    AppData.sortWithCity = result[0].sortWithCity ?: false
                    AppData.allowSmartMiles = result[0].isAllowSmartMiles ?: false

                    // The list is cleared before copying so that repeated meta responses do not
                    // pile up duplicate banks.
                    AppData.rbVirtualBanks.clear()
                    for (i in 0 until result[0].rbVirtualBanks.size) {
                        AppData.rbVirtualBanks.add(result[0].rbVirtualBanks[i])
                        Log.d("TAG", "success: ${result[0].rbVirtualBanks[i].name}")
                    }

                    setRbVirtualBanks1(AppData.rbVirtualBanks)
                    // Background image and package-request flag have their own catch, so a null in
                    // either one does not stop the assignments that follow.
                    try {
                        AppData.backgroundImage = result[0].backgroundImage!!
                        AppData.allowPackageRequest = result[0].allowPackageRequest!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    AppData.showContactUs = result[0].showContactUs ?: false

                    AppData.razorPayPGUsed = result[0].isRazorPayPGUsed
                    AppData.serverDate = result[0].serverDate.toString()
                    AppData.enableInAppStoreRating = result[0].enableInAppStoreRating
                    // TrackingO URL and Api KEY
                    if (!result[0].trackingoUrl.isNullOrEmpty() && !result[0].trackingoApiKey.isNullOrEmpty()) {
                        AppData.trackingo_url = result[0].trackingoUrl!!
                        AppData.trackingo_api_key = result[0].trackingoApiKey!!
                    }
                    if (result[0].pgCharges != null) {
                        setPgCharges(result[0].pgCharges!!)
                    }
                    // Payment types arrive as comma-separated "id:name" pairs. For example,
                    // "1:Paytm,2:EBS Gateway" splits into two items; the second name uppercased
                    // contains "EBS" and is skipped, leaving one PayGayType with id "1" and name
                    // "Paytm". An item without a colon makes index 1 throw, and the outer catch
                    // then skips everything after this point.
                    if (!result[0].paymentTypes.isNullOrEmpty()) {
                        val pays: List<String> = result[0].paymentTypes!!.split(",")
                        val types = ArrayList<PayGayType>()
                        for (item in pays) {
                            val paytypelist = item.split(":")
                            val paytype = PayGayType()
                            val name = paytypelist[1].uppercase()
                            if (name.contains("EBS")) {
                                continue
                            }
                            paytype.payGayTypeId = paytypelist[0]
                            paytype.payGayTypeName = paytypelist[1]
                            types.add(paytype)
                        }
                        setPayGateWay(types)
                    }
                    // The id card types in AppData are replaced only when the response has at
                    // least one entry.
                    val idCardTypesObj = result[0].idCardTypes
                    if (idCardTypesObj != null && idCardTypesObj.isNotEmpty()) {
                        if (idCardTypesObj.size > 0) {
                            AppData.idCardTypes = idCardTypesObj
                        }
                    }
                    //Set sub-domain colors
                    if (result[0].appColorCodes != null) {
                        ModelPreferencesManager.putAppColorCodes(result[0].appColorCodes)
                    }
                    //set server date format
                    if (result[0].serverDateFormat != null) {
                        ModelPreferencesManager.putServerDateFormat(
                            getServerDateFormat(result[0].serverDateFormat!!)
                        )
                    }
                    //set Promotion Details
                    if (result[0].couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon",
                            result[0].couponIdDetails!!
                        )
                    } else {
                        ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                    }
                    ModelPreferencesManager.putString("pref open_tic_tnc", result[0].openTicTnc)
                    ModelPreferencesManager.putString("pref pre_post_tnc", result[0].prePostTnc)
                    AppData.hideBusTicketText = result[0].hideBusTicketText
                }
            } else if (url == recentSearchApiUrl) {
                response as RecentSearchModel
                if (response.recentSearch != null) {
                    AppData.recentSearch =
                        response.recentSearch as MutableList<RecentSearch>
                }
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            } else if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
                val chatConfigResponse = response as WhatsappConfiguration
                ModelPreferencesManager.putChatConfig(chatConfigResponse)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }

    }

    /**
     * Both listener failure paths only log and show the message; the view state from the last
     * successful step stays as it was.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }

    /**
     * Uses the cached token under "pref fcm token" when present. Otherwise it turns on Firebase
     * auto-init, asks FirebaseMessaging for a token, caches a non-empty result, and then sends it.
     * The registration request string is kept only in a local variable, so its response goes
     * unmatched in success().
     */
    private fun sendFCMTokenApi() {
        var fcmToken: String? = ModelPreferencesManager.getString("pref fcm token")
        if (fcmToken != null && fcmToken.isNotEmpty()) {
            val apiInterface: ApiInterface = APIClient.getClient()!!.create(
                ApiInterface::class.java
            )
            val fcmCall = apiInterface.sendFCMToken(
                fcmToken!!,
                authToken,
                androidUniqueID
            )
            val fcmApiUrl = fcmCall.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(
                fcmCall,
                this,
                fcmApiUrl,
                this,
                findViewById(R.id.progress_bar),
                this
            )
        } else {
            // The token arrives asynchronously, so the send happens inside the completion
            // listener. A failed task only logs a warning and sends nothing.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(
                            "TAG",
                            "getInstanceId failed",
                            task.exception
                        )
                        return@addOnCompleteListener
                    }
                    // Get new Instance ID token
                    fcmToken = task.result

                    if (fcmToken != null && fcmToken!!.isNotEmpty()) {
                        ModelPreferencesManager.putString("pref fcm token", fcmToken)
                    }
                    Log.d("TAG", fcmToken!!)

                    val apiInterface: ApiInterface = APIClient.getClient()!!
                        .create(ApiInterface::class.java)
                    val fcmCall = apiInterface.sendFCMToken(
                        fcmToken!!,
                        authToken,
                        androidUniqueID
                    )
                    val fcmApiUrl = fcmCall.request().toString()
                    Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                    ApiRepo.callRetrofit(
                        fcmCall,
                        this,
                        fcmApiUrl,
                        this,
                        findViewById(R.id.progress_bar),
                        this
                    )
                }

        }
    }

    /**
     * Asks for the chat configuration with the literal "true" and stores the request string in
     * chatConfigUrl, so success() can recognise the reply.
     */
    private fun chatconfig() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val loginCall = apiInterface.getChatConfig("true")
        Log.d(
            TAG,
            "chatConfigCall: chatConfigUrl " + loginCall.request().toString()
                .also { chatConfigUrl = it })
        ApiRepo.callRetrofit(
            loginCall,
            this,
            chatConfigUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Does a plain substring test on the raw payment-types text: "3:Rb Pass,1:Paytm" stores true,
     * while null or text without "Rb Pass" stores false. The flag is written on every meta
     * response, so it always reflects the latest one.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d(
            "TAG",
            "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}"
        )
        if (payment_types != null && payment_types.contains("Rb Pass"))
            ModelPreferencesManager.putVirtualPayment(true)
        else
            ModelPreferencesManager.putVirtualPayment(false)
    }

}
