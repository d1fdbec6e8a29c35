package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo1
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false

    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var payGayType: String? = null  //id

    private lateinit var schedules: Result
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var gstId: String? = null
    private var gstName: String? = null

    private lateinit var passengerList: MutableList<Seats>
    private lateinit var passengerListReturn: MutableList<Seats>
    private lateinit var contactDetails: Contacts
    private lateinit var originId: String
    private lateinit var destinationId: String
    private lateinit var resId: String
    private lateinit var boardingAt: String
    private lateinit var boardingAtReturn: String
    private lateinit var dropOff: String
    private lateinit var dropOffReturn: String
    private lateinit var seats: String
    private lateinit var returnResId: String

    // api request call
    private var roundTripUrl: String? = null
    private lateinit var seatsReturn: String
    private lateinit var nativeAppType: String
    private var isRoundTrip: String = ""
    private var isSmartMiles: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    private var v_bank: String = ""
    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""
    private var authToken: String? = null
    private var totalFare: String? = null
    private var totalPayableFare: Double = 0.0
    private var phoneNumber: String? = null
    private val isPrimary = false
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var smartMilesDiscount: String = ""
    private var isBima: String = ""
    private var isCancelProtect: Boolean = false
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private var source: String = ""
    private var destination: String = ""

    private var imgUrl: String? = null

    /**
     * Builds one round-trip booking request from the onward and return passenger lists and sends
     * it through ApiRepo. The lateinit fields it reads (passenger lists, contact details, ids,
     * boarding and drop points, seats) must be set before this runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private fun roundTripApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val roundTripRequest = RoundTripRequest()
            val seatsList = mutableListOf<Seats>()
            if (passengerList.isNotEmpty()) {
                for (i in passengerList.indices){
                    val seatsObject = Seats()
                    seatsObject.primary = isPrimary
                    seatsObject.seatNumber = passengerList[i].seatNumber
                    // Insurance bookings price each onward seat from totalFare parsed as a Double
                    // (null when totalFare is null). All other onward seats, and every return
                    // seat, get totalPayableFare.
                    if (isBima == "true")
                        seatsObject.fare = totalFare?.toDouble()
                    else seatsObject.fare = totalPayableFare

                    seatsObject.sex = passengerList[i].sex
                    seatsObject.name = passengerList[i].name
                    seatsObject.age = passengerList[i].age
                    // Onward seats are always flagged as not round-trip. Return seats take the
                    // flag from isRoundTrip, which is true only for the text "true" in any letter
                    // case.
                    seatsObject.isRoundTripSeat = false

                    if (passengerList[i].idCardNumber != null) seatsObject.setIdCardNumber(passengerList[i].idCardNumber ?: resources.getString(R.string.empty))
                    if (passengerList[i].idCardType != null) seatsObject.setIdCardType(passengerList[i].idCardType ?:  resources.getString(R.string.empty))
                    seatsObject.setPassportIssueDate(passengerList[i].passportIssueDate)
                    seatsObject.setPassportExpiryDate(passengerList[i].passportExpiryDate)
                    seatsObject.setPlaceOfIssue(passengerList[i].placeOfIssue)
                    seatsList.add(seatsObject)
                }
            }

            // Return seats go into the same seatDetails list after the onward ones, so the request
            // keeps onward-then-return order.
            if (passengerListReturn.isNotEmpty()) {
                for (i in passengerListReturn.indices){
                    val seatsObject = Seats()

                    seatsObject.primary = isPrimary

                    seatsObject.seatNumber = passengerListReturn[i].seatNumber
                    seatsObject.fare = totalPayableFare

                    seatsObject.sex = passengerListReturn[i].sex
                    seatsObject.name = passengerListReturn[i].name
                    seatsObject.age = passengerListReturn[i].age
                    seatsObject.isRoundTripSeat = isRoundTrip.toBoolean()

                    if (passengerList[i].idCardNumber != null) seatsObject.setIdCardNumber(passengerList[i].idCardNumber ?: resources.getString(R.string.empty))
                    if (passengerList[i].idCardType != null) seatsObject.setIdCardType(passengerList[i].idCardType ?:  resources.getString(R.string.empty))
                    seatsList.add(seatsObject)
                }
            }

            roundTripRequest.seatDetails = seatsList

            val contactDetail = ContactDetail()
            contactDetail.emergencyName = contactDetails.emergencyName
            contactDetail.email = contactDetails.email
            contactDetail.mobileNumber = contactDetails.mobileNumber
            roundTripRequest.contactDetail = contactDetail

            val passengerGstDetailsObject = PassengerGstDetails()
            passengerGstDetailsObject.registrationName = gstName
            passengerGstDetailsObject.gstId = gstId
            roundTripRequest.passengerGstDetails = passengerGstDetailsObject
            roundTripRequest.couponDetails = couponDetails

            val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
            // Smart miles
            if (isSmartMiles == "true") {
                val smartMilesDetails = SmartMilesDetails()
                smartMilesDetails.discountAmount = smartMilesDiscount
                smartMilesDetailsList.add(smartMilesDetails)
            }
            roundTripRequest.smartMilesDetails = smartMilesDetailsList

            // An empty PNR, promo code or offer coupon leaves that field of the request unset
            // rather than sending an empty value.
            if (previousPnrNumber.isNotEmpty()) {
                val previousPnrDetail = PreviousPnrDetail()
                previousPnrDetail.pnrNumber = previousPnrNumber
                roundTripRequest.previousPnrDetail = previousPnrDetail
            }
            // promocode
            if (promoCoupon.isNotEmpty()){
                val promotionCouponDetail = PromotionCouponDetail()
                promotionCouponDetail.coupon_code = promoCoupon
                roundTripRequest.promotionCouponDetail = promotionCouponDetail
                Log.d(TAG, "promotionCoupon round  ${promotionCouponDetail.coupon_code}")
            }
            // offer coupon
            if (offerCoupon.isNotEmpty()){
                val offerCouponDetailsList = mutableListOf<OfferCouponDetailsParams>()
                val offerCouponDetailsObject = OfferCouponDetailsParams()
                offerCouponDetailsObject.couponCode = offerCoupon
                offerCouponDetailsList.add(offerCouponDetailsObject)
                roundTripRequest.offerCouponDetails = offerCouponDetailsList
            }
            // GST Details object
            if (intent.hasExtra("pin_code_info"))
                roundTripRequest.gst_info = gstInfo

            // For wallet and e-phone bookings the first listed payment option overrides any
            // gateway chosen earlier. An empty option list leaves payGayType as it was.
            if (isWalletBooking == "true" || isEPhoneBooking == "true"){
                if (paymentOptionList.size > 0) {
                    payGayType = paymentOptionList[0].payGayTypeId
                }
            }

            //call api

            val ticketCall = apiInterface.roundTripTicket(
                resId,
                originId,
                destinationId,
                boardingAt,
                dropOff,
                isWhatsappEnabled.toString(),
                seats,
                referralCode,
                payGayType!!,
                returnResId,
                boardingAtReturn,
                dropOffReturn,
                seatsReturn,
                nativeAppType,
                isEPhoneBooking,
                isWalletBooking,
                deviceId,
                isBima,
                authToken!!,
                AppData.isPromotionalWallet().toString(),
                isWakeupOn.toString(),
                v_bank,
                isCancelProtect,
                roundTripRequest
            )
            // The full request description is kept in roundTripUrl and handed to callRetrofit
            // along with the call.
            roundTripUrl = ticketCall.request().toString()
            Log.d(TAG, "roundTripCall: vBank $v_bank")
            Log.d(TAG, "roundTripApiRequest: ${Gson().toJson(roundTripRequest)}")
            // request().toString() never returns null, so this block always runs once the call is
            // built.
            roundTripUrl?.let {
                val progressbar = findViewById<ProgressBar>(R.id.progress_bar)
                ApiRepo.callRetrofit(ticketCall, this, it, this, progressbar, this)
            }
    }

    /**
     * Parses the intent extra anew on every read, so each access returns a fresh object.
     */
    private val gstInfo: PinCodeDetailsResponse
        get() {
            return Gson().fromJson(
                intent.getStringExtra("pin_code_info"),
                PinCodeDetailsResponse::class.java
            )
        }

    /**
     * Fills the voucher data from the selected schedule and stored preferences. schedules must
     * already be set. Origin and destination fall back to source and destination when the schedule
     * has none.
     */
    private fun setVoucherActivityPojo() {
        voucherActivityPojo = getVoucherActivityPojo1()
        voucherActivityPojo.origin = schedules.origin ?: source
        voucherActivityPojo.destination = schedules.destination ?: destination
        // toString() turns a missing preference value into the text "null" rather than leaving it
        // null.
        voucherActivityPojo.dayOfJourney =
            ModelPreferencesManager.getString("pref journey date day").toString()
        voucherActivityPojo.departureTime =
            ModelPreferencesManager.getString("pref departure time").toString()
        voucherActivityPojo.arrivalTime =
            ModelPreferencesManager.getString("pref arrival time").toString()
        voucherActivityPojo.busType = schedules.busType.toString()
        // The voucher phone number comes from preferences, not from the phoneNumber field logged
        // below.
        voucherActivityPojo.phoneNumber = ModelPreferencesManager.getPhoneNumber()
        voucherActivityPojo.imgURL = imgUrl
        voucherActivityPojo.busName = schedules.number.toString()

        Log.d(TAG, "setVoucherActivityPojo: $phoneNumber")
    }

}
