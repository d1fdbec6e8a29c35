/*
 * Confirms a phone-booked ticket: it shows the ticket rows and fare breakup passed in by intent,
 * lets the user pick online payment or wallet, and posts the confirmation to the server. The
 * server reply reaches success, which compares its url argument against request strings saved in
 * fields to decide what it is. The reply then picks the next step: open booking details, build a
 * self-submitting HTML form or post to a payment URL, start Razorpay checkout, or start WL
 * checkout. Razorpay and WL results come back through listener callbacks that report the outcome
 * to the server and show a dialog. The chosen method, gateway option, cancel-protect flag and PNR
 * live in fields shared by all these callbacks.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

import java.io.Serializable
import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Serves as the listener for every asynchronous path it starts: direct view clicks, adapter item
 * clicks, ApiRepo results (success, error, failure), the single-button dialog, Razorpay results
 * and WL checkout results. All of them read and write the same fields below.
 */
class PhoneBookingActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener, PaymentResultWithDataListener, DialogButtonListener,ApiListener, WLCheckoutActivity.PaymentResponseListener {
    private val TAG = PhoneBookingActivity::class.java.simpleName
    private var alertDialog: AlertDialog? = null
    private var isBima: String? = "false"
    /**
     * Gateway choices from getPayGateWay, assigned in setPaymentAdapter. onClick checks
     * isInitialized and emptiness before it reads the first entry.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    /**
     * Parsed from the intent in init. success sets its ePhoneBooking flag once the server confirms
     * the ticket.
     */
    private lateinit var transaction: Transaction
    /**
     * Raw body of the reply to the payment post. It is opened in PaymentGatewayActivity only when
     * it is neither exactly Failed nor contains passenger_details.
     */
    private var htmlBody: String = ""
    /**
     * Gateway option id sent with the confirmation. Empty means none is chosen: that blocks the
     * online path, and the wallet path forces it empty.
     */
    private var payOptionType: String = ""
    /**
     * Request string of the last confirmation call. success matches its url argument against this
     * to recognise the confirmation reply.
     */
    private var phoneBookingUrl: String = ""
    private var onlineBookingUrl: String = ""
    private lateinit var ticketDetailsModel: TicketDetailsModel
    /**
     * Request string of the balance call, used by success to route the Wallet reply to the bottom
     * sheet.
     */
    private var customerBalanceUrl: String? = null
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var paymentMethodList: MutableList<PayGayType>
    /**
     * Starts as the pay_gay_url from the confirmation reply. If paymentApi posts to it, it is
     * replaced by that post's request string so success can match the post's reply as well.
     */
    private var payGayUrl: String? = null
    private lateinit var paymentOptionsLayout: LinearLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Null until a payment method is tapped. "1" is Book Online and "3" is Pay From Wallet, as
     * built in setPaymentMethodAdapter.
     */
    private var payMethodId: String? = null
    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    /**
     * PNR of the booking in progress. It is set by a confirmed reply, the Razorpay branch or field
     * 3 of a WL message, and it is sent back with every payment result.
     */
    private var pnrNumber: String = ""
    private var isEPhoneBooking: String = "false"
    /**
     * Sent to the server as text. onClick sets it to "true" only for wallet payment and for the
     * promotional-info tap.
     */
    private var isWalletBooking: String = "false"
    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var totalPayableFare: Double = 0.0
    /**
     * Fixed value passed as the app type argument of the confirmation call.
     */
    private var nativeAppType: String = "10"
    /**
     * Buffers for the self-submitting form: the notice plus opening form tag, the hidden inputs,
     * and the PNR placed on the gateway intent.
     */
    var paymentpagehtml = ""
    var paymentinnerpagehtml = ""
    var ppnnr = ""
    /**
     * Starts true, but cancelProtectLayout overwrites it in init from AppData before the first
     * fare breakup is drawn. After that the checkbox keeps it in sync.
     */
    private var isCancelProtect: Boolean = true
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private var fareBreakupList: MutableList<FareBreakup> = mutableListOf()
    /**
     * Razorpay order id from the confirmation reply. onPaymentError reports it back.
     */
    var orderId = ""
    /**
     * Gateway charge entries loaded in init. paymentApi searches them by name to choose between
     * building the HTML form and posting the fields directly.
     */
    private var payCharges : List<PayGayType> = arrayListOf()

    /**
     * Method to set Color Theme Dynamically
     */
    fun setColorTheme(){
        // When no colour response is stored, nothing is recoloured and the layout keeps its own
        // colours.
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            val buttonColor = appColorCodes.iconsAndButtonsColor
            val btnModifyTicket: Button = findViewById<Button>(R.id.btnModifyTicketCommon)
            changeColorCode(buttonColor, btnModifyTicket, 11, appColorCodes.textTitleColor)
            val backViewColor = appColorCodes.navBgColor
            val toolbar: Toolbar =findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(backViewColor, toolbar, 3, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back), 0, appColorCodes.textFieldPlaceholderColor)
            // Color.parseColor throws IllegalArgumentException on a malformed string, so the
            // stored placeholder colour must be a valid colour code.
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_phone_confirm_booking)
        // Reset before any adapter is created below.
        AppData.selectFirstOption = false
        // init parses the ticket model and sets the cancel-protect state before the fare breakup
        // is drawn. The two payment lists are built only after it.
        init()
        setColorTheme()
        setPaymentAdapter()
        setPaymentMethodAdapter()
    }

    /**
     * Setting Payment Method Adapter
     */
    private fun setPaymentMethodAdapter() {
        // Book Online (id "1") is always listed. Pay From Wallet (id "3") is added only when
        // AppData.isWalletBooking is on, so the list has one or two entries.
        paymentMethodList = mutableListOf()
        val paymentMethod1 = PayGayType().apply {
            payGayTypeId = "1"
            payGayTypeName = "Book Online"
        }

        paymentMethodList.add(paymentMethod1)

        if (AppData.isWalletBooking) {
            val paymentMethod2 = PayGayType().apply {
                payGayTypeId = "3"
                payGayTypeName = "Pay From Wallet"
            }
            paymentMethodList.add(paymentMethod2)
        }
        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.confirm_payment_method).layoutManager =
            layoutManager
        // Taps on this list are recognised in onClick(view, position) by PaymentMethodAdapter.TAG
        // on the view, and position indexes paymentMethodList.
        paymentMethodAdapter = PaymentMethodAdapter(this, this, paymentMethodList, -1)
        findViewById<RecyclerView>(R.id.confirm_payment_method).adapter = paymentMethodAdapter
    }

    /**
     * Overriding Adapter onClick
     */
    override fun onClick(view: View, position: Int) {
        // Dispatches on the view tag, so one callback serves the options list, the methods list
        // and the promotional-info view. position indexes the list behind whichever adapter was
        // tapped.
        if (view.tag == PaymentOptionsAdapter.TAG) {
            payOptionType = paymentOptionList[position].payGayTypeId.toString()
        } else if (view.tag == PaymentMethodAdapter.TAG) {
            payMethodId =
                paymentMethodList[position].payGayTypeId

            // Online payment defaults to the first gateway option, so the confirm button can
            // proceed without a second tap, and the options list becomes visible.
            if (payMethodId == "1") {
                isEPhoneBooking = "false"
                isWalletBooking = "false"
                if (this::paymentOptionList.isInitialized && paymentOptionList.isNotEmpty()) {
                    payOptionType = paymentOptionList[0].payGayTypeId.toString()
                }
                paymentOptionsLayout.visible()
            } else {
                paymentOptionsLayout.gone()
                isEPhoneBooking = "false"
                isWalletBooking = "true"
                payOptionType = ""
            }
        }else if(view.tag==getString(R.string.PROMOTIONAL_INFO)){
            paymentOptionsLayout.gone()
            isEPhoneBooking = "false"
            isWalletBooking = "true"
            payOptionType = ""

            if(isNetworkAvailable()){
            getCustomerBalance()
            }else{
                noNetworkToast()
            }
        }
    }
    /**
     * Method Init : used to initialize the [TicketDetailsModel] , [Gson]
     */
    private fun init() {
        // Registering the listener and preloading here lets openTechProcess3GateWay open checkout
        // later. WL results then reach wlCheckoutPaymentResponse or wlCheckoutPaymentError.
        WLCheckoutActivity.Init_2.setPaymentResponseListener(this)
        WLCheckoutActivity.Init_2.preloadData(applicationContext)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.confirm_phonebooking)
        paymentOptionsLayout = findViewById(R.id.layout_payment_option)
        isBima = AppData.isBimaEnabled.toString()

        // A stored login token replaces AppData.authToken. Without one, the existing value is left
        // in place for the API calls.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                AppData.authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }

        // Both models arrive as JSON strings in the intent extras and are parsed once here. Every
        // later method reads them without a null check.
        ticketDetailsModel = Gson().fromJson(intent.getStringExtra("DATA"), TicketDetailsModel::class.java)
        transaction = Gson().fromJson(intent.getStringExtra(getString(R.string.TRANSACTION)), Transaction::class.java)
        ticketDataSetAdapter()
        clickListener()
        // cancelProtectLayout must run before setFareBreakup because it fixes isCancelProtect,
        // which decides whether the fee row and the added fee appear.
        cancelProtectLayout()
        setFareBreakup()
        // Loaded here so payCharges is ready before a confirmation reply can reach paymentApi.
        payCharges  = getPgCharges()
    }

    /**
     * Method to set Payment Options
     */
    private fun setPaymentAdapter() {
        paymentOptionList = arrayListOf()
        paymentOptionList = getPayGateWay()

        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.confirm_payment_options).layoutManager =
            layoutManager
        // Taps on this list are recognised in onClick(view, position) by PaymentOptionsAdapter.TAG
        // and set payOptionType from paymentOptionList.
        paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
        findViewById<RecyclerView>(R.id.confirm_payment_options).adapter = paymentOptionsAdapter
    }

    /**
     * Method ticketDataSetAdapter : used to  set value in the [confirm_ticket_detail_list] through [TicketDetailAdapter]
     */
    private fun ticketDataSetAdapter() {
        // Builds six rows in a fixed order: ticket number, seats, origin, destination, date,
        // status. A null field still adds its row with only the name set, so the list always has
        // six entries.
        val ticketData: MutableList<TicketData> = ArrayList()
        val wallBooking = if (ticketDetailsModel.walletBooking != null) ticketDetailsModel.walletBooking!! else false
        val ticketData1 = TicketData()
        if (ticketDetailsModel.ticketNumber != null) {
            ticketData1.name = "Ticket Number"
            ticketData1.value = ticketDetailsModel.ticketNumber
        } else {
            ticketData1.name = "Ticket Number"
        }
        ticketData.add(ticketData1)
        val ticketData2 = TicketData()
        if (ticketDetailsModel.seatNumbers != null) {
            ticketData2.name = "Seat Numbers"
            ticketData2.value = ticketDetailsModel.seatNumbers
        } else {
            ticketData2.name = "Seat Numbers"
        }
        ticketData.add(ticketData2)
        val ticketData3 = TicketData()
        if (ticketDetailsModel.origin != null) {
            ticketData3.name = "Origin"
            ticketData3.value = ticketDetailsModel.origin
        } else {
            ticketData3.name = "Origin"
        }
        ticketData.add(ticketData3)
        val ticketData4 = TicketData()
        if (ticketDetailsModel.destination != null) {
            ticketData4.name = "Destination"
            ticketData4.value = ticketDetailsModel.destination
        } else {
            ticketData4.name = "Destination"
        }
        ticketData.add(ticketData4)
        val ticketData5 = TicketData()
        // The travel date is reformatted by inputFormatToEDMY, using the input format that
        // getServerDateFormat derives from the same string.
        if (ticketDetailsModel.travelDate != null) {
            ticketData5.name = "Date of Journey"
            ticketData5.value = inputFormatToEDMY(
                ticketDetailsModel.travelDate!!,
                ticketDetailsModel.travelDate!!.getServerDateFormat()
            )
        } else {
            ticketData5.name = "Date of Journey"
        }
        ticketData.add(ticketData5)
        val ticketData6 = TicketData()
        if (ticketDetailsModel.ticketStatus != null) {
            ticketData6.name = "Status"
            ticketData6.value = ticketDetailsModel.ticketStatus
        } else {
            ticketData6.name = "Status"
        }
        ticketData.add(ticketData6)
        // Each list in this screen gets a fresh vertical LinearLayoutManager. The shared
        // layoutManager field only holds the most recently created one.
        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.confirm_ticket_detail_list).layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, ticketData)
        findViewById<RecyclerView>(R.id.confirm_ticket_detail_list).adapter = ticketDetailAdapter
    }

    /**
     * Method clickListener : used to set [View.OnClickListener] different view objects
     */
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnModifyTicketCommon).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtectConfirmPhoneBooking).setOnClickListener(this)
    }

    /**
     * Method onClick : [View] :  used to set actions performed on different view objects
     */
    override fun onClick(v: View?) {
        // Handles direct view clicks only. Item taps from the adapters go to the onClick(view,
        // position) overload.
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.button_cancel -> {

            }
            R.id.chkCancelProtectConfirmPhoneBooking->{
                // Reads the checkbox and rebuilds the fare breakup, so the fee row and the payable
                // total follow the tick at once.
                isCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtectConfirmPhoneBooking).isChecked
                setFareBreakup()
            }
            R.id.btnModifyTicketCommon -> {
                Log.d(TAG, "payMethodId $payMethodId payOptionType $payOptionType")
                // Confirmation rules: with no method chosen, a prompt is shown; online payment
                // needs a gateway option; wallet goes straight to the API; any other method id
                // does nothing. Both paying paths also need network.
                if (payMethodId != null) {
                    if (payMethodId == "1" && payOptionType.isNotEmpty() && payOptionType.length > 0) {
                        if (isNetworkAvailable()) {
                            phoneBookConfirmApi()
                        } else {
                            noNetworkToast()
                        }
                    } else if (payMethodId == "1" && payOptionType.isEmpty()) {
                        toast("Please select payment option")
                    } else if (payMethodId == "3") {
                        if (isNetworkAvailable()) {
                            phoneBookConfirmApi()
                        } else {
                            noNetworkToast()
                        }
                    }
                } else {
                    toast("Please select payment method")
                }
            }
        }
    }

    /**
     * Method phoneBookConfirmApi : used to bind the data in ApiClient
     */
    private fun phoneBookConfirmApi() {
        // A null ticket number is sent as an empty string.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<JsonObject> = apiService.confirmPhoneBooking(
            ticketDetailsModel.ticketNumber ?: "", isWalletBooking, AppData.authToken, nativeAppType, payOptionType, isCancelProtect)
        // The request string is saved before the call is made, so success can tell this reply from
        // the balance and payment replies.
        phoneBookingUrl = call.request().toString()
        Log.d(TAG, "phoneBookingCall: phoneBookingUrl " + phoneBookingUrl)
        // This activity is passed as the listener, so the result arrives in success, error or
        // failure.
        ApiRepo.callRetrofit(call, this, phoneBookingUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Method success : used to get response when the call executes successfully
     * @param url used to pass [url]
     * @param response used to pass [response]
     */
    override fun success(url: String, response: Any) {
        // This check is not chained to the url checks further down, so each reply is tested
        // against every saved request string in turn.
        if (phoneBookingUrl.equals(url)) {
            Log.d(TAG, "phoneBookingUrl: response $response")
            // The confirmation reply is cast to JsonObject. Its keys are tested in the order
            // below, and the first matching branch wins.
            val responseObject = response as JsonObject
            // ticket_number means the booking is confirmed with no further payment. The screen
            // opens booking details and finishes, so back does not return here.
            if (responseObject.has("ticket_number")) {
                toast("success")
                updateFirebase("phoneBooking","phoneBookingSuccess",this)
                // toString on a JSON string keeps its quotes, hence the replace; for example
                // "AB12" with quotes becomes AB12.
                pnrNumber = responseObject.get("ticket_number").toString().replace("\"", "")
                var origin = ""
                if (responseObject.has("origin")) {
                    origin = responseObject.get("origin").toString().replace("\"", "")
                }
                var destination = ""
                if (responseObject.has("destination")) {
                    destination = responseObject.get("destination").toString().replace("\"", "")
                }
                var travelDate = ""
                if (responseObject.has("travel_date")) {
                    travelDate = responseObject.get("travel_date").toString().replace("\"", "")
                }
                // Joined as origin, dash, destination. A missing field leaves its side empty: only
                // origin X gives "X - ".
                val boardingDestination = "$origin - $destination"
                val convertedTravelDate = getDateEDMY(travelDate)
                transaction.ePhoneBooking = true
                val intent = Intent(this@PhoneBookingActivity, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination)
                intent.putExtra(getString(R.string.JOURNEY_DATE), convertedTravelDate)
                intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
                intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
                startActivity(intent)
                finish()
            } else if (responseObject.has("pay_gay_url")) {
                payGayUrl = responseObject.get("pay_gay_url").toString().replace("\"", "")
                if (isNetworkAvailable()) {
                    paymentApi(responseObject)
                } else {
                    noNetworkToast()
                }
            } else if (responseObject.has("order_id") && responseObject.has("merchant_id") && responseObject.has("pnr_number") && responseObject.has("is_razorpay_payment")) {
                orderId = responseObject.get("order_id").asString
                val enCodedMerchantId = responseObject.get("merchant_id").asString
                val rpnrNumber = responseObject.get("pnr_number").asString
                val isRazorPayPayment = responseObject.get("is_razorpay_payment").asString
                val amount = responseObject.get("amount").asString
                // The merchant key arrives encoded and is turned into the Razorpay key id by
                // decryptMerchantId.
                val deCodedMerchantId = decryptMerchantId(enCodedMerchantId)
                Log.d(TAG, "success: decoded merchantId $deCodedMerchantId")
                val emailId = responseObject.get("email_id").asString
                val phoneNo = responseObject.get("phone_no").asString
                // Checkout opens only when the order id, decoded key and PNR are non-empty and not
                // the text null, and the flag reads true in any letter case. Otherwise nothing is
                // shown.
                if (orderId.isNotEmpty() && orderId != "null") {
                    if (deCodedMerchantId.isNotEmpty() && deCodedMerchantId != "null") {
                        if (rpnrNumber.isNotEmpty() && rpnrNumber != "null" && isRazorPayPayment.equals("true", ignoreCase = true)) {
                            // pnrNumber is updated before checkout opens because onPaymentSuccess
                            // and onPaymentError send it back to the server.
                            this.pnrNumber = rpnrNumber
                            razorPayPayment(
                                deCodedMerchantId, AppData.operatorName, "Ticket Booking",
                                "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                "#3399cc", "INR",
                                orderId, amount, emailId, phoneNo
                            )
                        }
                    }
                }
            } else if (responseObject.has("is_techprocess3_payment")) {
                if (responseObject.get("is_techprocess3_payment").asBoolean){
                    openTechProcess3GateWay(responseObject)
                }
            } else {
                if (responseObject.has("message")) {
                    toast(responseObject.get("message").toString().replace("\"", ""))
                }
                updateFirebase("phoneBooking","phoneBookingFailure",this)
            }
        }
        // Reply to the direct post made in paymentApi, recognised because payGayUrl now holds that
        // post's request string.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            // A body that is exactly Failed, or that contains passenger_details, opens nothing.
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                // Assigning intent inside an Activity calls setIntent, so this replaces the
                // activity's own intent with the gateway one.
                intent = Intent(this@PhoneBookingActivity, PaymentGatewayActivity::class.java)
                val htmlResponse = HtmlResponse()
                htmlResponse.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), htmlResponse as Serializable)
                intent.putExtra(getString(R.string.PNR_NUMBER), ticketDetailsModel.ticketNumber)
                startActivity(intent)
            }
        } else if (url == customerBalanceUrl) {
            val wallet = response as Wallet
            if (wallet.body != null && wallet.body?.balance != null) {
                Log.d(
                    TAG,
                    "balance===> ${wallet.body?.balance.toString()} Promotional balance ${wallet.body?.promotonalBalance}"
                )

                val sheetView = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                val bottomSheetDialog = BottomSheetDialog(this)
                bottomSheetDialog.setContentView(sheetView)

                // The promotional balance row appears only when promotional wallets are enabled in
                // AppData.
                if (AppData.isPromotionalWallet) {
                    sheetView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance).visible()
                    sheetView.findViewById<TextView>(R.id.tvPromotionalBalance).text =
                        getString(R.string.promotionalWalletBalance, wallet.body?.promotonalBalance.toString())
                } else {
                    sheetView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance).gone()
                }

                sheetView.findViewById<TextView>(R.id.tvBalance).text =
                    getString(R.string.nonPromotionalWalletBalance, wallet.body?.balance.toString())

                sheetView.findViewById<TextView>(R.id.tvClose)
                    .setOnClickListener { bottomSheetDialog.dismiss() }

                // Recolours the close button and both icons with the stored theme. This is skipped
                // when no theme is stored.
                val appColorCodes = ModelPreferencesManager.getAppColorResponse()
                if(appColorCodes != null){
                    val buttonColor = appColorCodes.iconsAndButtonsColor
                    val tvClose = sheetView.findViewById<TextView>(R.id.tvClose)
                    changeColorCode(buttonColor, tvClose, 10, appColorCodes.textTitleColor)
                    sheetView.findViewById<ImageView>(R.id.imgBalance).setColorFilter(Color.parseColor(appColorCodes.iconsAndButtonsColor))
                    sheetView.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(Color.parseColor(appColorCodes.iconsAndButtonsColor))
                }

                bottomSheetDialog.show()
            }
        }
    }

    /**
     * Method paymentApiOld : builds the payment form fields and request parameters without sending them
     */
    private fun paymentApiOld(`object`: JsonObject) {
        // Walks the reply keys exactly as paymentApi does, but the HTML buffers are not reset
        // first, so they keep whatever they already hold.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("payment.url", "http://203.0.113.2:3000/api/")!!)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val hs = HashMap<String, String>()
        val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)
        for (key in `object`.keySet()) {
            Log.d(
                TAG,
                "keys====> $key  values===> " + `object`[key].toString()
                    .replace("\"", "")
            )
            // The HTML form is only built when PayPelvemex is not among the payment charges
            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                if (key == "pay_gay_url") {
                    paymentpagehtml += ("<form id='payment-form' " + "name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(`object`[key].toString()
                        .replace("\"", "")) + "'>")
                } else {
                    paymentinnerpagehtml += ("<input type='hidden' name='" + TextUtils.htmlEncode(key) + "'" + " value='" + TextUtils.htmlEncode(`object`[key].toString()
                        .replace("\"", "")) + "'>")
                }
                if (key == "pnr_number") {
                    ppnnr = `object`[key].toString().replace("\"", "")
                }
            }

            if (`object`[key].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + `object`[key].asString.trim())
                val json = URLEncoder.encode(`object`[key].asString.trim(), "utf-8")
                hs[key] = json
            } else if (`object`[key].toString() == "null") {
                hs[key] = getString(R.string.empty).replace("\"", "")
            } else {
                hs[key] = `object`[key].toString().trim().replace("\"", "")
            }
        }
    }

   /**
     * Method paymentApi : used to bind the data in ApiClient
     */
    private fun paymentApi(`object`: JsonObject) {
        // A Retrofit instance is built for each payment with scalar and lenient Gson converters.
        // The base URL comes from the payment.url system property with a fixed fallback.
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("payment.url", "http://203.0.113.2:3000/api/")!!)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val hs = HashMap<String, String>()
        val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)
        // The HTML form is only built when PayPelvemex is not among the payment charges
        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            paymentpagehtml = "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
            paymentinnerpagehtml = ""
        }
        // Example: keys amount, pay_gay_url and pnr_number give one form tag and two hidden
        // inputs. The inputs sit in their own buffer, so the form tag still comes first even
        // though amount arrived before it.
        for (key in `object`.keySet()) {
            Log.d(TAG, "keys====> $key  values===> " + `object`[key].toString().replace("\"", ""))
            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                if (key == "pay_gay_url") {
                    paymentpagehtml += ("<form id='payment-form' " + "name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(`object`[key].toString()
                        .replace("\"", "")) + "'>")
                } else {
                    // htmlEncode escapes quotes, ampersands and angle brackets, so each value
                    // stays inside its single-quoted attribute.
                    paymentinnerpagehtml += ("<input type='hidden' name='" + TextUtils.htmlEncode(key) + "'" + " value='" + TextUtils.htmlEncode(`object`[key].toString()
                        .replace("\"", "")) + "'>")
                }
                // The PNR is kept so it can go on the gateway intent with the page.
                if (key == "pnr_number") {
                    ppnnr = `object`[key].toString().replace("\"", "")
                }
            }

            // hs is filled on both paths. A string value containing a brace is trimmed and
            // URL-encoded; a JSON null becomes the empty string resource; anything else is trimmed
            // and stripped of quotes.
            if (`object`[key].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + `object`[key].asString.trim())
                val json = URLEncoder.encode(`object`[key].asString.trim(), "utf-8")
                hs[key] = json
            } else if (`object`[key].toString() == "null") {
                hs[key] = getString(R.string.empty).replace("\"", "")
            } else {
                hs[key] = `object`[key].toString().trim().replace("\"", "")
            }
        }

        // The closing script submits the form once the page loads, so the hidden fields are posted
        // to pay_gay_url without user action.
        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            paymentpagehtml += paymentinnerpagehtml + ("</form>"
                    + "<script type='text/javascript'>"
                    + "document.getElementById('payment-form').submit();"
                    + "</script>")
            Log.d(TAG, "Full form $paymentpagehtml")

            // Assigning intent here also replaces this activity's own intent through setIntent.
            intent = Intent(this@PhoneBookingActivity, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            htmlResponse.htmlBody = paymentpagehtml
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse as Serializable)
            intent.putExtra(getString(R.string.PNR_NUMBER), ppnnr)
            startActivity(intent)
        }else {
            val call: Call<String> = apiService.payment(
                payGayUrl!!,
                hs
            )
            // Overwriting payGayUrl with the request string lets success match the reply through
            // url == payGayUrl.
            payGayUrl = call.request().toString()
            Log.d(
                TAG,
                "paymentCall: payGayUrl $payGayUrl  " + hs.size
            )
            ApiRepo.callRetrofit(
                call,
                this,
                payGayUrl!!,
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        }

    }

    /**
     * Error and failure both show a toast and log the failure event, whichever call they came
     * from.
     */
    override fun error(error: String) {
        toast(error)
        updateFirebase("phoneBooking","phoneBookingFailure",this)
    }

    override fun failure(message: String, url: String) {
        toast(message)
        updateFirebase("phoneBooking","phoneBookingFailure",this)
    }

    /**
     * Builds Razorpay options from the server values. amount is passed exactly as the server sent
     * it, and an exception while building or opening checkout is only logged, leaving the user on
     * this screen.
     */
    private fun razorPayPayment(
        merchantKey: String, name: String, description: String, image: String,
        themeColor: String, currency: String, order_id: String, amount: String, cust_email: String, cust_contact: String
    ) {
        val activity: Activity = this
        val co = Checkout()
        co.setKeyID(merchantKey)
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", description)
            options.put("image", image)
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", order_id)
            options.put("amount", amount)
            val retryObj = JSONObject()
            retryObj.put("email", cust_email)
            retryObj.put("contact", cust_contact)
            // The customer's email and contact go under the prefill key.
            options.put("prefill", retryObj)
            co.open(activity, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Reports the Razorpay payment id with the PNR to the server. The view-ticket dialog is then
     * shown at once, without waiting for that reply, and its button leads to onOkButtonClick.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPaySuccess Message" + razorpayPaymentID)
        Log.d(TAG, "RazorPaySuccess Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + paymentData?.orderId)
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<String> = apiService.razorPaySuccess(
            pnrNumber.replace("\"", ""), paymentData?.paymentId.toString(),
            isEPhoneBooking = "true"
        )
        // The request string is saved, although no branch in success compares against it.
        razorPayPaymentSuccessUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl " + razorPayPaymentSuccessUrl)
        ApiRepo.callRetrofit(call, this, razorPayPaymentSuccessUrl!!, this,findViewById<ProgressBar>(R.id.progress_bar), this)
        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessagePhoneBooking),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this
        )
    }

    /**
     * Reports the PNR and the saved orderId as a failure, then shows a dialog that cannot be
     * cancelled by back or outside taps. Its only button dismisses it and leaves this screen open.
     */
    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message" + response)
        Log.d(TAG, "RazorPayFailure Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + paymentData?.orderId)
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<String> = apiService.razorPayFailure(pnrNumber.replace("\"", ""), orderId, isEPhoneBooking = "true")
        razorPayPaymentFailureUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl " + razorPayPaymentFailureUrl)
        ApiRepo.callRetrofit(call, this, razorPayPaymentFailureUrl!!, this,findViewById<ProgressBar>(R.id.progress_bar), this)
        val alertDialog = AlertDialog.Builder(this@PhoneBookingActivity).create()
        val alertLayout = LayoutInflater. from(this@PhoneBookingActivity).inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)
        alertLayout.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        alertLayout.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        alertLayout.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        alertLayout.findViewById<Button>(R.id.btn_okay).setOnClickListener { alertDialog.cancel() }
        alertDialog.setView(alertLayout)
        alertDialog.show()
    }

    /**
     * Base64-decodes the text and reads the resulting bytes as UTF-8.
     */
    private fun decryptToBase64(encodedText: String): String {
        val data = Base64.decode(encodedText.toByteArray(), Base64.DEFAULT)
        return String(data, Charsets.UTF_8)
    }
    /**
     * Base64-encodes the text. DEFAULT flags wrap lines and end the output with a newline, which
     * is why decryptMerchantId trims the result.
     */
    private fun encryptToBase64(encodedText: String): String {
        val data = Base64.encode(encodedText.toByteArray(), Base64.DEFAULT)
        return String(data, Charsets.UTF_8)
    }

    /**
     * Rebuilds the fare rows and the total from scratch. The list is cleared first so repeated
     * checkbox taps do not stack rows.
     */
    private fun setFareBreakup() {
        fareBreakupList.clear()
        val ticketFare = ticketDetailsModel.ticketFare.toString().trim().toDouble()
        // The fee is the configured percentage of the fare: a fare of 500 at 5 percent gives 5 *
        // 500 / 100 = 25.0.
        var cancelProtectFee = if(isCancelProtect) (AppData.cancelProtectPercentage * ticketFare / 100) else 0.0

        if (isCancelProtect) {
            val fareBreakup = FareBreakup()
            fareBreakup.title = getString(R.string.cancelProtect)
            fareBreakup.value = "${AppData.currencyType} ${cancelProtectFee}"
            fareBreakupList.add(fareBreakup)
        }

        // The total fare row shows the bare ticket fare. The fee appears only in its own row and
        // in the payable total.
        val fareBreakupFreight = FareBreakup()
        fareBreakupFreight.title = getString(R.string.totalFare)
        fareBreakupFreight.value = "${AppData.currencyType} ${ticketFare}"
        fareBreakupList.add(fareBreakupFreight)
        setFareBreakupAdapter()
        // Example: 500.0 + 25.0 shows as 525.0 after the currency; without cancel protect it stays
        // 500.0.
        val totalPayableFare = if(isCancelProtect) ticketFare.plus(cancelProtectFee) else ticketFare

        findViewById<TextView>(R.id.tvTotalPayableConfirmPhoneBooking).text = "${AppData.currencyType} $totalPayableFare"


    }

    /**
     * A new adapter is created on every rebuild so it shows the refreshed list. Any exception
     * while binding is logged and not rethrown.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvFareBreakupPhoneConfirmBooking).layoutManager = layoutManager
            fareBreakupAdapter = FareBreakupAdapter(this, this, fareBreakupList)
            findViewById<RecyclerView>(R.id.rvFareBreakupPhoneConfirmBooking).adapter = fareBreakupAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * Applies the AppData setting. When cancel protect is offered, the box starts ticked and is
     * locked if it is mandatory; when it is not offered, the section is hidden and the fee is off.
     */
    private fun cancelProtectLayout(){
        if (AppData.isCancelProtect) {
            findViewById<LinearLayout>(R.id.layout_cancel_protect_confirm_phone_booking).visible()
            isCancelProtect = true
            findViewById<CheckBox>(R.id.chkCancelProtectConfirmPhoneBooking).isChecked = isCancelProtect
            if(AppData.isCancelProtectMandatory){
                findViewById<CheckBox>(R.id.chkCancelProtectConfirmPhoneBooking).isEnabled = false
            }
        }else{
            findViewById<LinearLayout>(R.id.layout_cancel_protect_confirm_phone_booking).gone()
            findViewById<CheckBox>(R.id.chkCancelProtectConfirmPhoneBooking).isChecked = false
            isCancelProtect = false
        }
    }

    /**
     * Method getCustomerBalance : used to get customer available wallet balance from API
     */
    private fun getCustomerBalance() {
        // Requires a non-null AppData.authToken. The saved request string routes the Wallet reply
        // to the bottom-sheet branch of success.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getCustomerBalance(AppData.authToken!!)
        customerBalanceUrl = call.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl " + customerBalanceUrl)
        ApiRepo.callRetrofit(call, this, customerBalanceUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }
    /**
     * Decodes the merchant id and strips the Base64 form of sub domain name and server date from it
     */
    private fun decryptMerchantId(enCodedMerchantId: String): String {
        // The key is the sub domain name followed by the server date with dashes removed, so a
        // date part a-b-c contributes abc. Its Base64 form, trimmed of the trailing newline, is
        // the marker to strip.
        val subDomainNameDate = "${AppData.subDomainName.trim()}${AppData.serverDate.replace("-","").trim()}".trim()
        val base64EncodedString = encryptToBase64(subDomainNameDate).trim()
        // The merchant value is Base64-decoded, every occurrence of the marker is removed, and the
        // remainder is the merchant id.
        return decryptToBase64(enCodedMerchantId).trim().replace(base64EncodedString,"")
    }

    /**
     * Opens booking details with the ticket model itself and the current pnrNumber. This activity
     * is not finished, so back returns to it.
     */
    override fun onOkButtonClick() {
        val intent = Intent(this@PhoneBookingActivity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), "${ticketDetailsModel.origin} - ${ticketDetailsModel.destination}")
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable )
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
        intent.putExtra(getString(R.string.PNR_NUMBER),pnrNumber)
        startActivity(intent)
    }

    /**
     * Method wlCheckoutPaymentError : used to set response from techProcess3 Failed payment
     */
    override fun wlCheckoutPaymentError(response: JSONObject) {
        // Sends the same server report as the success callback, then always shows the
        // payment-failed dialog.
        Log.d("wlCheckoutPaymntRespons", response.toString())

        // msg is split on pipes and field 3 is taken as the PNR: a|b|c|d gives d, so at least four
        // fields must be present.
        val merchantTxnId = response["msg"].toString()
        val msg = merchantTxnId.split("|")
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        pnrNumber = msg[3]
        val call: Call<String> = apiService.conPayTechProcess3Api(pnrNumber, merchantTxnId, true)
        var conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(TAG, "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiUrl)
        // The server reply is only logged and failures are ignored. The dialog below is shown
        // without waiting for the call.
        call.enqueue(object : Callback<String>{
            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }
            override fun onFailure(call: Call<String>, t: Throwable) { }
        })

        val alertDialog = AlertDialog.Builder(this).create()
        val alertLayout = LayoutInflater. from(this).inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)
        alertLayout.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        alertLayout.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        alertLayout.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        alertLayout.findViewById<Button>(R.id.btn_okay).setOnClickListener { alertDialog.cancel() }
        alertDialog.setView(alertLayout)
        alertDialog.show()
    }

    /**
     * Method wlCheckoutPaymentResponse : used to set response from techProcess3 success payment
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())

        // msg is split on pipes: field 3 is the PNR reported to the server, and field 0 is the
        // status compared below.
        val merchantTxnId = response["msg"].toString()
        val msg = merchantTxnId.split("|")
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        pnrNumber = msg[3]
        val call: Call<String> = apiService.conPayTechProcess3Api(pnrNumber, merchantTxnId, true)
        var conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(TAG, "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiUrl)
        call.enqueue(object : Callback<String>{
            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }
            override fun onFailure(call: Call<String>, t: Throwable) { }
        })
        // Only a status of 0300 shows the view-ticket dialog leading to onOkButtonClick. Any other
        // status shows the payment-failed dialog.
        if (msg[0] == "0300") {
            DialogUtils.customSingleButtonDialog(
                this,
                getString(R.string.viewTicketMessage),
                getString(R.string.viewTicket),
                R.drawable.ic_right,
                this
            )
        } else {
            val alertDialog = AlertDialog.Builder(this).create()
            val alertLayout = LayoutInflater. from(this).inflate(R.layout.dialog_feedback, null)
            alertDialog.setCancelable(false)
            alertLayout.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
            alertLayout.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
            alertLayout.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
            alertLayout.findViewById<Button>(R.id.btn_okay).setOnClickListener { alertDialog.cancel() }
            alertDialog.setView(alertLayout)
            alertDialog.show()
        }
    }
    /**
     * Method open GateWay  :used to open techProcess3
     */

    private fun openTechProcess3GateWay(`object`: JsonObject) {
        // Every key here is read without a has check, so the reply must carry all of them.
        val token =
            `object`.get("token").asString
        val merchantId = `object`.get("merchant_id").asString
        val consumerId = `object`.get("consumer_id").asString
        val consumerMobileNo = `object`.get("consumer_mobile_no").asString
        val consumerEmailId = `object`.get("consumer_email_id").asString
        val txnAmount = `object`.get("amount").asString
        val txnPaymentMode = `object`.get("payment_mode").asString
        val pnrNumber = `object`.get("pnr_number").asString
        val date = `object`.get("travel_date").asString
        // The txn_id value is held in operatorName and sent as txnId.
        val operatorName = `object`.get("txn_id").asString

        // The merchant id is decoded the same way as the Razorpay key before it goes into the
        // request.
        val deCodedMerchantId = decryptMerchantId(merchantId)

        val request = JSONObject()
        val features = JSONObject()
        features.put("enableAbortResponse", true)
        features.put("enableMerTxnDetails", true)
        request.put("features", features)

        // consumerData
        val consumerData = JSONObject()
        consumerData.put("deviceId", "AndroidSH2")
        consumerData.put("token", token)
        consumerData.put("paymentMode", txnPaymentMode)
        consumerData.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerData.put("merchantId", deCodedMerchantId)
        consumerData.put("currency", "INR")
        consumerData.put("consumerId", consumerId)
        consumerData.put("consumerMobileNo", consumerMobileNo)
        consumerData.put("consumerEmailId", consumerEmailId)
        consumerData.put("txnId", operatorName)


        // items
        val items = JSONArray()
        // The whole amount is sent as a single item with comAmt set to 0.
        val itemsObject = JSONObject()
        itemsObject.put("itemId", "FIRST")
        itemsObject.put("amount", txnAmount)
        itemsObject.put("comAmt", "0")
        items.put(itemsObject)
        consumerData.put("items", items)

        // customStyle
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa") //merchant primary color code
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff") //provide merchant's suitable color code
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c") //merchant's button background color code
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff") //provide merchant's suitable color code for button text
        consumerData.put("customStyle", customStyle)
        request.put("consumerData", consumerData)
        Log.d(TAG, "techProcess3: JsonRequest $request")
        // Checkout results come back through the listener registered in init, to
        // wlCheckoutPaymentResponse or wlCheckoutPaymentError.
        WLCheckoutActivity.Init_2.open(this, request)
    }
}
