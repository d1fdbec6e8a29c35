package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.Details
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.ETicketDiscount
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

    /**
     * These URLs identify which request a response in success belongs to. A null field never
     * matches, because url is non-null.
     */
    private var fareBreakupUrl: String? = null

    private var bookTicketUrl: String? = null
    private var payGayUrl: String? = null
    private var previousPnrUrl: String? = null
    private var dealsUrl: String? = null
    private var couponUrl: String? = null
    private var roundTripUrl: String? = null
    private var couponOtpUrl: String? = null
    private var customerBalanceUrl: String? = null

    /**
     * couponDetails holds what is sent with the fare breakup; appliedCouponList holds what is
     * displayed. Both are appended together.
     */
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private var appliedCouponList: MutableList<AppliedCoupon> = mutableListOf()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter

    private var offerCouponList: List<OfferCoupon>? = null
    private var promoCouponList: List<PromotionCoupon>? = null
    private var smartMilesList: List<SmartMile>? = null
    /**
     * "Failed" is a marker that blocks opening the payment page.
     */
    private var htmlBody: String = ""
    private lateinit var dialog: AlertDialog
    private var pnrNumber: String? = null
    private lateinit var alertBuilder: AlertDialog

    private var couponCode: String = ""
    private var key: String = ""
    private var email: String = ""
    private var boardingDestination: String? = null
    private var ticketDetailsModel: TicketDetailsModel? = null

    private var dealForReservation: DealForReservation? = null
    private var payMethodId: String? = null
    private var dialogType: String? = null
    /**
     * The booking branches compare this exactly with 0.0 to decide whether a gateway step is
     * needed.
     */
    private var totalPayableFare: Double = 0.0
    private var orderId: String = ""

    /**
     * Each response is routed by comparing its url with the stored request URLs. The checks are
     * separate ifs, so if two fields hold the same string, every matching branch runs. A url that
     * matches none of them is ignored.
     */
    override fun success(url: String, response: Any) {

        if (url == fareBreakupUrl) {
            val fareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
            Log.d(TAG, "success: fareBreakup response ${Gson().toJson(fareBreakupModel)}")
            Log.d(TAG, "success: fareBreakup response $fareBreakupModel")

        }

        // The booking response may replace dialog below, so any dialog still showing is cancelled
        // first. isInitialized avoids the lateinit exception.
        if (url == bookTicketUrl) {
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject = response as JsonObject
                Log.d(TAG, "bookEticketResponse====> $jsonObject")
                // Branch order matters: a response that has "message" is treated as a failure even
                // if it also carries order_id or passenger_details.
                when {

                    jsonObject.has("message") -> {
                        // The "Failed" marker stops the payGayUrl branch from opening the gateway
                        // with this body.
                        htmlBody = "Failed"
                        // A "message" without a "code" only sets htmlBody to "Failed"; nothing is
                        // shown to the user.
                        if (jsonObject.has("code")) {
                            // Gson's toString gives JSON text, so this only matches a numeric 443.
                            // A string "443" renders as "\"443\"" and falls to the toast path.
                            if (jsonObject["code"].toString() == "443") {
                                dialogType = getString(R.string.ERROR_BOOKING)
                                dialog = DialogUtils.alertFunction(
                                    this,
                                    "Wallet Booking",
                                    jsonObject["message"].toString().replace("\"", ""),
                                    "PAY ONLINE",
                                    "ADD MONEY",
                                    this
                                )
                            } else {

                                when (payMethodId) {
                                    "1" -> //Book Online
                                        updateFirebase("bookonline", "bookOnlineFailure", this)

                                    "2" -> //Phone Booking
                                        updateFirebase("phonebooking", "phoneBookingFailure", this)

                                    "3" -> //wallet Booking
                                        updateFirebase("walletbooking", "walletBookingFailure", this)

                                }
                                toast(
                                    jsonObject["message"].toString().replace("\"", "")
                                )
                            }
                        }

                    }

                    jsonObject.has("order_id") && jsonObject.has("merchant_id") &&
                            jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment") -> {
                        // asString throws on a JSON null. The comparison with "null" below only
                        // guards against the literal text "null".
                        orderId = jsonObject["order_id"].asString.trim()
                        val merchantId = jsonObject["merchant_id"].asString
                        val pnr = jsonObject["pnr_number"].asString
                        val isRazorpay = jsonObject["is_razorpay_payment"].asString
                        // amount, email_id and phone_no are not in the has() checks above. If one
                        // is absent or JSON null, this access throws, the outer catch logs it, and
                        // Razorpay is not opened.
                        val amount = jsonObject["amount"].asString
                        val decodedMerchantId = decryptMerchantId(merchantId)

                        // Only the fact of decoding is logged; the decoded merchant id stays out
                        // of the log.
                        Log.d(TAG, "success: merchantId decoded")

                        val emailId = jsonObject["email_id"].asString
                        val phoneNo = jsonObject["phone_no"].asString

                        if (orderId.isNotEmpty() && orderId != "null" &&
                            decodedMerchantId.isNotEmpty() && decodedMerchantId != "null") {

                            // Razorpay opens only when the PNR is present and is_razorpay_payment
                            // reads "true" in any case. Otherwise the branch ends without any
                            // message.
                            if (pnr.isNotEmpty() && pnr != "null" && isRazorpay.equals("true", ignoreCase = true)) {
                                pnrNumber = pnr
                                razorPayPayment(
                                    decodedMerchantId,
                                    AppData.operatorName,
                                    "Ticket Booking",              // description shown on Razorpay checkout
                                    "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                    "#3399cc",                     // theme color
                                    "INR",
                                    orderId,
                                    amount,
                                    emailId,
                                    phoneNo
                                )
                            }
                        }
                    }

                    jsonObject.has("passenger_details") -> {
                        htmlBody = jsonObject.toString()
                        if (jsonObject.has("ticket_number")) {
                            // ticket_number becomes the PNR with its JSON quotes removed.
                            pnrNumber = jsonObject["ticket_number"].toString().replace("\"", "")
                        }

                        // toString keeps JSON quotes here, so origin "A" gives "\"A\"". A missing
                        // key leaves that side empty, e.g. " - B".
                        val fromLocation =
                            if (jsonObject.has("origin")) jsonObject["origin"].toString() else ""
                        val toLocation =
                            if (jsonObject.has("destination")) jsonObject["destination"].toString() else ""
                        boardingDestination = "$fromLocation - $toLocation"

                        val gson = Gson()
                        val type = object : TypeToken<TicketDetailsModel>() {}.type
                        // The whole response is re-parsed into TicketDetailsModel for the ticket
                        // view.
                        ticketDetailsModel = gson.fromJson(jsonObject.toString(), type)

                        // A payMethodId other than "1", "2" or "3" records no analytics event, but
                        // the success dialog is still shown.
                        when (payMethodId) {
                            "1" -> { //Book Online
                                updateFirebase("bookonline", "bookOnlineSuccess", this)
                                firebaseLogEvent(
                                    this,
                                    "payment_details",
                                    "payment_success",
                                    "book online payment success"
                                )
                            }

                            "2" -> { //Phone Booking
                                updateFirebase("phonebooking", "phoneBookingSuccess", this)
                                firebaseLogEvent(
                                    this,
                                    "payment_details",
                                    "payment_success",
                                    "phone booking payment success"
                                )
                            }

                            "3" -> { //wallet Booking
                                updateFirebase("walletbooking", "walletBookingSuccess", this)
                                firebaseLogEvent(
                                    this,
                                    "payment_details",
                                    "payment_success",
                                    "wallet booking payment success"
                                )
                            }

                        }

                        DialogUtils.customSingleButtonDialog(
                            this,
                            getString(R.string.viewTicketMessage),
                            "VIEW TICKET",
                            R.drawable.ic_right,
                            this
                        )
                    }

                    // A false flag ends here silently, and no gateway opens.
                    jsonObject.has("is_techprocess3_payment") -> {
                        val isTechProcess3Payment =
                            jsonObject["is_techprocess3_payment"].asBoolean
                        if (isTechProcess3Payment) {
                            openTechProcess3GateWay(jsonObject)
                        }
                    }

                    else -> {
                        // Storing the gateway URL lets its later response be routed to the
                        // payGayUrl branch. Quotes are stripped so the stored value equals the
                        // plain URL text.
                        if (jsonObject.has("pay_gay_url")) {
                            payGayUrl = jsonObject["pay_gay_url"].toString().replace("\"", "")
                        }

                        // This inner catch means a bad pnr_number does not skip the fare check and
                        // payment step below.
                        try {
                            if (jsonObject.has("pnr_number")) {
                                pnrNumber = jsonObject["pnr_number"].toString().replace("\"", "")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.d(TAG, "couponDetails=> ${couponDetails.size} totalPayableFare $totalPayableFare")
                        // An exact 0.0 means no gateway step, and the booking is shown as
                        // complete. Any positive remainder, even 0.01, goes to paymentApi.
                        if (totalPayableFare == 0.0) {

                            if (jsonObject.has("pnr_number")) {
                                pnrNumber = jsonObject["pnr_number"].toString().replace("\"", "")
                            }

                            when (payMethodId) {
                                "1" -> { //Book Online
                                    updateFirebase("bookonline", "bookOnlineSuccess", this)
                                    firebaseLogEvent(this, "payment_details", "payment_success", "book online payment success")
                                }

                                "2" -> { //Phone Booking
                                    updateFirebase("phonebooking", "phoneBookingSuccess", this)
                                    firebaseLogEvent(this, "payment_details", "payment_success", "phone booking payment success")
                                }

                                "3" -> { //wallet Booking
                                    updateFirebase("walletbooking", "walletBookingSuccess", this)
                                    firebaseLogEvent(this, "payment_details", "payment_success", "wallet booking payment success")
                                }
                            }
                            DialogUtils.customSingleButtonDialog(
                                this,
                                getString(R.string.viewTicketMessage),
                                "VIEW TICKET",
                                R.drawable.ic_right,
                                this
                            )
                        } else {
                            // Without network only a toast is shown, and the payment is not
                            // started.
                            if (isNetworkAvailable())
                                paymentApi(jsonObject)
                            else
                                noNetworkToast()
                        }
                    }

                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage ${e.message}")
            }
        }

        // payGayUrl is set only from a booking or round-trip response, so this branch runs after
        // one of them.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            Log.d(TAG, "htmlBody Response $htmlBody")
            // A body containing passenger_details is a ticket, not a payment page, so the gateway
            // is not opened for it. "Failed" comes from the message branches above.
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                AppData.addMoney = false
                // This assigns the activity's own intent property (setIntent), so getIntent later
                // returns the gateway intent.
                intent = Intent(this, PaymentGatewayActivity::class.java)
                val htmlResponse = HtmlResponse()
                htmlResponse.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
        }

        if (url == previousPnrUrl) {
            try {
                val jsonObject = response as JsonObject

                // A missing code defaults to 0 and is handled as success. A non-numeric code
                // throws from asInt and is logged by the catch.
                val code = if (jsonObject.has("code")) {
                    jsonObject["code"].asInt
                } else {
                    0
                }

                if (code == 404) {
                    if (jsonObject.has("code")) {
                        val message = jsonObject["message"].toString()
                        if (message.isNotEmpty())
                            toast(message.replace("\"", ""))
                    }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {

                        val previousPnrNumber = jsonObject["previous_pnr_number"]

                        // The previous PNR is shown as "PNR- X" with its JSON quotes removed.
                        findViewById<TextView>(R.id.tvPnrNumber).text =
                            "PNR- ${previousPnrNumber.toString().replace("\"", "")}"
                    }

                    if (jsonObject.has("pnr_discount_amount")) {
                        val pnrDiscountAmount = jsonObject["pnr_discount_amount"]
                        findViewById<TextView>(R.id.tvPnrDiscount).text =
                            "${AppData.currencyType} $pnrDiscountAmount"
                    }

                    // The check form is swapped for the applied view, and the fare breakup is
                    // requested again.
                    findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                    findViewById<LinearLayout>(R.id.layout_applied_pnr).visible()

                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                }

            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage ${e.message}")
            }
        }

        if (url == dealsUrl) {
            // This branch has no try. A wrong response type, or an empty message with null or
            // empty resIdDetails or details, throws out of success.
            dealForReservation = response as DealForReservation

            val message = dealForReservation?.message

            // A non-empty message means no deal details. Offer setup is skipped, but the fare
            // breakup is still requested.
            if (!message.isNullOrEmpty()) {
                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            } else {
                val resIdDetails = dealForReservation!!.resIdDetails
                val details: Details = resIdDetails!![0].details!!

                // Each list is replaced only when non-null, so earlier values stay when the
                // response omits one.
                if (details.offerCoupon != null)
                    offerCouponList = details.offerCoupon

                if (details.promotionCoupons != null)
                    promoCouponList = details.promotionCoupons

                if (details.smartMiles != null)
                    smartMilesList = details.smartMiles

                val eTicket: ETicketDiscount? = dealForReservation?.eTicketDiscount

                // The e-ticket discount is used only when a dealType is present.
                if (eTicket?.dealType != null) {
                    getUseETicket()
                }

                setOffersAdapter()

                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            }
        }

        if (url == couponUrl) {
            try {
                val validateCouponModel = response as ValidateCouponModel
                val mainCode = validateCouponModel.code
                val result = validateCouponModel.result
                val innerCode = result?.get(0)?.code

                Log.d(TAG, "isCouponValidateWithOtp ${AppData.isCouponValidateWithOtp}")

                // Success needs both the outer code and the first result's code to be 200. A null
                // result gives a null inner code and counts as failure. An empty result list
                // throws at get(0) and is logged.
                if (mainCode != 200 || innerCode != 200) {
                    if (AppData.isCouponValidateWithOtp) {
                        // In OTP mode an outer 200 with a non-200 inner code means an OTP is
                        // required. Any other outer code is an error.
                        if (mainCode != 200) {
                            toast(validateCouponModel.message!!)
                        } else {
                            val mobile = result?.get(0)?.mobile
                            // The key is kept for the OTP submission. A missing key throws here,
                            // and no OTP dialog is shown.
                            key = result?.get(0)?.key!!
                            DialogUtils.customMultipleButtonDialog(
                                this,
                                getString(R.string.otpVerification),
                                getString(R.string.otpMessage) + " " + mobile,
                                getString(R.string.enterOtp),
                                getString(R.string.cancel),
                                getString(R.string.resendOtp),
                                getString(R.string.submit),
                                this
                            )
                        }
                    } else {
                        toast(validateCouponModel.message!!)
                    }
                } else {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))

                    findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                    findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()

                    val couponAmount = result?.get(0)?.couponAmount

                    // couponDetails and appliedCouponList are both appended on every success.
                    // Nothing here rejects a code already applied, so applying it again adds a
                    // second entry to each.
                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)

                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()

                    val appliedCoupon = AppliedCoupon()
                    // A null amount becomes the text "null"; 50.0 becomes "50.0".
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode

                    // When phone validation is allowed, the entered value is tested as a phone
                    // first, then as an email. If neither matches, neither field is set, though
                    // couponDetail.email above still holds the raw value.
                    if (!AppData.allowCashCouponValidationWithPhoneNumber) {
                        appliedCoupon.email = email
                    } else {
                        if (Patterns.PHONE.matcher(email).matches()) {
                            appliedCoupon.phoneNumber = email
                        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            appliedCoupon.email = email
                        }
                    }

                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)

                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()

                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }

        if (url == roundTripUrl) {
            try {
                Log.d(TAG, "success: RoundTrip Call")
                val jsonObject = response as JsonObject
                Log.d(TAG, "success: RoundTrip Call ${jsonObject}")
                when {
                    jsonObject.has("message") -> {
                        htmlBody = "Failed"
                        toast(jsonObject["message"].toString())
                    }

                    // Unlike the booking branch, passenger_details is checked before the Razorpay
                    // fields here.
                    jsonObject.has("passenger_details") -> {
                        htmlBody = jsonObject.toString()
                        Log.d(TAG, "jsonObject====> $jsonObject")
                        val fromLocation =
                            if (jsonObject.has("origin")) jsonObject["origin"].toString() else ""
                        val toLocation =
                            if (jsonObject.has("destination")) jsonObject["destination"].toString() else ""

                        // For round trips the ticket reference is round_trip_number, not
                        // ticket_number.
                        if (jsonObject.has("round_trip_number")) {
                            pnrNumber =
                                jsonObject["round_trip_number"].toString().replace("\"", "")
                        }

                        boardingDestination = "$fromLocation - $toLocation"

                        val gson = Gson()
                        val type = object : TypeToken<TicketDetailsModel>() {}.type
                        ticketDetailsModel = gson.fromJson(jsonObject.toString(), type)

                        firebaseLogEvent(this, "payment_details", "payment_success",
                            "payment success")
                        DialogUtils.customSingleButtonDialog(
                            this,
                            getString(R.string.viewTicketMessage),
                            "VIEW TICKET",
                            R.drawable.ic_right,
                            this
                        )
                    }

                    jsonObject.has("order_id") && jsonObject.has("merchant_id") &&
                            jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment") -> {
                        orderId = jsonObject["order_id"].asString
                        val merchantId = jsonObject["merchant_id"].asString
                        val pnr = jsonObject["pnr_number"].asString
                        val isRazorpay = jsonObject["is_razorpay_payment"].asString
                        val amount = jsonObject["amount"].asString
                        val decodedMerchantId = decryptMerchantId(merchantId)

                        Log.d(TAG, "success: merchantId decoded")

                        val emailId = jsonObject["email_id"].asString
                        val phoneNo = jsonObject["phone_no"].asString

                        if (orderId.isNotEmpty() && orderId != "null" &&
                            decodedMerchantId.isNotEmpty() && decodedMerchantId != "null") {

                            if (pnr.isNotEmpty() && pnr != "null" && isRazorpay.equals("true", ignoreCase = true)) {
                                pnrNumber = pnr
                                razorPayPayment(
                                    decodedMerchantId,
                                    AppData.operatorName,
                                    "Ticket Booking",
                                    "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                    "#3399cc",
                                    "INR",
                                    orderId,
                                    amount,
                                    emailId,
                                    phoneNo
                                )
                            }

                        }
                    }

                    jsonObject.has("is_techprocess3_payment") -> {
                        val isTechProcess3Payment =
                            jsonObject["is_techprocess3_payment"].asBoolean
                        if (isTechProcess3Payment) {
                            openTechProcess3GateWay(jsonObject)
                        }
                    }

                    else -> {
                        if (jsonObject.has("pay_gay_url")) {
                            payGayUrl = jsonObject["pay_gay_url"].toString().replace("\"", "")
                        }

                        Log.d(TAG, "jsonObject====> $jsonObject")
                        if (totalPayableFare == 0.0) {
                            // In the zero-fare round-trip case, the reference comes from the
                            // capitalised "Order_Id" key.
                            if (jsonObject.has("Order_Id")) {
                                pnrNumber = jsonObject["Order_Id"].toString().replace("\"", "")
                            }
                            firebaseLogEvent(this, "payment_details", "payment_success",
                                "payment success")
                            DialogUtils.customSingleButtonDialog(
                                this,
                                getString(R.string.viewTicketMessage),
                                "VIEW TICKET",
                                R.drawable.ic_right,
                                this
                            )
                        } else {
                            paymentApi(jsonObject)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage ${e.message}")
            }
        }

        if (url == couponOtpUrl) {
            try {
                // The generic cast checks only that the response is a List. A wrong element type
                // fails at the .code access, and an empty list fails at [0]; the catch logs both.
                val validateCouponOtpModel = response as List<ValidateCouponOtp>
                val mainCode = validateCouponOtpModel[0].code
                if (mainCode != 200) {
                    toast(validateCouponOtpModel[0].message!!)
                } else {
                    // alertBuilder is lateinit and must be assigned before a successful OTP
                    // response. Otherwise this throws, and the coupon is not applied.
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                    val couponAmount: Double? = validateCouponOtpModel[0].couponAmount

                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)

                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()

                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode

                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)

                    if (isNetworkAvailable())
                        fareBreakupApi()
                    else
                        noNetworkToast()
                }
            } catch (e: Exception) {
                Log.e(TAG, "exceptionMsg ${e.message}")
            }
        }

        if (url == customerBalanceUrl) {

            val walletModel = response as Wallet
            // Nothing is shown and no fare breakup is requested when body or balance is null.
            if (walletModel.body != null) {
                walletModel.body?.let {
                    if (it.balance != null) {
                        Log.d(TAG, "balance===> ${it.balance} Promotional balance ${it.promotonalBalance}")
                        val bottomSheetView = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                        val dialogPromotionalWallet = BottomSheetDialog(this)
                        dialogPromotionalWallet.setContentView(bottomSheetView)

                        if(AppData.isPromotionalWallet)
                        {
                            bottomSheetView.findViewById<TextView>(R.id.tvPromotionalBalance).visible()
                            bottomSheetView.findViewById<TextView>(R.id.tvPromotionalBalance).text = "Promotional : ${it.promotonalBalance}" + "\nMoney earned from cashback and coupons"
                        }
                        else
                        {
                            bottomSheetView.findViewById<TextView>(R.id.tvPromotionalBalance).gone()
                        }

                        bottomSheetView.findViewById<TextView>(R.id.tvBalance).text = "Non Promotional: ${it.balance}" + "\nMoney added by you in wallet"
                        bottomSheetView.findViewById<TextView>(R.id.tvClose).setOnClickListener {
                            dialogPromotionalWallet.dismiss()
                        }

                        val appColorResponse: AppColorCodes? =
                            ModelPreferencesManager.appColorResponse

                        if (appColorResponse != null) {
                            changeColorCode(
                                appColorResponse.iconsAndButtonsColor,
                                bottomSheetView.findViewById<TextView>(R.id.tvClose),
                                10,
                                appColorResponse.textTitleColor
                            )
                            // iconsAndButtonsColor must be a form Color.parseColor accepts, e.g.
                            // "#RRGGBB". It throws IllegalArgumentException otherwise, and this
                            // branch has no catch.
                            bottomSheetView.findViewById<ImageView>(R.id.imgBalance).setColorFilter(
                                Color.parseColor(appColorResponse.iconsAndButtonsColor)
                            )
                            bottomSheetView.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(
                                Color.parseColor(appColorResponse.iconsAndButtonsColor)
                            )
                        }

                        // The sheet is shown before the fare breakup request, so it opens
                        // regardless of network state.
                        dialogPromotionalWallet.show()

                        if (isNetworkAvailable())
                            fareBreakupApi()
                        else
                            noNetworkToast()
                    }
                }
            }


        }

    }

}
