package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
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
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Receives results from both the Razorpay and the WL checkout payment flows, plus the API and
 * dialog callbacks passed to ApiRepo below.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var resId: String
    private lateinit var originId: String
    private lateinit var destinationId: String
    private lateinit var boardingAt: String
    private lateinit var dropOff: String
    private lateinit var seats: String
    private lateinit var bookTicketUrl: String
    private lateinit var referralCode: String
    private lateinit var v_bank: String
    private var authToken: String? = null
    private lateinit var deviceId: String
    private lateinit var nativeAppType: String
    private var payGayType: String? = null
    private lateinit var isEPhoneBooking: String
    private lateinit var couponCode: String
    private lateinit var smartMilesDiscount: String
    private lateinit var isWalletBooking: String
    private lateinit var isSmartMiles: String
    private lateinit var previousPnrNumber: String
    private var isCancelProtect: Boolean = false
    private val isPrimary: Boolean = false
    private var isWakeupOn: Boolean = false
    private var isRoundTrip: String = ""
    private lateinit var privilegeCardNumber: String
    private lateinit var isBima: String
    private var isWhatsappEnabled: Boolean = false

    private lateinit var passengerList: List<Seats>
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var gstId: String
    private lateinit var gstName: String
    private lateinit var contactDetails: Contacts
    private lateinit var promoCoupon: String
    private lateinit var offerCoupon: String
    private lateinit var promoCouponUserID: String
    private lateinit var appliedCouponList: List<AppliedCoupon>

    // Builds the e-ticket booking request and sends it through ApiRepo.
    private fun bookETicketApi() {
        val bookETicketRequest = BookETicketRequest()

        // When AppData.isPromotionalWallet is false this sends "false". When it is true, it sends
        // "false" for a Bima booking and "true" otherwise.
        var isPromotionalWalletTemp = AppData.isPromotionalWallet.toString()
        if (AppData.isPromotionalWallet)
            isPromotionalWalletTemp = if (isBima == "true") "false" else "true"

        val seats: ArrayList<Seats> = ArrayList()
        if (passengerList.isNotEmpty()) {
            for (i in passengerList.indices) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = passengerList[i].seatNumber

                if (isBima == "true") {
                    if (selectedSeats.size > 0) {
                        // Fares are taken from selectedSeats by the passenger's index, so
                        // selectedSeats must hold at least as many entries as passengerList
                        // whenever it is non-empty. The fare goes through toString, so a value
                        // that is not numeric throws NumberFormatException.
                        seat.fare = selectedSeats[i].fare?.toString()?.toDouble()
                    }
                } else {
                    if (selectedSeats.size > 0) {
                        seat.fare = selectedSeats[i].fare?.toString()?.toDouble()
                    }
                }
                seat.sex = passengerList[i].sex
                seat.name = passengerList[i].name
                seat.age = passengerList[i].age
                seat.roundTripSeat = isRoundTrip.toBoolean()
                passengerList[i].idCardNumber?.let {
                    // A blank ID card number is sent as the literal text "null". A null one leaves
                    // the seat's field unset.
                    seat.idCardNumber = if (it.isBlank()) "null" else it
                }
                passengerList[i].idCardType?.let {
                    seat.idCardType = it
                }
                seat.passportIssueDate = passengerList[i].passportIssueDate
                seat.passportExpiryDate = passengerList[i].passportExpiryDate
                seat.placeOfIssue = passengerList[i].placeOfIssue
                seats += seat
            }
        }
        bookETicketRequest.apply {
            seatDetails = seats
        }

        val contactDetailsTemp = ContactDetail()
        contactDetailsTemp.emergencyName = contactDetails.emergencyName
        contactDetailsTemp.email = contactDetails.email
        contactDetailsTemp.mobileNumber = contactDetails.mobileNumber
        bookETicketRequest.apply {
            contactDetail = contactDetailsTemp
        }

        if (privilegeCardNumber.isNotEmpty()) {
            val privilegeCardDetails = PrivilegeCardDetails()
            privilegeCardDetails.cardNumber = privilegeCardNumber
            bookETicketRequest.privilegeCardDetails = privilegeCardDetails
        }

        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        bookETicketRequest.passengerGstDetails = passengerGstDetails

        // Cash coupons are attached only when couponCode is set and appliedCouponList has entries.
        // cashCouponDetails is reassigned on every pass, but it is the same list each time, so it
        // ends up holding every coupon.
        if (couponCode.isNotEmpty()) {
            var offerCouponDetailsParams = ArrayList<OfferCouponDetailsParams>()
            if (appliedCouponList.isNotEmpty()) {

                for (i in appliedCouponList.indices) {
                    val offerCouponDetailsParamsItem = OfferCouponDetailsParams()
                    offerCouponDetailsParamsItem.apply {
                        couponCode =
                            appliedCouponList[i].couponCode ?: getString(R.string.empty)
                    }
                    // Without phone validation, a missing email is replaced with the empty string
                    // resource. With phone validation, email and phone are passed as they are and
                    // may be null.
                    if (!AppData.allowCashCouponValidationWithPhoneNumber)
                        offerCouponDetailsParamsItem.apply {
                            email =
                                appliedCouponList[i].email ?: getString(R.string.empty)
                        }
                    else {
                        offerCouponDetailsParamsItem.apply {
                            email = appliedCouponList[i].email
                            phoneNumber =
                                appliedCouponList[i].phoneNumber
                        }
                    }
                    offerCouponDetailsParams.add(offerCouponDetailsParamsItem)
                    bookETicketRequest.apply {
                        cashCouponDetails = offerCouponDetailsParams
                    }
                }
            }
        }

        // smartMilesDetails is always set. It is an empty list unless isSmartMiles is "true".
        val smartMilesDetailsList = ArrayList<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetailsItem = SmartMilesDetails()
            smartMilesDetailsItem.apply {
                discountAmount = smartMilesDiscount
            }

            smartMilesDetailsList.add(smartMilesDetailsItem)
        }
        bookETicketRequest.apply {
            smartMilesDetails = smartMilesDetailsList
        }

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            bookETicketRequest.previousPnrDetail = previousPnrDetail
        }

        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            promotionCouponDetail.idProofDetails = promoCouponUserID

            bookETicketRequest.promotionCouponDetail = promotionCouponDetail
            Log.d(TAG, "promotionCoupon onwards  ${promotionCouponDetail.coupon_code}")
        }
        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetailsParamsList = ArrayList<OfferCouponDetailsParams>()
            val offerCouponDetailsParams = OfferCouponDetailsParams()
            offerCouponDetailsParams.couponCode =
                offerCoupon
            offerCouponDetailsParamsList.add(offerCouponDetailsParams)

            bookETicketRequest.offerCouponDetails = offerCouponDetailsParamsList
        }


        // GST info is added only when the launching intent carries "pin_code_info".
        if (intent.hasExtra("pin_code_info"))
            bookETicketRequest.gst_info = getGstInfo()

        // For wallet or e-phone bookings, the first payment option overrides payGayType. If
        // neither applies, payGayType must already be non-null, or the !! in the call below
        // throws.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }

        // this.seats is the String field, not the local seats list built above. authToken must be
        // non-null here.
        val eTicketCall = APIClient.client!!.create(ApiInterface::class.java).bookETicket(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            isWhatsappEnabled.toString(),
            this.seats,
            referralCode,
            payGayType!!,
            nativeAppType,
            isEPhoneBooking, isWalletBooking, isBima,
            deviceId,
            authToken!!,
            isPromotionalWalletTemp,
            isWakeupOn.toString(),
            v_bank,
            isCancelProtect, bookETicketRequest
        )
        // The request's string form is used both for logging and as the URL argument to ApiRepo.
        bookTicketUrl = eTicketCall.request().toString()
        Log.d(TAG, "eTicketCall: vBank $v_bank")
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(bookETicketRequest)}")

        // This activity is passed as the API, dialog and button listener, together with the
        // layout's progress bar.
        ApiRepo.callRetrofit(
            eTicketCall,
            this,
            bookTicketUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

}
