/*
 * Runs the launch screen: it saves notification extras from the launching intent, makes sure a
 * push token is stored, then sends three requests: token registration, operator configuration and
 * recent searches. Each request reports back to this activity through its ApiListener methods.
 * success tells the responses apart by comparing the url it receives with request strings saved in
 * fields when each call was built. The configuration response fills AppData and preferences with
 * operator settings, parses payment gateways and checks the app version. After a delay it opens
 * the home or forced-login screen, unless an update dialog takes over. Any error or failure shows
 * an OK dialog, and its click finishes the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.firebase.messaging.FirebaseMessaging

/**
 * The activity is the listener for every request it starts and the click listener for the failure
 * dialog, so success, error, failure and onClick run for all of them.
 */
class SplashActivity : AppCompatActivity(), ApiListener, DialogInterface.OnClickListener {
    private val TAG = "SplashActivity"
    /**
     * Stays empty until getPrefData finds a stored customer token. It is sent with the
     * configuration, recent-search and push-token requests, and the forced-login branch in success
     * reads it again to pick the next screen.
     */
    private var authToken: String = ""
    /**
     * Holds the most recent failure dialog so onPause can dismiss it; if several failures arrive,
     * only the last dialog is kept here.
     */
    private var dialog: AlertDialog? = null
    /**
     * The string form of the configuration request, assigned in angularMetaApi before the call
     * goes out; success compares incoming urls with it first.
     */
    private lateinit var angularMetaUrl: String

    /**
     * Set in onCreate before sendFCMTokenApi, because every token-registration call sends it.
     */
    private var androidUniqueID: String = ""

    /**
     * Assigned in recentSearchApi before dispatch; success matches the recent-search response
     * against it.
     */
    private lateinit var recentSearchApiUrl: String
    /**
     * Empty until chatconfig runs, and success checks for non-empty first, so no response can
     * match the chat branch before that request exists.
     */
    private var chatConfigUrl: String = ""
    private var NOTIFICATION_TITLE: String = ""
    private var NOTIFICATION_MESSAGE: String = ""
    private var NOTIFICATION_IMAGE: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        firebaseLogEvent(this, "splash_screen", "splash_screen", "splash activity")

        // Each extra is saved to preferences only when present and non-empty, so a plain launch
        // leaves previously saved notification values untouched.
        if (!intent.getStringExtra("noti_title").isNullOrEmpty()) {
            NOTIFICATION_TITLE = intent.getStringExtra("noti_title")!!
            ModelPreferencesManager.putString("pref cloud title", NOTIFICATION_TITLE)
        }
        if (!intent.getStringExtra("noti_message").isNullOrEmpty()) {
            NOTIFICATION_MESSAGE = intent.getStringExtra("noti_message")!!
            ModelPreferencesManager.putString("pref cloud message", NOTIFICATION_MESSAGE)
        }
        if (!intent.getStringExtra("noti_image").isNullOrEmpty()) {
            NOTIFICATION_IMAGE = intent.getStringExtra("noti_image")!!
            ModelPreferencesManager.putString("pref cloud image", NOTIFICATION_IMAGE)
        }

        setDealsDialogVisibility(true)

        // fetch and store the firebase token if none is stored yet
        val pref_fcm_token = "pref fcm token"

        // The same preference key is read again in sendFCMTokenApi, which decides between sending
        // the stored token and fetching a new one.
        val storedToken = ModelPreferencesManager.getString(pref_fcm_token)

        if (storedToken.isNullOrEmpty()) {

            // Auto-init is switched on before the token is requested, so the messaging library can
            // generate a registration token.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true

            // The listener runs later, when the token task completes. On failure it only logs, and
            // the preference stays empty, so the next launch tries again.
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                if (!it.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", it.exception)
                    return@addOnCompleteListener
                }

                // Get the FCM registration token
                val token = it.result

                // Only a non-empty token is stored, so an empty result keeps the stored-token
                // check above true on the next launch.
                if (token != null) {
                    if (token.isNotEmpty()) {
                        ModelPreferencesManager.putString(pref_fcm_token, token)
                    }
                }

                Log.d(TAG, " token $token")
            }
        }

        // device id combined with the package name, base64 encoded
        val android_id = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        ) + applicationContext.packageName
        // Must be computed before sendFCMTokenApi below, which includes it in every registration
        // request.
        androidUniqueID = android_id.encryptToBase64()

        // Runs before any request is built, because each request reads authToken when it is
        // created.
        getPrefData()

        // Without a network, no request is sent and no callback arrives, so nothing moves the user
        // past this screen; only the toast is shown.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()

            // Only the configuration response leads to the next screen; the recent-search response
            // just fills AppData.recentSearch.
            angularMetaApi()
            recentSearchApi()
        } else {
            noNetworkToast(this)
        }

        // Hides the logo layout and shows the plain splash image for the whole wait.
        val mRelWithImg: RelativeLayout = findViewById(R.id.withlogo)
        val mImgOnlySplash: ImageView = findViewById(R.id.onlysplash)
        mRelWithImg.visibility = View.GONE
        mImgOnlySplash.visibility = View.VISIBLE
    }

    /**
     * Copies the customer authentication token from the stored login response. If the response,
     * body, customer or token is null, authToken keeps its current value.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    /**
     * Builds the configuration call for platform "Android" with the current token. Its request
     * string is stored before dispatch so success can recognise the reply. The progress bar is
     * passed along with the call.
     */
    private fun angularMetaApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
        val angularMetaCall = apiInterface.getAngularMeta("Android", authToken)
        angularMetaUrl = angularMetaCall.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        Log.d(TAG, "angularMetaApi: authtoken present " + authToken.isNotEmpty())
        ApiRepo.callRetrofit(
            angularMetaCall,
            this,
            angularMetaUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Same pattern as angularMetaApi, for the recent-search call. Its request string is kept in
     * recentSearchApiUrl so success can route the reply.
     */
    private fun recentSearchApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
        val recentSearchApiCall = apiInterface.getRecentSearch(authToken)
        recentSearchApiUrl = recentSearchApiCall.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
            recentSearchApiCall,
            this,
            recentSearchApiUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )

    }

    /**
     * Routes each response by url: configuration first, then recent searches, then chat
     * configuration. Any other url, such as the token-registration response, matches no branch and
     * is ignored.
     */
    override fun success(url: String, response: Any) {
        if (url == angularMetaUrl) {
            val angularMetaModel: AngularMetaModel = response as AngularMetaModel
            // A null code or any code other than 200 shows the failure dialog instead of
            // navigating.
            if (angularMetaModel.code != null) {
                if (angularMetaModel.code == 200) {

                    // Every setting is read from the first result only; an empty list throws here
                    // before any setting is stored. Fields read with !! throw on null, which stops
                    // success midway with the earlier settings already written to AppData.
                    val operatorDataModel = angularMetaModel.result as List<AngularMetaResult>

                    AppData.subDomainName = operatorDataModel[0].subdomain!!
                    AppData.isGeneralLogin = operatorDataModel[0].isGeneralLogin!!


                    AppData.operatorName = operatorDataModel[0].travelsName!!
                    AppData.headOfficeNumber = operatorDataModel[0].headOfficeNumber!!
                    AppData.smallLogo = operatorDataModel[0].favicon!!
                    AppData.bigLogo = operatorDataModel[0].bigLogo!!
                    AppData.maxSeats = operatorDataModel[0].maxseatsPerEticket!!
                    AppData.hideBusTicketText = operatorDataModel[0].hideBusTicketText
                    AppData.hideHomeBackgroundColor =
                        operatorDataModel[0].hideHomeBackgroundColor

                    AppData.mobileHomeLogoCenterURL = operatorDataModel[0].mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = operatorDataModel[0].mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL =
                        operatorDataModel[0].mobileNavigationLogoURL
                    AppData.mobileLoginPageLogoURL = operatorDataModel[0].mobileLoginPageLogoURL

                    AppData.isEnableInAppStoreRating = operatorDataModel[0].enableInAppStoreRating
                    AppData.androidUrl = operatorDataModel[0].androidUrl!!
                    AppData.iosUrl = operatorDataModel[0].iosUrl!!
                    AppData.currencyType = operatorDataModel[0].currencyType!!
                    AppData.offerMessage = operatorDataModel[0].offerMessage.toString()

                    AppData.isBimaEnabled = operatorDataModel[0].isBimaEnabled!!
                    AppData.isWhatsappChatEnabled =
                        operatorDataModel[0].showWhatsappChatInPublic!!

                    AppData.nationalityList = operatorDataModel[0].nationality

                    AppData.allowCashCouponValidationWithPhoneNumber =
                        operatorDataModel[0].allowCashCouponValidationWithPhoneNumber

                    // The chat config request starts only when WhatsApp chat is enabled.
                    // phoneNumberCount goes through toString().toInt(), so 10 becomes "10" and
                    // then 10. A null count becomes the text "null", which passes the emptiness
                    // check, fails toInt and is caught, so phoneNumCount keeps its previous value.
                    try {
                        if (AppData.isWhatsappChatEnabled) {
                            chatconfig()
                        }

                        if (operatorDataModel[0].phoneNumberCount.toString()
                                .isNotEmpty()
                        ) {
                            AppData.phoneNumCount = operatorDataModel[0].phoneNumberCount
                                .toString().toInt()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                    // Comparing with true turns a null flag into false rather than throwing.
                    AppData.isCancelProtect =
                        operatorDataModel[0].isCancelProtect == true
                    AppData.isCancelProtectMandatory =
                        operatorDataModel[0].isCancelProtectMandatory == true
                    AppData.isPopUpEnabled = operatorDataModel[0].isPopUpEnabled == true

                    // A missing percentage is stored as 0.0, so the value from an earlier response
                    // is never kept.
                    if (operatorDataModel[0].cancelProtectPercentage != null)
                        AppData.cancelProtectPercentage =
                            operatorDataModel[0].cancelProtectPercentage!!
                    else
                        AppData.cancelProtectPercentage = 0.0

                    AppData.advanceBookingDays = operatorDataModel[0].advanceBookingDays
                    AppData.isRoundTrip = operatorDataModel[0].isRoundTrip!!
                    AppData.enableOtpOnSignUp = operatorDataModel[0].enableOtpOnSignup!!

                    AppData.feedbackTypesHash = operatorDataModel[0].feedbackType!!
                    AppData.offerDropDown = operatorDataModel[0].offersDropdown!!
                    AppData.hidePostPone = operatorDataModel[0].hidePrepostPone!!
                    AppData.offerPages = operatorDataModel[0].offerPages!!

                    AppData.sendBookingViaWhatsapp =
                        operatorDataModel[0].sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig =
                        operatorDataModel[0].passengerDetailsConfig!!
                    AppData.allowedCountryCodes = operatorDataModel[0].allowedCountryCodes!!
                    AppData.passportDetailEnabled =
                        operatorDataModel[0].isPassportDetailEnabled!!
                    AppData.allowCashCredit =
                        operatorDataModel[0].isAllowCashCreditInPublicSide!!
                    AppData.chargesInclusive =
                        operatorDataModel[0].chargesInclusive!!

                    AppData.isPhoneBookingAllowed =
                        operatorDataModel[0].isPhoneBookingAllowed!!
                    AppData.walletBooking = operatorDataModel[0].walletBooking!!
                    AppData.isCouponAllowed = operatorDataModel[0].isCouponAllowed!!
                    AppData.allowBpDpFare =
                        operatorDataModel[0].allowBpDpFare!!
                    AppData.isRemoveCancelOptionFromPublicSide =
                        operatorDataModel[0].isRemoveCancelOptionFromPublicSide!!
                    AppData.isPromotionalWallet =
                        operatorDataModel[0].isPromotionalWallet

                    AppData.payment_types = operatorDataModel[0].paymentTypes

                    // Writes the virtual-payment flag to preferences from the raw payment-types
                    // text.
                    isVirtualPaymentEnabled(AppData.payment_types)

                    AppData.isCouponValidateWithOtp =
                            operatorDataModel[0].isCouponValidateWithOtp!!
                    AppData.customerHelplineNumber =
                        operatorDataModel[0].customerHelplineNumber!!
                    AppData.operatorEmail = operatorDataModel[0].operatorEmail!!

                    // A null or empty login type defaults to "Manual". Only "Forced Signup with
                    // OTP Login" changes the routing at the end of this branch.
                    if (!operatorDataModel[0].loginType.isNullOrEmpty()) {
                        AppData.loginType = operatorDataModel[0].loginType!!
                    } else {
                        AppData.loginType = "Manual"
                    }

                    // These optional flags default to false when absent.
                    AppData.searchAutocomplete = operatorDataModel[0].searchAutocomplete ?: false
                    AppData.recentSearches = operatorDataModel[0].isRecentSearches ?: false
                    AppData.sortWithCity = operatorDataModel[0].sortWithCity ?: false
                    AppData.allowSmartMiles = operatorDataModel[0].isAllowSmartMiles ?: false

                    // The list is cleared before refilling, so repeated responses do not pile up
                    // duplicate banks. The refilled list is then passed to setRbVirtualBanks1.
                    AppData.rbVirtualBanks.clear()
                    for (rb_virtual_banks: rb_virtual_banks in operatorDataModel[0].rbVirtualBanks) {
                        AppData.rbVirtualBanks.add(rb_virtual_banks)
                        Log.d("TAG", "success: " + rb_virtual_banks.name)
                    }

                    setRbVirtualBanks1(AppData.rbVirtualBanks)

                    // backgroundImage is assigned first. If it is null, neither value changes. If
                    // only allowPackageRequest is null, backgroundImage is updated and
                    // allowPackageRequest keeps its old value.
                    try {
                        AppData.backgroundImage =
                            operatorDataModel[0].backgroundImage!!
                        AppData.allowPackageRequest =
                            operatorDataModel[0].allowPackageRequest!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    AppData.showContactUs = operatorDataModel[0].showContactUs ?: false

                    AppData.isRazorPayPGUsed = operatorDataModel[0].isRazorPayPGUsed

                    AppData.serverDate = operatorDataModel[0].serverDate.toString()

                    // The tracking URL and key are stored only as a pair, both non-empty;
                    // otherwise AppData keeps whatever it held before.
                    if (!operatorDataModel[0].trackingoUrl.isNullOrEmpty() && !operatorDataModel[0].trackingoApiKey.isNullOrEmpty()) {
                        AppData.trackingo_url = operatorDataModel[0].trackingoUrl!!
                        AppData.trackingo_api_key = operatorDataModel[0].trackingoApiKey!!
                    }

                    // Only a non-empty list replaces AppData.idCardTypes; a null or empty list
                    // leaves the previous one in place.
                    if (!operatorDataModel[0].idCardTypes.isNullOrEmpty()) {
                        val idCardTypeList = operatorDataModel[0].idCardTypes!!
                        if (idCardTypeList.size > 0)
                            AppData.idCardTypes = idCardTypeList
                    }

                    if (operatorDataModel[0].appColorCodes != null) {
                        ModelPreferencesManager.putAppColorCodes(operatorDataModel[0].appColorCodes!!)

                    }


                    // The server date format is converted by getServerDateFormat before it is
                    // persisted; a null format leaves the stored one unchanged.
                    if (operatorDataModel[0].serverDateFormat != null) {
                        ModelPreferencesManager.putServerDateFormat(
                            getServerDateFormat(
                                operatorDataModel[0].serverDateFormat!!
                            )
                        )
                    }

                    // The promotion flag is written on every successful response, with null stored
                    // as false.
                    if (operatorDataModel[0].couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon",
                            operatorDataModel[0].couponIdDetails!!
                        )
                    } else {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon",
                            false
                        )

                    }


                    if (operatorDataModel[0].pgCharges != null) {
                        setPgCharges(operatorDataModel[0].pgCharges!!)
                    }

                    /*payment types*/
                    if (!operatorDataModel[0].paymentTypes.isNullOrEmpty()) {
                        val paymentTypesName = operatorDataModel[0].paymentTypes
                        val categoryList: List<String>? = paymentTypesName?.split(",")
                        val payGayTypeList: MutableList<PayGayType> = ArrayList()

                        categoryList?.forEach { data ->
                            val temple: List<String>? = data.split(":")
                            val payGayType = PayGayType()

                            // EBS gateways are skipped
                            if (!temple!![1].toUpperCase().contains("EBS")) {
                                payGayType.payGayTypeId = temple[0]
                                payGayType.payGayTypeName = temple[1]
                                payGayTypeList.add(payGayType)
                            }

                        }
                        setPayGateWay(payGayTypeList)
                        payGayTypeList.forEach {
                            Log.d(TAG, "PayGayType List: ${it.payGayTypeName}")
                        }
                    }

                    // Both terms texts are written on every successful response, replacing earlier
                    // values.
                    ModelPreferencesManager.putString(
                        "pref open_tic_tnc",
                        operatorDataModel[0].openTicTnc
                    )
                    ModelPreferencesManager.putString(
                        "pref pre_post_tnc",
                        operatorDataModel[0].prePostTnc
                    )
                    AppData.hideBusTicketText = operatorDataModel[0].hideBusTicketText

                    val packageManager = packageManager

                    val pInfo: PackageInfo

                    // Starts as false, so any failure in the version check below suppresses the
                    // update dialog.
                    var isUpdateAvailable = false
                    // Versions are compared part by part as numbers, so "1.9" against "1.10"
                    // reports an update. A non-numeric part, or a null isCheckForUpdate, throws
                    // inside this try and counts as no update.
                    try {
                        pInfo = packageManager.getPackageInfo(packageName, 0)
                        val versionName: String = pInfo.versionName

                        if (versionName != "" && operatorDataModel[0].isCheckForUpdate!!.version != null) {

                            val latestVersion =
                                operatorDataModel[0].isCheckForUpdate!!.version!!
                            Log.d(
                                TAG,
                                "versionName $versionName latestVersion $latestVersion"
                            )
                            // For example, installed "2.3.1" against latest "2.4" gives true,
                            // because 3 is less than 4 at the second part.
                            isUpdateAvailable = isVersionOlder(versionName, latestVersion)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        isUpdateAvailable = false
                    }


                    // app version
                    if (operatorDataModel[0].isCheckForUpdate != null) {
                        if (operatorDataModel[0].isCheckForUpdate!!.isCritical != null && isUpdateAvailable) {
                            showUpdateDialog(
                                operatorDataModel[0].isCheckForUpdate!!.isCritical!!,
                                operatorDataModel[0].isCheckForUpdate!!.appStoreUrl!!
                            )
                            return
                        }
                    }

                    // For forced login, the stored login is read again. A token leads to home; no
                    // token leads to the forced-login screen.
                    if (AppData.loginType == "Forced Signup with OTP Login") {
                        if (ModelPreferencesManager.getLoginResponse() != null) {
                            val loginResponse: LoginModel? =
                                ModelPreferencesManager.getLoginResponse()

                            // A missing token anywhere in the chain gives "", which sends the user
                            // to the forced-login screen.
                            authToken =
                                loginResponse?.body?.customer?.authenticationToken ?: ""
                        }
                        if (authToken.length > 0) {
                            // Navigates after 3000 ms. finish() removes the splash from the back
                            // stack, so pressing back does not return to it.
                            Handler().postDelayed(Runnable {
                                intent = Intent(
                                    this,
                                    HomeActivity::class.java
                                )
                                startActivity(intent)
                                finish()
                            }, 3000)
                        } else {
                            Handler().postDelayed(Runnable {
                                intent = Intent(
                                    this,
                                    ForcedLoginActivity::class.java
                                )
                                startActivity(intent)
                                finish()
                            }, 3000)
                        }
                    } else {
                        // Every other login type goes to home after the same 3000 ms delay,
                        // whether or not a customer is logged in.
                        Handler().postDelayed(Runnable {
                            intent =
                                Intent(this, HomeActivity::class.java)
                            startActivity(intent)
                            finish()
                        }, 3000)
                    }
                } else {
                    showFailureDialog()
                }
            } else {
                showFailureDialog()
            }

        } else if (url == recentSearchApiUrl) {
            // The list is replaced only when the response carries one; a null list keeps the
            // existing AppData.recentSearch.
            val recentSearchModel: RecentSearchModel = response as RecentSearchModel

            if (recentSearchModel.recentSearch != null) {
                AppData.recentSearch =
                    recentSearchModel.recentSearch as MutableList<RecentSearch>
            }

        } else if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
            val chatConfig: WhatsappConfiguration = response as WhatsappConfiguration
            ModelPreferencesManager.putChatConfig(chatConfig)
        }

    }

    /**
     * An error from any request shows the same dialog, including token registration and recent
     * searches. Because its OK button finishes the activity, a failed secondary call also ends the
     * launch.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        showFailureDialog()
    }

    /**
     * Handled the same way as error: the message is logged and the finishing failure dialog is
     * shown.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        showFailureDialog()
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. A critical update gets no Cancel
     * button, so Update is its only choice. The Update button opens AppData.androidUrl.
     */
    private fun showUpdateDialog(isCritical: Boolean, url: String) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(title)

        if (isCritical) {
            builder.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            builder.setCancelable(false)
        } else {
            builder.setMessage("A new version is available for your Device. Would you like to update?")
            // Declining an optional update closes the dialog and opens home after 100 ms, skipping
            // the forced-login check.
            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                Handler().postDelayed(Runnable {
                    intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }, 100)
            }
        }
        builder.setPositiveButton("Update") { _, _ ->
            val uri: Uri = Uri.parse(AppData.androidUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            /* pass the url to intent data */
            try {
                // If no app can handle the link, startActivity throws; the exception is caught and
                // a toast is shown instead.
                startActivity(intent)
            } catch (e: Exception) {
                toast("Unable to find the application")
            }
        }

        builder.create().show()
    }

    /**
     * Skipped while the activity is finishing, so no dialog is attached to a closing window.
     * Passing this as the listener routes the OK click to onClick, which finishes the activity.
     */
    private fun showFailureDialog() {
        if (!isFinishing)
            dialog = DialogUtils.showOkDialog(
                this,
                "Error",
                "Something went wrong",
                false,
                "OK", this
            )
    }


    /**
     * The system clears the hide-navigation flags when the user interacts with the screen or
     * another window takes focus, so they are reapplied whenever focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Sets layout flags so content draws behind the status and navigation bars, then hides both
     * bars in immersive mode.
     */
    private fun hideSystemUI() {

        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /**
     * Any click on the failure dialog closes it and finishes the splash screen.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    /**
     * Dismisses a showing failure dialog so it is not left attached to a window that is being
     * paused. Any exception while doing so becomes a toast.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (dialog != null) {
                if (dialog!!.isShowing)
                    dialog!!.dismiss()
            }
        } catch (e: Exception) {
            toast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Called only from success, when WhatsApp chat is enabled. The request string is stored in
     * chatConfigUrl before dispatch, which arms the chat branch in success.
     */
    private fun chatconfig() {
        val retrofit = APIClient.getClient()!!
        val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
        val chatConfigCall = apiInterface.getChatConfig("true")
        chatConfigUrl = chatConfigCall.request().toString()

        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")

        ApiRepo.callRetrofit(
            chatConfigCall,
            this,
            chatConfigUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )

    }

    /**
     * A plain substring test on the whole text. "1:Cash,5:Rb Pass" stores true; null, or text
     * without that substring, stores false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: " + payment_types?.contains("Rb Pass"))
        if (payment_types != null && payment_types.contains("Rb Pass")) {
            ModelPreferencesManager.putVirtualPayment(true)
        } else {
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }

    /**
     * Compares versions part by part, treating a missing part as 0. "1.2" against "1.2.1" becomes
     * [1,2,0] against [1,2,1], so the result is true. Equal versions return false. A part that is
     * not a number throws NumberFormatException to the caller.
     */
    private fun isVersionOlder(current: String, latest: String): Boolean {
        val a = current.trim().split(".").map { it.toInt() }
        val b = latest.trim().split(".").map { it.toInt() }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x < y
        }
        return false
    }

    /**
     * With a stored token, the registration call goes out at once. Otherwise a token is fetched,
     * stored and sent inside the completion listener. Its response url is never saved in a field,
     * so success ignores it; only error or failure has any effect.
     */
    private fun sendFCMTokenApi() {

        val storedToken = ModelPreferencesManager.getString("pref fcm token")

        if (storedToken.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true

            FirebaseMessaging.getInstance().token.addOnCompleteListener {

                if (!it.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", it.exception)
                    return@addOnCompleteListener
                }

                // Get the FCM registration token
                val token = it.result

                if (token != null) {
                    if (token.isNotEmpty()) {
                        ModelPreferencesManager.putString(
                            "pref fcm token", token
                        )
                    }
                }

                Log.d("TAG", token!!)
                val apiInterface = APIClient.getClient()!!.create(
                    ApiInterface::class.java
                )

                // authToken may be empty here, because getPrefData only fills it when a customer
                // login is stored.
                val fcmApiCall = apiInterface.sendFCMToken(token!!, authToken, androidUniqueID)

                val fcmApiUrl = fcmApiCall.request().toString()
                Log.d(
                    TAG,
                    "fcmApiCall: fcmApiUrl $fcmApiUrl"
                )

                ApiRepo.callRetrofit(
                    fcmApiCall, this, fcmApiUrl, this,
                    findViewById<ProgressBar>(R.id.progress_bar),
                    this
                )
            }
        } else {

            // The token saved by an earlier launch, or by the listener in onCreate if it already
            // finished, is sent without asking for a new one.
            val apiInterface = APIClient.getClient()!!.create(
                ApiInterface::class.java
            )

            val fcmApiCall = apiInterface.sendFCMToken(storedToken, authToken, androidUniqueID)

            val fcmApiUrl = fcmApiCall.request().toString()
            Log.d(
                TAG,
                "fcmApiCall: fcmApiUrl $fcmApiUrl"
            )

            ApiRepo.callRetrofit(
                fcmApiCall, this, fcmApiUrl, this, findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        }
    }

}
