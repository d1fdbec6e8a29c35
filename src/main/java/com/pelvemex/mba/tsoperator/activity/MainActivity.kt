/*
 * Runs the email-and-password login screen and the chain of network calls that follows a
 * successful sign-in. A valid form sends the login request. A 200 response clears stored
 * preferences except the language, keeps the auth token, sends the push token and requests
 * operator metadata. A 200 metadata response fills AppData and preferences and starts the
 * recent-search request, and that response opens HomeActivity. Every call is routed back into
 * success(), which tells responses apart by comparing the request string saved in a field when
 * each call was made, so each field must be set before its call is handed to ApiRepo; other
 * buttons open the OTP login, sign-up and forgot-password screens.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogInterface.OnClickListener {
    // Log tag for most messages here; a few calls log under the literal "TAG" instead.
    private val TAG = "MainActivity"
    // Empty until each call is made, so success() can compare against a call not made yet.
    private var angularMetaUrl = ""
    // Request string of the latest login call, matched against the url passed to success() to pick
    // the login branch.
    private var loginUrl = ""
    // Request string of the recent-search call; a match in success() ends the login flow by
    // opening HomeActivity.
    private var recentSearchApiUrl = ""
    // Sent as the platform argument of the login and metadata calls.
    private val platform: String = "Android"
    // Empty until a 200 login response supplies the customer's token, so the FCM call made from
    // onCreate sends an empty token and the calls after login send the real one.
    private var authToken: String = ""
    // Built once in onCreate and sent with every FCM token call.
    private var androidUniqueID: String = ""
    // Holds the failure dialog from showFailureDialog; its OK button reaches the DialogInterface
    // onClick, which finishes the activity.
    private var dialog: AlertDialog? = null
    // Screen tag from the launch intent; empty means the back button simply goes back, and any
    // other value makes it restart HomeActivity in a fresh task.
    private var isBackPress = ""
    // Stays empty unless chatconfig ran, and success() skips the chat-config check while it is
    // empty.
    private var chatConfigUrl = ""

    // Applies the stored color set to the toolbar, back arrow, back label, both text links and
    // both login buttons; when no colors are stored the layout's own colors stay. Color.parseColor
    // throws on a malformed color string, and nothing in this method catches it.
    fun setColorTheme() {
        val colorData = ModelPreferencesManager.getAppColorResponse()
        if (colorData != null) {

            changeColorCode(
                colorData.navBgColor,
                toolbar,
                3,
                colorData.textTitleColor
            )
            (toolbar_image_back as ImageView)?.setColorFilter(
                Color.parseColor(colorData.textFieldPlaceholderColor),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
            changeColorCode(
                colorData.textFieldPlaceholderColor,
                tv_back,
                0,
                colorData.textFieldPlaceholderColor
            )
            changeColorCode(
                colorData.iconsAndButtonsColor,
                tvForgotPassword,
                0,
                colorData.textTitleColor
            )
            changeColorCode(
                colorData.iconsAndButtonsColor,
                tvSignUp,
                0,
                colorData.textTitleColor
            )
            changeColorCode(
                colorData.iconsAndButtonsColor,
                btnLogin,
                11,
                colorData.textTitleColor
            )
            changeColorCode(
                colorData.textTitleColor,
                btnOtpLogin,
                11,
                colorData.iconsAndButtonsColor
            )
        }
    }

    // Suppresses the lint warning on reading Settings.Secure.ANDROID_ID. Setup runs in order: read
    // the back tag, load the logo, build the device id, send the push token if online, wire
    // clicks, apply colors and record the screen event.
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tv_back.text = "Login"
        //Checking whether back button is pressed
        if (intent.hasExtra(getString(R.string.SCREEN_TAG))) {
            // Only read when the extra exists; its value decides what handleBackPress does.
            isBackPress = intent.getStringExtra(getString(R.string.SCREEN_TAG))!!
        }
        //Loading login page logo
        if (AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            // Falls back to the operator's big logo when no login-page logo URL is set.
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        } else {
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo)
        }
        //getting android id
        androidUniqueID = encryptToBase64(
            Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            ) + applicationContext.packageName
        )
        // Must come after androidUniqueID is built, since sendFCMTokenApi sends it; authToken is
        // still empty at this point.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()
        } else {
            noNetworkToast(this)
        }
        //Assigning all listener to click listener
        clickListener()
        //Setting color theme from stored color codes
        setColorTheme()
        // Records the login screen event; success() reuses the same screen name for its success
        // and failure events.
        updateFirebase("login", "login", this)

    }

    //Initializing all click listener
    private fun clickListener() {
        // All five views route to this activity's View onClick, which dispatches on the view id.
        btnLogin.setOnClickListener(this)
        btnOtpLogin.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Checks run in order and stop at the first failure: empty username, a username that
            // fails isEmailValid, then empty password. The request is sent only when all pass and
            // a network is available.
            R.id.btnLogin -> {
                if (etUsername.text.isNullOrEmpty()) {
                    toast(this, "Please enter a username")
                } else if (!isEmailValid(etUsername.text.toString())) {
                    toast(this, "Please enter valid username")
                } else if (etPassword.text.isNullOrEmpty()) {
                    toast(this, "Please enter a password")
                } else {
                    if (isNetworkAvailable(this)) {
                        loginApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            R.id.btnOtpLogin -> {
                // Reassigns the activity's intent property rather than a local; isBackPress was
                // already read from the launch intent in onCreate, so back handling is unchanged.
                intent = Intent(this, LoginWithOtpActivity::class.java)
                startActivity(intent)
            }
            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
            }
            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
            R.id.btn_back -> handleBackPress()
        }
    }

    //Back button functionality
    private fun handleBackPress() {
        // Shared by the toolbar back button and the hardware back key. With no screen tag the
        // normal back action runs; otherwise HomeActivity starts with NEW_TASK and CLEAR_TASK,
        // which clears the current task, and this screen is finished too.
        if (isBackPress.isEmpty()) {
            onBackPressed()
        } else {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }
    }

    //Login Api
    private fun loginApi() {
        // The Retrofit interface is created again for each call, and getClient() is asserted
        // non-null.
        val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginRequest = LoginRequest()
        val user = User()
        user.email = etUsername.text.toString()
        user.password = etPassword.text.toString()
        loginRequest.user = user
        // The request body nests the typed email and password in a User inside LoginRequest.
        val call = servicesApi.login(platform, loginRequest)
        // Saved before the call is handed to ApiRepo, so success() already has a value to compare
        // with when the response comes back.
        loginUrl = call.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        // The url argument is the key later passed back to success(); the progress bar is handed
        // over with the call.
        ApiRepo.callRetrofit(call, this, loginUrl, this, progress_bar, this)
    }

    //Angular metadata Api
    private fun angularMetaApi() {
        val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
        // Uses the authToken set by the 200 login branch, so this call is only made after a login
        // succeeds.
        val call = servicesApi.getAngularMeta(platform, authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(call, this, angularMetaUrl, this, progress_bar, this)
    }

    //Recent search Api
    private fun recentSearchApi() {
        val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
        // Sent with only the auth token, without the platform string.
        val call = servicesApi.getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(call, this, recentSearchApiUrl, this, progress_bar, this)
    }

    //listening success response
    @Suppress("UNCHECKED_CAST")
    override fun success(url: String, response: Any) {
        try {
            // Responses are routed by comparing the request string recorded when each call was
            // made, so each API method must store its request's toString() before calling ApiRepo.
            // Any exception in this method is logged and shown as "Something went wrong"; the rest
            // of that response's handling is skipped.
            if (url == loginUrl) {
                val loginModel = response as LoginModel
                Log.d(TAG, "loginCall code " + loginModel.code)
                Log.d(TAG, "loginCall success " + loginModel.success)
                Log.d(TAG, "loginCall body " + loginModel.body)
                // The body is read here, before the status switch; a response without a body
                // gives a null message.
                val message = loginModel.body?.message
                when (loginModel.code) {
                    200 -> {
                        //Clearing stored data
                        val lang = ModelPreferencesManager.getSelectedLanguage()
                        ModelPreferencesManager.clearAll()
                        // Must be set before sendFCMTokenApi and angularMetaApi below, which both
                        // read authToken; a missing customer or token throws here and ends
                        // handling in the outer catch.
                        authToken = loginModel.body?.customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(loginModel)
                        ModelPreferencesManager.putSelectedLanguage(lang!!)
                        if (isNetworkAvailable(this)) {
                            // Sends the push token again, now paired with the logged-in token.
                            sendFCMTokenApi()
                            //Calling angular meta Api
                            angularMetaApi()
                        } else {
                            noNetworkToast(this)
                        }
                        updateFirebase("login", "loginSuccess", this)
                    }
                    401 -> {
                        // A 401 shows the top-level message of the response, while the other
                        // failure codes show the body message read above; a null message shows no
                        // toast.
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
            // A separate if rather than an else branch, so this check runs for every response once
            // chatconfig has been called, and a match stores the parsed configuration.
            if (chatConfigUrl.isNotEmpty()) {
                if (url == chatConfigUrl) {
                    val configPojo = response as WhatsappConfiguration
                    ModelPreferencesManager.putChatConfig(configPojo)
                }
            }
            if (url == angularMetaUrl) {
                val angularMetaModel = response as AngularMetaModel
                // Any code other than 200 shows the failure dialog, whose OK closes this screen.
                when (angularMetaModel.code) {
                    200 -> {
                        if (isNetworkAvailable(this)) {
                            // Started before the fields below are copied; HomeActivity opens only
                            // from the recent-search response branch.
                            recentSearchApi()
                        } else {
                            noNetworkToast(this)
                        }
                        //Storing meta data in global variables
                        AppData.subDomainName = angularMetaModel.result!![0].subdomain!!
                        AppData.operatorName = angularMetaModel.result!![0].travelsName!!
                        AppData.headOfficeNumber =
                            angularMetaModel.result!![0].headOfficeNumber!!
                        AppData.smallLogo = angularMetaModel.result!![0].favicon!!
                        AppData.bigLogo = angularMetaModel.result!![0].bigLogo!!
                        AppData.maxSeats = angularMetaModel.result!![0].maxseatsPerEticket!!
                        AppData.hideBusTicketText =
                            angularMetaModel.result!![0].hideBusTicketText
                        AppData.hideHomeBackgroundColor =
                            angularMetaModel.result!![0].hideHomeBackgroundColor
                        AppData.mobileHomeLogoCenterURL =
                            angularMetaModel.result!![0].mobileHomeLogoCenterURL
                        AppData.mobileHomeLogoURL =
                            angularMetaModel.result!![0].mobileHomeLogoURL
                        AppData.mobileNavigationLogoURL =
                            angularMetaModel.result!![0].mobileNavigationLogoURL
                        AppData.mobileLoginPageLogoURL =
                            angularMetaModel.result!![0].mobileLoginPageLogoURL
                        AppData.enableInAppStoreRating =
                            angularMetaModel.result!![0].enableInAppStoreRating
                        try {
                            // A failure reading the phone count is caught here so the fields after
                            // it are still set; a null count also ends up in this catch through
                            // its !!.
                            if (angularMetaModel.result?.get(0)?.phoneNumberCount.toString()
                                    .isNotEmpty()
                            ) {
                                AppData.phoneNumCount =
                                    angularMetaModel.result?.get(0)?.phoneNumberCount!!
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Exception in angularMeta " + e.message)
                        }
                        AppData.androidUrl = angularMetaModel.result!![0].androidUrl!!
                        AppData.iosUrl = angularMetaModel.result!![0].iosUrl!!
                        AppData.operatorEmail =
                            angularMetaModel.result!![0].operatorEmail!!
                        AppData.currencyType = angularMetaModel.result!![0].currencyType!!
                        AppData.offerMessage = angularMetaModel.result!![0].offerMessage.toString()
                        AppData.bimaEnabled = angularMetaModel.result!![0].isBimaEnabled!!
                        AppData.isWhatsappChatEnabled =
                            angularMetaModel.result!![0].showWhatsappChatInPublic!!
                        AppData.nationalityList = angularMetaModel.result!![0].nationality
                        AppData.allowCashCouponValidationWithPhoneNumber =
                            angularMetaModel.result!![0].allowCashCouponValidationWithPhoneNumber
                        try {

                            // The chat configuration is requested only when the operator enables
                            // WhatsApp chat. An exception while starting it is printed and the
                            // remaining fields are still filled.
                            if (AppData.isWhatsappChatEnabled) {
                                chatconfig()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                        //CancelProtect enabled or not
                        AppData.cancelProtect = angularMetaModel.result?.get(0)?.isCancelProtect == true
                        // These flags compare with == true, so a null value or missing result
                        // gives false instead of throwing.
                        AppData.cancelProtectMandatory = angularMetaModel.result?.get(0)?.isCancelProtectMandatory == true
                        AppData.popUpEnabled = angularMetaModel.result?.get(0)?.isPopUpEnabled == true
                        // A missing percentage stores 0.0.
                        AppData.cancelProtectPercentage = if (angularMetaModel.result?.get(0)?.cancelProtectPercentage != null)
                            angularMetaModel.result?.get(0)?.cancelProtectPercentage!!
                        else
                            0.0
                        // From here many fields use ?. followed by !!, so a null value still
                        // throws and hands control to the outer catch.
                        AppData.roundTrip = angularMetaModel.result?.get(0)?.isRoundTrip!!
                        AppData.enableOtpOnSignUp = angularMetaModel.result?.get(0)?.enableOtpOnSignup!!
                        AppData.feedbackTypesHash = angularMetaModel.result?.get(0)?.feedbackType!!
                        AppData.offerDropDown = angularMetaModel.result?.get(0)?.offersDropdown!!
                        AppData.hidePostPone = angularMetaModel.result?.get(0)?.hidePrepostPone!!
                        AppData.roundTrip = angularMetaModel.result?.get(0)?.isRoundTrip!!
                        AppData.offerPages = angularMetaModel.result?.get(0)?.offerPages!!
                        AppData.sendBookingViaWhatsapp =
                            angularMetaModel.result?.get(0)?.sendBookingViaWhatsapp!!
                        AppData.passengerDetailsConfig =
                            angularMetaModel.result?.get(0)?.passengerDetailsConfig!!
                        AppData.allowedCountryCodes =
                            angularMetaModel.result?.get(0)?.allowedCountryCodes!!
                        AppData.passportDetailEnabled =
                            angularMetaModel.result?.get(0)?.isPassportDetailEnabled!!
                        AppData.chargesInclusive = angularMetaModel.result?.get(0)?.chargesInclusive!!
                        AppData.phoneBookingAllowed = angularMetaModel.result?.get(0)?.isPhoneBookingAllowed!!
                        AppData.walletBooking = angularMetaModel.result?.get(0)?.walletBooking!!
                        AppData.couponAllowed = angularMetaModel.result?.get(0)?.isCouponAllowed!!
                        AppData.allowBpDpFare = angularMetaModel.result?.get(0)?.allowBpDpFare!!
                        AppData.removeCancelOptionFromPublicSide =
                            angularMetaModel.result?.get(0)?.isRemoveCancelOptionFromPublicSide!!
                        AppData.promotionalWallet = angularMetaModel.result?.get(0)?.isPromotionalWallet!!
                        AppData.payment_types = angularMetaModel.result?.get(0)?.paymentTypes
                        // Sets the virtual-payment preference from the raw payment types string
                        // just stored.
                        isVirtualPaymentEnabled(AppData.payment_types)
                        AppData.couponValidateWithOtp =
                            angularMetaModel.result?.get(0)?.isCouponValidateWithOtp!!
                        AppData.customerHelplineNumber =
                            angularMetaModel.result?.get(0)?.customerHelplineNumber!!
                        // Manual is stored only when loginType is absent or an empty string.
                        if (!angularMetaModel.result?.get(0)?.loginType.isNullOrEmpty()){
                            AppData.loginType =
                                angularMetaModel.result?.get(0)?.loginType!!
                        }else{
                            AppData.loginType = "Manual"
                        }
                        // These four settings fall back to false when absent.
                        AppData.searchAutocomplete = angularMetaModel.result?.get(0)?.searchAutocomplete ?: false
                        AppData.recentSearches = angularMetaModel.result?.get(0)?.isRecentSearches ?: false
                        AppData.sortWithCity = angularMetaModel.result?.get(0)?.sortWithCity ?: false
                        AppData.allowSmartMiles = angularMetaModel.result?.get(0)?.isAllowSmartMiles ?: false
                        // Cleared first so a second metadata response does not add the banks
                        // twice.
                        AppData.rbVirtualBanks.clear()
                        angularMetaModel.result!![0].rbVirtualBanks.forEach {
                            AppData.rbVirtualBanks.add(it)
                            Log.d("TAG", "success: "+ it.name)
                        }
                        // The rebuilt list is then passed to setRbVirtualBanks1.
                        setRbVirtualBanks1(AppData.rbVirtualBanks)
                        // Background image and package-request flag are read in their own try, so
                        // a null here does not stop the fields after it; a null background also
                        // skips the package flag.
                        try {
                            AppData.backgroundImage =
                                angularMetaModel.result!![0].backgroundImage!!

                            AppData.allowPackageRequest =
                                angularMetaModel.result!![0].allowPackageRequest!!
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // showContactUs defaults to false when absent.
                        if (angularMetaModel.result?.get(0)?.showContactUs != null) {
                            AppData.showContactUs =
                                angularMetaModel.result?.get(0)!!.showContactUs!!
                        } else {
                            AppData.showContactUs = false
                        }
                        AppData.razorPayPGUsed = angularMetaModel.result?.get(0)?.isRazorPayPGUsed
                        // toString() turns a null server date into the text null rather than
                        // throwing.
                        AppData.serverDate =
                            angularMetaModel.result!![0].serverDate.toString()
                        // Tracking URL and key are stored only as a pair, when both are non-null
                        // and non-empty; otherwise AppData keeps whatever values it already held.
                        if (angularMetaModel.result?.get(0)?.trackingoUrl != null && angularMetaModel.result?.get(
                                0
                            )!!.trackingoUrl!!.isNotEmpty()
                        ) {
                            if (angularMetaModel.result?.get(0)?.trackingoApiKey != null && angularMetaModel.result?.get(
                                    0
                                )!!.trackingoApiKey!!.isNotEmpty()
                            ) {
                                AppData.trackingo_url =
                                    angularMetaModel.result?.get(0)?.trackingoUrl.toString()
                                AppData.trackingo_api_key =
                                    angularMetaModel.result?.get(0)?.trackingoApiKey.toString()
                            }
                        }
                        // PG charges are passed on only when present.
                        if (angularMetaModel.result?.get(0)?.pgCharges != null)
                            setPgCharges(angularMetaModel.result?.get(0)?.pgCharges!!)
                        if (angularMetaModel.result?.get(0)?.paymentTypes != null && angularMetaModel.result?.get(
                                0
                            )?.paymentTypes!!.isNotEmpty()
                        ) {
                            // Parses comma-separated id:name pairs. For example 1:Razorpay,2:EBS
                            // Pay gives one entry with id 1 and name Razorpay, because any name
                            // containing EBS in any letter case is skipped. An entry without a
                            // colon makes keyValue[1] throw, which the outer catch handles.
                            val source =
                                angularMetaModel.result?.get(0)?.paymentTypes.toString()
                            val payGTeyTypeList1: MutableList<PayGayType> =
                                ArrayList()
                            val eachpayGatewayTypes =
                                source.split(",".toRegex()).toTypedArray()
                            for (eachKey in eachpayGatewayTypes) {
                                val keyValue =
                                    eachKey.split(":".toRegex()).toTypedArray()
                                val payGayType =
                                    PayGayType()
                                if (keyValue[1].uppercase().contains("EBS")) {
                                    continue
                                } else {
                                    payGayType.payGayTypeId = keyValue[0]
                                    payGayType.payGayTypeName = keyValue[1]
                                    payGTeyTypeList1.add(payGayType)
                                }
                            }
                            // The list is passed on even when every entry was skipped, in which
                            // case it is empty.
                            setPayGateWay(payGTeyTypeList1)
                        }
                        // idCardTypes is replaced only by a non-empty list; an empty or missing
                        // one leaves the earlier value.
                        if (!angularMetaModel.result?.get(0)?.idCardTypes.isNullOrEmpty()
                            && angularMetaModel.result?.get(0)?.idCardTypes!!.size > 0
                        ) {
                            AppData.idCardTypes = angularMetaModel.result?.get(0)?.idCardTypes!!
                        }
                        if (angularMetaModel.result?.get(0)?.appColorCodes != null) {
                            // Written only when present.
                            ModelPreferencesManager.putAppColorCodes(angularMetaModel.result?.get(0)?.appColorCodes!!)
                        }
                        if (angularMetaModel.result?.get(0)?.serverDateFormat != null) {
                            // The raw format is converted by getServerDateFormat before storage.
                            ModelPreferencesManager.putServerDateFormat(
                                getServerDateFormat(
                                    angularMetaModel.result?.get(
                                        0
                                    )?.serverDateFormat!!
                                )
                            )
                        }
                        if (angularMetaModel.result?.get(0)?.couponIdDetails != null) {
                            // When couponIdDetails is missing the promotion flag is written as
                            // false, so an earlier true does not remain.
                            ModelPreferencesManager.putPromotionBoolean(
                                "promotion coupon",
                                angularMetaModel.result?.get(0)?.couponIdDetails!!
                            )
                        } else
                            ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
                        // Both terms texts are stored as given, including null.
                        ModelPreferencesManager.putString(
                            "pref open_tic_tnc",
                            angularMetaModel.result?.get(0)?.openTicTnc
                        )
                        ModelPreferencesManager.putString(
                            "pref pre_post_tnc",
                            angularMetaModel.result?.get(
                                0
                            )?.prePostTnc
                        )
                        AppData.hideBusTicketText =
                            angularMetaModel.result?.get(0)?.hideBusTicketText
                        // The nullable flag is written first as it is, then written again below
                        // only when it is non-null.
                        ModelPreferencesManager.putBoolean(
                            "pref hide background color",
                            angularMetaModel.result?.get(0)?.hideHomeBackgroundColor
                        )
                        angularMetaModel.result?.get(0)?.hideHomeBackgroundColor.also {
                            if (it != null) {
                                ModelPreferencesManager.putBoolean(
                                    "pref hide background color",
                                    it
                                )
                            }
                        }
                    }
                    else -> {
                        showFailureDialog()
                    }
                }
            } else if (recentSearchApiUrl == url) {
                // Reaching this branch completes the login flow.
                val recentSearchModel = response as RecentSearchModel
                if (recentSearchModel.recentSearch != null) {
                    // The list is kept only when the response has one; otherwise
                    // AppData.recentSearch keeps its current value.
                    AppData.recentSearch =
                        recentSearchModel.recentSearch as MutableList<RecentSearch>
                }
                // finish() removes the login screen, so going back from HomeActivity does not
                // return here.
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            // Covers failed casts, !! on missing fields and malformed payment types in every
            // branch above.
            Log.d(TAG, "exceptionMsg " + e.message)
            toast(this, getString(R.string.something_went_wrong))
        }
    }

    // Both error callbacks only show the text and log it; no state is reset, so the user can
    // submit again.
    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "loginCall error $error")
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
        Log.d(TAG, "loginCall message $message")
    }

    private fun showFailureDialog() {
        // Skipped once the activity is finishing, since a dialog cannot be shown on a closing
        // window.
        if (!isFinishing)
            dialog =
                DialogUtils.showOkDialog(this, "Error", "Something went wrong", false, "OK", this)
    }

    // OK on the failure dialog cancels it and closes this screen; this is the dialog listener,
    // separate from the View onClick above.
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    // The back key goes through handleBackPress. False is returned for every key, so no key is
    // reported as handled here.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()
        }
        return false
    }

    // Uses the cached push token when one is stored; otherwise turns on FCM auto-init, fetches a
    // token asynchronously, caches it if non-empty and sends it. Neither branch saves the request
    // string in a field, so this response matches none of the branches in success().
    private fun sendFCMTokenApi() {
        val token = ModelPreferencesManager.getString("pref fcm token")
        if (token.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w("TAG", "getInstanceId failed", task.exception)
                        // A failed fetch is only logged, and no token is sent.
                        return@addOnCompleteListener
                    }

                    // Get new FCM token
                    val token = task.result

                    // An empty token is not cached but is still sent below.
                    if (token!!.isNotEmpty()) {
                        ModelPreferencesManager.putString("pref fcm token", token)
                    }
                    Log.d("TAG", "FCM token received")

                    // This send runs inside the completion listener, after the asynchronous fetch
                    // finishes.
                    val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
                    val call = servicesApi.sendFCMToken(token, authToken, androidUniqueID)
                    val fcmApiUrl = call.request().toString()
                    Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                    ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
                }
        } else {
            val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
            val call = servicesApi.sendFCMToken(token, authToken, androidUniqueID)
            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
        }
    }

    private fun chatconfig() {
        val servicesApi = APIClient.getClient()!!.create(ApiInterface::class.java)
        // The request string is saved so the separate chat-config check in success() can match it.
        val call = servicesApi.getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(call, this, chatConfigUrl, this, progress_bar, this)
    }

    // Any text containing Rb Pass, such as 3:Rb Pass, stores true; null or any other text stores
    // false.
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: "+ payment_types?.contains("Rb Pass") )
        if (payment_types?.contains("Rb Pass") == true){
            ModelPreferencesManager.putVirtualPayment(true)
        }else{
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }

}
