/*
 * Runs the payment step of a bus booking: it reads seat, trip and login data from the intent and
 * preferences, shows trip and passenger summaries, and lets the user choose a payment method, a
 * gateway, offers and cash coupons. The deals call runs first, and its reply builds the offer list
 * and requests the first fare breakup. Each later discount change also requests a fare breakup,
 * and the reply rebuilds the fare rows and totalPayableFare. ApiRepo sends every reply to success,
 * which finds the matching block by comparing the reply url with the url saved when each call was
 * built. Continue leads through optional popups to a confirmation, and its OK books a one-way or
 * round trip. The booking reply then shows the ticket, opens Razorpay or WLCheckoutActivity, or
 * builds a gateway request in paymentApi, and gateway callbacks report the result back to the
 * server.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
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
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.Details
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.ETicketDiscount
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo1
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.common.setPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.io.Serializable
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.activity_payment_details.*
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The activity acts as listener for several sources. Adapter rows call onClick(view, position)
 * with a tag, and buttons call onClick(View?) by id. ApiRepo calls success, error and failure.
 * DialogUtils dialogs call okClick, cancelClick and the multi-button callbacks. Razorpay and
 * WLCheckoutActivity call back with payment results, so most state lives in fields these callbacks
 * share.
 */
@Suppress("DEPRECATION")
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    /**
     * Holds the OTP dialog passed to onRightButtonClick. The couponOtpUrl branch of success
     * cancels it once the server accepts the OTP, so it has to be set before that reply arrives.
     */
    private lateinit var alertBuilder: AlertDialog
    /**
     * Receives the dialogs opened from the adapter click handler and from showPromotionValidation;
     * the confirmation, popup and ID proof dialogs use dialog instead.
     */
    private var alertDialog: AlertDialog? = null
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    /**
     * Onward boarding and drop stages, read in init. Their ids fill boardingAt and dropOff unless
     * AppData.isAllowBpDpFare replaces them with stored preference values.
     */
    private lateinit var boardingPoint: Stage
    /**
     * Return-trip stages, assigned only in the round-trip branch of init. Being lateinit, they
     * throw if read on a one-way trip.
     */
    private lateinit var boardingPointReturn: Stage
    /**
     * bookTicketUrl and the other ...Url fields hold call.request().toString() of the latest call
     * of each kind. That same text goes to ApiRepo, and success compares the url it receives
     * against these fields to choose the handling block. A field that is still null matches no
     * reply, and a later call of the same kind with other parameters replaces the stored key.
     */
    private var bookTicketUrl: String? = null
    private var couponOtpUrl: String? = null
    private var couponUrl: String? = null
    private var customerBalanceUrl: String? = null
    private var dealsUrl: String? = null
    /**
     * Shared slot for the popup, confirmation, wallet error and ID proof dialogs, with dialogType
     * recording which one it holds. Every cancel checks ::dialog.isInitialized first, because the
     * slot stays unset until one of these dialogs is created.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    /**
     * Rows of the fare breakup table. Each successful fareBreakupResponse replaces it with a new
     * empty list and then adds rows in a fixed order, with Total Fare always last.
     */
    private lateinit var fareBreakupList: MutableList<FareBreakup?>
    private var fareBreakupUrl: String? = null
    /**
     * Result of the duplicate check run on each Validate press. It is true when the entered code
     * equals the couponCode of an entry already in appliedCouponList, which blocks validating the
     * same code twice.
     */
    private var isAlreadyApplied = false
    /**
     * True after the user switches to phone or wallet booking, and false after Book Online. When a
     * fare breakup fails while a promotion coupon with an ID proof is pending, the validation
     * dialog appears only while this is false.
     */
    private var isAlreadyPopShowing = false
    /**
     * Set to true when a promotion coupon is sent for a fare breakup, and reset to false when the
     * payment method changes. A failed fare breakup with no ID proof shows the promotion
     * validation dialog only while this is true.
     */
    private var isFareBreakupFail = false
    /**
     * Read from the intent and sent to both booking calls as the text "true" or "false".
     */
    private var isWakeupOn = false
    /**
     * Read from the intent and sent to both booking calls as text.
     */
    private var isWhatsappEnabled = false
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    /**
     * True while a promotion coupon is applied. On failure, fareBreakupResponse uses it to decide
     * whether to reset the promotion list. Remove, clear and failure all set it back to false.
     */
    private var offerSelected = false
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private var offersList: MutableList<OfferCoupon>? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    /**
     * Gateway id sent to the booking calls. On the Book Online path, null or empty stops Continue.
     * Phone and wallet selection set it to empty text, and the booking builders then replace it
     * with the first gateway's id.
     */
    private var payGayType: String? = null
    private var payGayUrl: String? = null
    /**
     * Selected method id, matching the rows built in setPaymentMethodAdapter: "1" Book Online, "2"
     * Phone Booking, "3" Pay From Wallet. It also decides which updateFirebase event the success,
     * error and failure handlers send. setPaymentMethodAdapter leaves it unset when it hides the
     * method list.
     */
    private var payMethodId: String? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    /**
     * Method rows rebuilt by each setPaymentMethodAdapter call. The adapter click handler and the
     * EXCLUDE_WALLET fallback index into it by position.
     */
    private lateinit var paymentMethodList: MutableList<PayGayType>
    /**
     * Gateway options from getPayGateWay, assigned in setPaymentAdapter. init reads its size near
     * the end, so setPaymentAdapter has to run before that check.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    private var previousPnrUrl: String? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var razorPayPaymentSuccessUrl: String? = null
    private var resendOtpUrl: String? = null
    private var roundTripUrl: String? = null
    /**
     * Onward schedule from getSchedule, set in init. dealsForReservationApi reads its
     * reservationId, so init must run before the deals call in onCreate.
     */
    private lateinit var schedules: Result
    /**
     * Return schedule, assigned only when init sees a round trip. setOffersAdapter reads its id
     * only under the same round-trip condition.
     */
    private lateinit var schedulesReturn: Result
    /**
     * Numeric total starting at 0.0; totalFare keeps a separate text value "0.0", and assigning
     * one does not change the other.
     *
     * The booking branches compare this exactly with 0.0 to decide whether a gateway step is
     * needed.
     */
    private var totalPayableFare = 0.0
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    private lateinit var voucherActivityPojo: VoucherActivityPojo

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

    /**
     * GST registration id and name from the intent. Both go into passengerGstDetails of either
     * booking request, even when still empty.
     */
    private var gstId: String? = ""
    private var gstName: String? = ""
    /**
     * Onward passengers, taken from seatDetails.seats in setPassengerAdapter. Each booking builder
     * creates one request seat per entry, in this order.
     */
    private var passengerList: List<Seats> = ArrayList()
    /**
     * Return passengers, filled only on a round trip; roundTripApi appends them after the onward
     * seats.
     */
    private var passengerListReturn: List<Seats> = ArrayList()
    /**
     * Applied cash coupons shown in the list. Each validated coupon appends one entry here and one
     * to couponDetails, and removing a coupon through the adapter drops the same position from
     * both.
     */
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()
    /**
     * Seat selection passed in the intent under SEAT_DETAILS. init derives the seat counts and
     * contact details from it, and fareBreakupApi sends its seat numbers.
     */
    private var seatDetails = SeatDetails()
    /**
     * Booking contact details, taken from seatDetails in init. They are copied into both booking
     * requests and filled into the confirmation message.
     */
    private var contactDetails = Contacts()
    private var originId: String? = ""
    private var destinationId: String? = ""
    /**
     * Reservation id from preferences, sent with the fare breakup, booking and previous PNR calls.
     */
    private var resId: String? = ""
    private var boardingAt: String? = ""
    private var boardingAtReturn: String? = ""
    private var dropOff: String? = ""
    private var dropOffReturn: String? = ""
    /**
     * Onward seat count as text, e.g. "3" for three seats. It stays empty when the intent has no
     * seats, and fareBreakupApi then leaves noOfSeats unset.
     */
    private var seats: String = ""
    private var seatsReturn: String? = ""
    /**
     * These flags are kept as text and passed to the API calls in that form; the app type value is
     * sent unchanged.
     */
    private var nativeAppType: String? = "10"
    private var isMobileApp: String? = "true"
    /**
     * Becomes "true" only when init finds a round trip with a return date. It is sent with the
     * fare breakup call and used as isRoundTripSeat for return seats.
     */
    private var isRoundTrip: String? = "false"
    /**
     * Becomes "true" after the user applies a smart miles offer. Both booking requests then carry
     * a smart miles entry holding smartMilesDiscount.
     */
    private var isSmartMiles: String? = "false"
    private var returnResId: String? = ""
    private var deviceId: String? = ""
    private var referralCode: String? = ""
    /**
     * Chosen virtual bank as "id,s_Id" of an entry in virtualBanksList. setPaymentAdapter sets it
     * to the first bank, and a row click replaces it. Both booking calls send it.
     */
    private var v_bank: String? = ""
    /**
     * Method flags as text. Book Online sets isEPhoneBooking and isWalletBooking to "false". Phone
     * Booking sets both to "true". Pay From Wallet sets only isWalletBooking and
     * isWalletPromotional to "true".
     */
    private var isEPhoneBooking = "false"
    private var isWalletBooking: String? = "false"
    private var isWalletPromotional: String? = "false"
    /**
     * Customer authentication token from the stored login. An empty value makes init show the
     * coupon section and hide the method choice. The API calls unwrap it with !!.
     */
    private var authToken: String? = ""
    private var totalFare: String? = "0.0"
    /**
     * Selected row positions passed to the adapters. -1 means no row is selected, and the handlers
     * reset them to -1 to clear a selection.
     */
    private var lastSelectedPositionPaymentMethod = -1
    private var lastPositionOfferType = -1
    private var offerLastSelectedPosition = -1
    private var lastSelectedPositionOffers = -1
    /**
     * Every seat built for a booking request is marked primary with this value.
     */
    private val isPrimary = true
    private val idCardType: String? = ""
    private val idCardNumber: String? = ""
    /**
     * Outcome text of the last booking reply: "Failed" when the reply carried a message, the reply
     * JSON on confirmation, or the gateway page body. The payGayUrl branch of success opens the
     * gateway only when the text is neither "Failed" nor passenger details.
     */
    private var htmlBody: String = ""
    /**
     * PNR of the current booking, set from a booking reply or from the gateway message. It is
     * passed to the gateway screen, the Razorpay result calls and BookingDetailsActivity.
     */
    private var pnrNumber: String = ""
    private var phoneNumber: String? = ""
    /**
     * Previous PNR entered by the user. When non-empty it goes into the fare breakup and both
     * booking requests; the offer type handlers reset it to empty.
     */
    private var previousPnrNumber: String = ""
    /**
     * Seat numbers joined by commas, read from preferences and sent with the previous PNR check.
     */
    private var seatsWithComma: String? = ""

    /**
     * Fixed coupon type and platform flag, sent unchanged with the deals call.
     */
    private val couponType: String = "2"
    private val isAndroid: String = "true"
    /**
     * Applied offer coupon, promotion coupon and the promotion coupon's ID proof. Empty text means
     * none, and the booking builders attach each one only when it is non-empty.
     */
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    /**
     * Name of the offer type row last opened. The APPLY_OFFER and REMOVE_OFFER branches compare it
     * with the row names to choose their action.
     */
    private var selectedOfferType: String? = ""
    /**
     * Cash coupon code and the email typed for it; with
     * AppData.allowCashCouponValidationWithPhoneNumber on, the email field may hold a phone number
     * instead. Both are read from the fields on each Validate press.
     */
    private var couponCode: String = ""
    private var otp: String? = ""
    /**
     * Key returned by a coupon validation that needs an OTP; validateCouponOtpApi sends it back
     * with the OTP.
     */
    private var key: String? = ""
    private var email: String = ""
    private var responseFormat: String? = "json"
    /**
     * Privilege card number sent with the fare breakup. A failed fare breakup resets it to empty,
     * and bookETicketApi adds card details only when it is non-empty.
     */
    private var privilegeCardNumber: String = ""
    /**
     * Becomes "true" only when the deals reply has an eTicketDiscount dealType, as computed by
     * getUseETicket. Opening any offer type sets it to "false".
     */
    private var useEDiscount: String? = "false"
    private var offerCouponList: List<OfferCoupon> = ArrayList()
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private var smartMilesList: List<SmartMile> = ArrayList()
    /**
     * Return date from preferences. A trip is handled as a round trip only when
     * AppData.isRoundTrip is set and this is non-empty, and that pair is checked throughout.
     */
    private var returnDate = ""
    private var journeyDate = ""
    private var journeyDateReturn = ""
    /**
     * Flags copied from the chosen coupon. isRoundTripForOffer limits the coupon to round trips,
     * and isAllTrip lets such a coupon be used one way as well. excludeWallet raises the
     * CouponNotApplicable alert when a wallet or phone method is chosen while the promotion
     * section is visible.
     */
    private var isRoundTripForOffer: String? = "false"
    private var isAllTrip: String? = "false"
    private var excludeWallet: String? = "false"
    /**
     * Smart miles discount text from the last successful fare breakup, sent as discountAmount when
     * isSmartMiles is "true".
     */
    private var smartMilesDiscount: String? = ""
    /**
     * Set from AppData.isBimaEnabled. When "true", phone booking is not offered,
     * checkBimaEnableCase hides the method list and bookETicketApi sends the promotional wallet
     * flag as "false".
     */
    private var isBima: String? = "false"
    private var taxStatus: String? = ""
    /**
     * Holds "origin - destination" built from the JSON text of the reply, so quotes may remain;
     * onOkButtonClick strips them.
     */
    private var boardingDestination: String = ""
    /**
     * Ticket parsed from a confirmed booking reply and passed to BookingDetailsActivity.
     */
    private var ticketDetailsModel = TicketDetailsModel()

    private var seatNumber: String? = null

    /**
     * Deals reply. getUseETicket reads its eTicketDiscount to recompute useEDiscount.
     */
    private var dealForReservation = DealForReservation()
    /**
     * Names the dialog last opened through dialog or a DialogUtils alert. okClick and cancelClick
     * compare it with string resources to choose their action.
     */
    private var dialogType: String? = ""

    /**
     * Cancel-protect opt-in, true by default and changed by cancelProtectLayout and the checkbox.
     * It is sent to the fare breakup and booking calls, and adds a fare row when true.
     */
    private var isCancelProtect: Boolean = true
    /**
     * Cash coupons sent with the fare breakup and round-trip requests. It is cleared when a fare
     * breakup fails or the coupon box is unchecked.
     */
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    /**
     * Source and destination names from the intent, used where the schedule has no origin or
     * destination.
     */
    private var source: String = ""
    private var destination: String = ""

    /**
     * Gateway charge entries from getPgCharges. paymentApi checks their names to choose between
     * building a form page and calling the gateway url.
     */
    private var payCharges: List<PayGayType> = arrayListOf()
    private var phoneBookHintList: MutableList<PhoneBookHint> = ArrayList()
    /**
     * Order id from the Razorpay booking reply, sent back by onPaymentError.
     */
    private var orderId: String = ""
    /**
     * Virtual bank options from getRbVirtualBanks1; the first entry supplies the default v_bank
     * and imgUrl.
     */
    private var virtualBanksList: MutableList<rb_virtual_banks> = getRbVirtualBanks1()
    /**
     * Image url of the chosen virtual bank, copied into the voucher data.
     */
    private var imgUrl: String? = ""
    private var serviceDetailsUrl: String? = ""
    /**
     * Page HTML and hidden inputs assembled by paymentApi, plus the PNR it reads from the reply's
     * pnr_number.
     */
    private var paymentpagehtml: String? = ""
    private var paymentinnerpagehtml: String? = ""
    private var ppnnr: String? = ""

    // Builds the fare breakup request from the activity's current booking fields and sends it
    // through ApiRepo.
    private fun fareBreakupApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val fareBreakupRequest = FareBreakupRequest()
        val seatNumbers: MutableList<String> = ArrayList()
        // The loop covers every index, because size - 1 + 1 equals size: three seats give indices
        // 0, 1 and 2. Each seat must carry a seat number, since !! throws on null.
        if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty()) {
            for (i in 0 until (seatDetails.seats?.size?.minus(1) ?: 0) + 1) {
                    seatNumbers.add(seatDetails.seats!![i].seatNumber!!)
            }
        }
        fareBreakupRequest.seatNumbers = seatNumbers
        if (seats.isNotEmpty())
            // seats only ever holds a size written by init, e.g. "2", so the parse receives
            // digits. When seats is empty, noOfSeats keeps its default.
            fareBreakupRequest.noOfSeats = Integer.valueOf(seats)
        val returnSeatsSeatNumbers: MutableList<String> = ArrayList()
        // Return seat numbers are sent only on a round trip with a return date; otherwise the list
        // goes out empty.
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && seatDetails.seatsReturn != null) {
            if (seatDetails.seatsReturn!!.isNotEmpty()) {
                for (i in 0 until seatDetails.seatsReturn?.size!!.minus(1) + 1) {
                        returnSeatsSeatNumbers.add(seatDetails.seatsReturn!![i].seatNumber!!)
                }
            }

        }
        fareBreakupRequest.returnSeatNumbers = returnSeatsSeatNumbers
        fareBreakupRequest.passengerTitles = PassengerTitles()
        // Previous PNR details are always attached, holding empty values when no PNR was applied.
        val previousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber
        fareBreakupRequest.previousPnrDetails = previousPnrDetails
        fareBreakupRequest.boardingAt = boardingAt
        fareBreakupRequest.dropOff = dropOff
        // On one-way trips the return boarding and drop ids go out as empty text, so no stale
        // value from an earlier round trip is sent.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            fareBreakupRequest.returnBoardingAt = boardingAtReturn
        } else {
            fareBreakupRequest.returnBoardingAt = ""
        }
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            fareBreakupRequest.returnDropoff = dropOffReturn
        } else {
            fareBreakupRequest.returnDropoff = ""
        }

        fareBreakupRequest.offerCoupon = offerCoupon
        // The promo coupon object is always attached; its code and ID proof are filled only when a
        // promotion coupon is applied.
        val promoCoupon = PromoCoupon()
        if (this.promoCoupon.isNotEmpty()) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = promoCouponUserID
        }

        val promotionList = ModelPreferencesManager.getPromotionBoolean("promotion coupon")

        if (promotionList!! && offerSelected) {
            fareBreakupRequest.promoCoupon = promoCoupon
        } else {
            fareBreakupRequest.promoCoupon = promoCoupon
        }

        fareBreakupRequest.useSmartMiles = isSmartMiles
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount
        fareBreakupRequest.couponDetails = couponDetails

        // A stored station id of the form "A:B" is cut to the part after the first colon, here
        // "B"; an id without a colon passes unchanged.
        var fromStationCode = ModelPreferencesManager.getString("pref source id copy")
        var toStationCode = ModelPreferencesManager.getString("pref destination id copy")

        if (fromStationCode!!.contains(":")) {
            fromStationCode = fromStationCode.split(":")[1]
        }

        if (toStationCode!!.contains(":")) {
            toStationCode = toStationCode.split(":")[1]
        }

        val call = apiInterface.fareBreakup(
            resId,
            fromStationCode,
            toStationCode,
            boardingAt,
            dropOff,
            seats,
            nativeAppType,
            isMobileApp,
            isRoundTrip,
            isBima,
            deviceId,
            returnResId,
            authToken!!,
            isWalletBooking,
            isEPhoneBooking,
            isCancelProtect,
            fareBreakupRequest
        )

        // The url is stored before the call starts, so success can recognise the reply. A later
        // fare breakup with other parameters replaces it.
        fareBreakupUrl = call.request().toString()

        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")

        // ApiRepo receives progress_bar and this activity as listener; the reply comes back
        // through success under fareBreakupUrl, or through error or failure.
        ApiRepo.callRetrofit(call, this, fareBreakupUrl!!, this, progress_bar, this)
    }

    /**
     * Applies the stored operator colors to the toolbar, headings, buttons and trip texts through
     * changeColorCode, which takes a color, the view, a numeric mode and a text color. Nothing
     * changes when no color response is stored. Any exception ends the method and shows the
     * something_went_wrong toast. The item_seat_number call has its own catch, so a failure there
     * does not stop the other views.
     */
    fun setColorTheme() {
        try {
            ModelPreferencesManager.getAppColorResponse()?.run {
                changeColorCode(
                    bookingBgColor,
                    payment_toolbar,
                    4,
                    textTitleColor
                )
                try {
                    changeColorCode(
                        iconsAndButtonsColor,
                        item_seat_number,
                        0,
                        textTitleColor
                    )
                }catch (e:Exception){
                    //ignored
                }
                changeColorCode(
                    iconsAndButtonsColor,
                    coupon_details,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    text_return_journey,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    offer_type,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    text_payment_options_details,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    text_payment_method,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    text_select_offer_coupon,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    text_privilege_card,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    offer_clear,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    text_select_offer_coupon1,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    text_previous_pnr,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    iconsAndButtonsColor,
                    btnContinue,
                    4,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    imgPrePnr,
                    7,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    btnCancel,
                    11,
                    textTitleColor
                )
                changeColorCode(
                    iconsAndButtonsColor,
                    btnValidateCoupon,
                    11,
                    textTitleColor
                )
                // btnValidateCard takes the two colors in reverse: textTitleColor as its first
                // color and iconsAndButtonsColor as its text color.
                changeColorCode(
                    textTitleColor,
                    btnValidateCard,
                    11,
                    iconsAndButtonsColor
                )
                changeColorCode(
                    viewBgColor,
                    main_layout_box,
                    4,
                    textFieldPlaceholderColor
                )

                changeColorCode(
                    bookingTxtColor,
                    toolbar_header_text_title,
                    0,
                    textTitleColor
                )

                changeColorCode(
                    bookingTxtColor,
                    text_source,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    text_dest,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvDeptTime,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvDuration,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvArrivalTime,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvDateTime,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvDateTime2,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvPayTitle,
                    0,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvViewDetails,
                    10,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    tvHideToolbar,
                    10,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    imgSrcDest,
                    1001,
                    textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    toolbar_image_left,
                    1001,
                    textTitleColor
                )
                // The parsed value is not kept. A placeholder color that Color.parseColor cannot
                // read throws here and reaches the outer catch.
                Color.parseColor(textFieldPlaceholderColor)
            }
        }catch (e:Exception){
            toast(this@PaymentDetailsActivity, getString(R.string.something_went_wrong))
        }

    }

    /**
     * Order matters here. The layout must be set before init touches views, and init must fill
     * schedules and authToken before dealsForReservationApi uses them. The deals reply then builds
     * the offers and requests the first fare breakup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)

        // Set before init builds the payment method adapter; the item click handlers set it to
        // false once the user picks a method.
        AppData.selectFirstOption = true
        init()
        setColorTheme()
        updateFirebase("paymentpage", "paymentPage", this)
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Reads the intent and preferences into fields, fills the trip, bus and passenger views, and
     * decides which payment sections show. When a return date exists, it also sets up the
     * return-trip views. getPrefData must run before the round-trip checks, the mobile number
     * field and the authToken checks, because it fills returnDate, phoneNumber and authToken.
     */
    private fun init() {
        firebaseLogEvent(this, "payment_details", "payment_details", "payment details page")
        // The checkout listener is registered here, before any gateway can open, so that
        // wlCheckoutPaymentResponse and wlCheckoutPaymentError reach this activity.
        WLCheckoutActivity.Init.setPaymentResponseListener(this)
        WLCheckoutActivity.Init.preloadData(applicationContext)
        if (intent.hasExtra(getString(R.string.SOURCE))) source = intent.getStringExtra(getString(R.string.SOURCE))!!
        if (intent.hasExtra(getString(R.string.DESTINATION))) destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON))) {
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)
        }
        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            // The extra must be a SeatDetails with contacts set, since contacts!! throws
            // otherwise.
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            // The counts are kept as text and stay empty for an empty or absent list.
            if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty())
                seats = seatDetails.seats!!.size.toString()
            if (seatDetails.seatsReturn != null && seatDetails.seatsReturn!!.isNotEmpty())
                seatsReturn = seatDetails.seatsReturn!!.size.toString()
        }
        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null)
            gstId = intent.getStringExtra("gst_id")!!
        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null)
            gstName = intent.getStringExtra("gst_name")!!
        if (intent.hasExtra(getString(R.string.IS_WHATSAPP_ENABLED))) isWhatsappEnabled =
            intent.getBooleanExtra(getString(R.string.IS_WHATSAPP_ENABLED), false)

        /* set trip details */
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()
        // An exception here is only logged, leaving boardingAt or dropOff unchanged.
        try {
            if (boardingPoint.id != null) boardingAt =
                boardingPoint.id!!
            if (dropOffPoint.id != null) dropOff =
                dropOffPoint.id!!
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

        // With AppData.isAllowBpDpFare on, the stored boarding and dropping values replace the
        // stage ids read above.
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        isBima = AppData.isBimaEnabled.toString()

        // Runs while isEPhoneBooking still holds "false", so only AppData's cancel-protect
        // settings decide the initial state.
        cancelProtectLayout()

        getPrefData()
        // The banner is loaded with Glide only for a non-empty url; otherwise it is hidden.
        val bannerUrl = getPaymentPageBannerURL()
        if (!bannerUrl.isNullOrEmpty()) {
            paymentPageBanner.visible()
            Glide.with(this@PaymentDetailsActivity)
                .load(bannerUrl)
                .into(paymentPageBanner)
        } else {
            paymentPageBanner.gone()
        }
        // Schedule names take priority; the intent names fill in only when the schedule has none.
        text_dest.text = schedules.destination ?: destination
        text_source.text = schedules.origin ?: source
        if (AppData.isRoundTrip && returnDate.isNotEmpty()
        ) {
            tvDeptTime_r.text =
                ModelPreferencesManager.getString("pref departure time return")
            tvArrivalTime_r.text =
                ModelPreferencesManager.getString("pref arrival time return")
        }
        tvDeptTime.text =
            ModelPreferencesManager.getString("pref departure time")
        tvArrivalTime.text =
            ModelPreferencesManager.getString("pref arrival time")
        bus_name.text = schedules.number
        bus_type.text = schedules.busType
        boarding.text = boardingPoint.name
        dropping.text = dropOffPoint.name

        etMobileNumber.setText(phoneNumber)

        if (AppData.allowCashCouponValidationWithPhoneNumber) textInputEmail.hint = getString(R.string.emailOrPhoneNumber)
        try {
            // Both dates must be non-empty. Each date is reformatted only when getServerDateFormat
            // recognises its format; otherwise the empty string resource is shown.
            if (AppData.bpDate != "" && AppData.dpDate != "") {
                val serverDateFormat = AppData.bpDate.getServerDateFormat()
                val boardingDate =
                    serverDateFormat?.let { AppData.bpDate.inputFormatToEDMMMY(it) }
                val serverDateFormat1 = AppData.dpDate.getServerDateFormat()
                val droppingDate =
                serverDateFormat1?.let { AppData.dpDate.inputFormatToEDMMMY(it) }
                tvDateTime.text = boardingDate ?: getString(R.string.empty)
                tvDateTime2.text = droppingDate ?: getString(R.string.empty)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tvDuration.text = schedules.duration

        clickListener()
        // setPaymentAdapter fills paymentOptionList and the default gateway, which the last check
        // in init reads.
        setPaymentAdapter()

        setPassengerAdapter()
        setPassengerData(layout_passenger_name_view, passengerList)

        // The checkbox listeners are attached in code, so toggling either box runs its handler
        // below.
        chkCoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            onCashCouponCheckedChanged(buttonView, isChecked)
        }
        chkPnr.setOnCheckedChangeListener { buttonView, isChecked ->
            onPnrCheckedChanged(buttonView, isChecked)
        }

        // The two checks that follow run one after the other, and the second decides whether the
        // method list ends up visible: only with a token and AppData.isWalletBooking. For example,
        // for a logged-in user with wallet booking off, the first check builds and shows the list
        // and the second hides it again.
        if (authToken!!.isEmpty()) {
            layout_coupon.visible()
            layout_payment_method.gone()
            layout_payment_option.visible()
        } else {
            layout_payment_method.visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking) {
            layout_payment_method.visible()
            setPaymentMethodAdapter()
        } else {
            layout_payment_method.gone()
            layout_payment_option.visible()
        }

        // Round-trip setup: sets isRoundTrip to "true", fills the return views from
        // getScheduleReturn and the return stages, and builds the return passenger list.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()
        ) {
            layout_returnJ.visibility = View.VISIBLE
            layout_busDetailsReturn.visibility = View.VISIBLE
            layout_passengerReturn.visibility = View.VISIBLE
            isRoundTrip = "true"
            layout_trip_details_return.visible()

            schedulesReturn = getScheduleReturn()
            text_source_r.text = schedulesReturn.origin
            text_dest_r.text = schedulesReturn.destination
            tvArrivalTime_r.text = schedulesReturn.arrTime
            tvDeptTime_r.text = schedulesReturn.depTime
            tvDuration_r.text = schedulesReturn.duration

            try {
                if (AppData.bpDateR != "" && AppData.dpDateR != "") {
                    val serverDateFormat = AppData.bpDateR.getServerDateFormat()
                    val boardingDate =
                        serverDateFormat?.let { AppData.bpDateR.inputFormatToEDMMMY(it) }
                    val serverDateFormat1 = AppData.dpDateR.getServerDateFormat()
                    val droppingDate =
                        serverDateFormat1?.let { AppData.dpDateR.inputFormatToEDMMMY(it) }
                    tvDateTime_r.text = boardingDate ?: getString(R.string.empty)
                    tvDateTime2_r.text = droppingDate ?: getString(R.string.empty)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvSourceDestReturn.text =
                (schedulesReturn.origin ?: destination) + " - " + (schedulesReturn.destination
                    ?: source)
            tvDeptTimeReturn.text = schedulesReturn.depTime
            tvArrivalTimeReturn.text = schedulesReturn.arrTime
            tvDateTimeReturn.text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // Both return stage ids must be present, since !! throws otherwise.
            boardingAtReturn = boardingPointReturn.id!!
            dropOffReturn = dropOffPointReturn.id!!
            bus_name_return.text = schedulesReturn.number
            bus_type_return.text = schedulesReturn.busType
            boarding_return.text = boardingPointReturn.name
            dropping_return.text = dropOffPointReturn.name
            setPassengerAdapterReturn()
            setPassengerData(layout_passenger_name_view_return, passengerListReturn)
            Log.d(TAG, "returnResId " + returnResId + " boardingAtReturn " + boardingAtReturn)
        } else {
            isRoundTrip = "false"
            layout_trip_details_return.gone()
        }
        payCharges = getPgCharges()

        if (ModelPreferencesManager.virtualPayment == true) layout_virtual_payment_option.visible()

        // The first virtual bank's image is the default for the voucher.
        if (virtualBanksList.size > 0) {
            imgUrl = "${virtualBanksList[0].imageUrl}"
        }
        // The gateway section is hidden when the payment types include the pass entry checked here
        // and at most one gateway is listed.
        if (AppData.payment_types?.contains("Rb Pass") == true && paymentOptionList.size <= 1) {
            layout_payment_option.gone()
        }

    }

    // Cash coupon checkbox: unchecking drops all applied coupons and reloads the fare breakup
    private fun onCashCouponCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
        else {
            // Both lists are cleared together, which keeps the applied coupon list and
            // couponDetails in step.
            appliedCouponList.clear()
            couponDetails.clear()
            findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
            findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
            if (this.isNetworkAvailable())
                fareBreakupApi()
            else
                noNetworkToast()
        }
    }

    // PNR checkbox: toggles the PNR entry and applied PNR sections
    private fun onPnrCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            findViewById<LinearLayout>(R.id.layout_chk_pnr).visible()
        else {
            findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
        }
    }

    /**
     * Shows one inflated row per passenger with name and seat number, colored with the stored icon
     * color when one exists. Existing rows are removed first, so calling it again does not
     * duplicate them. An empty list leaves the layout empty.
     */
    fun setPassengerData(layout_passenger: LinearLayout, pArray: List<Seats>) {
        layout_passenger.removeAllViews()
        if (pArray.isNotEmpty()) {
            for (i in 0 until pArray.size) {
                val view = layoutInflater.inflate(R.layout.item_passenger_name_view, null)
                val itemPassengerName = view.findViewById<TextView>(R.id.item_passenger_name)
                val itemSeatNumber = view.findViewById<TextView>(R.id.item_seat_number)
                ModelPreferencesManager.getAppColorResponse()?.let {
                    changeColorCode(it.iconsAndButtonsColor, itemSeatNumber, 0, it.textTitleColor)
                }
                itemPassengerName.text = pArray[i].name
                itemSeatNumber.text = pArray[i].seatNumber
                layout_passenger.addView(view)
            }
        }
    }

    /**
     * With bima on, the method list is hidden and only the gateway options stay. Otherwise the
     * method list is shown and rebuilt.
     */
    private fun checkBimaEnableCase() {
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()

        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    /**
     * Copies login and trip values from preferences into fields, each only when its preference is
     * present, so the defaults stay otherwise. An exception stops the copying at that point and
     * shows a toast, leaving the remaining fields at their defaults. For example, a stored login
     * whose customer has no mobile number throws at the first step.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null)
                phoneNumber =
                    ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber!!.toString()
            if (ModelPreferencesManager.getString("pref source id") != null)
                originId = ModelPreferencesManager.getString("pref source id")!!
            if (ModelPreferencesManager.getString("pref dest id") != null)
                destinationId = ModelPreferencesManager.getString("pref dest id")!!
            if (ModelPreferencesManager.getString("pref reservation id") != null)
                resId = ModelPreferencesManager.getString("pref reservation id")!!
            if (ModelPreferencesManager.getString("pref reservation id return") != null)
                returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
            if (ModelPreferencesManager.getString("pref journey date day") != null)
                // Journey dates are reformatted with getDateEDMY; a null result throws through !!
                // and lands in the catch.
                journeyDate = getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            if (ModelPreferencesManager.getString("pref journey date day return") != null &&
                ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()
            )
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
            if (ModelPreferencesManager.getLoginResponse() != null)
                authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken
            if (ModelPreferencesManager.getString("pref total fare") != null)
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
            if (ModelPreferencesManager.getString("pref seats with comma") != null)
                seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
            if (ModelPreferencesManager.getString("pref return date") != null)
                returnDate = ModelPreferencesManager.getString("pref return date")!!

            //text inclusive of all taxes
            findViewById<TextView>(R.id.text_inclusive_tax).text =
                getString(R.string.inclusiveTaxes)


            Log.d(TAG,
                "originId $originId destinationId $destinationId resId $resId boardingAt $boardingAt dropOff $dropOff")
        } catch (e: Exception) {
            this.toast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Every view here uses this activity as its listener; onClick(View?) tells the taps apart by
     * view id.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
    }

    /**
     * Builds the offer type list from AppData.getOfferDropDown, without the header, corporate and
     * Promo Coupons rows. It removes Promotion Coupons when there are no promotion coupons, and
     * otherwise filters promoCouponList down to the coupons usable on this trip. Any exception,
     * such as an unparseable coupon date, is logged and leaves the adapter unbuilt.
     */
    private fun setOffersAdapter() {
        try {
            offerTypeList = ArrayList()
            val offerDropDown: MutableList<OffersDropdown> = AppData.getOfferDropDown()
            if (offerDropDown.isNotEmpty()) {
                for (list in 0..offerDropDown.size - 2) {
                    if (offerDropDown[list].name.equals(
                            "Select Offer Type",
                            ignoreCase = true
                        )
                    ) {
                        offerDropDown.removeAt(list)
                    }
                }

                for (list in 0..offerDropDown.size - 2) {
                    if (offerDropDown[list].name.equals("Corporate Discount", ignoreCase = true)) {
                        offerDropDown.removeAt(list)
                    }
                }

                // Walking backwards keeps the indices of rows not yet visited valid after a
                // removal.
                for (list in offerDropDown.indices.reversed()) {
                    if (offerDropDown[list].name.equals("Promo Coupons", ignoreCase = true)) {
                        offerDropDown.removeAt(list)
                    }
                }

                offerTypeList = offerDropDown


                // With no promotion coupons, the Promotion Coupons row is removed from the offer
                // types.
                if (promoCouponList.isEmpty()) {
                    for (list in offerTypeList.indices.reversed()) {
                        if (offerTypeList[list].name.equals("Promotion Coupons", ignoreCase = true)) {
                            offerTypeList.removeAt(list)
                        }
                    }
                } else {
                    val _promoCouponList: MutableList<PromotionCoupon> = ArrayList()

                    // Travel date from preferences, compared as text with the skip dates and
                    // parsed as yyyy-MM-dd further down.
                    var travelDate = ""
                    travelDate = if (ModelPreferencesManager.getString(
                            "pref journey date"
                        ) != null
                    )
                        ModelPreferencesManager.getString("pref journey date")!!
                    else ""

                    // A coupon is kept only if the travel date is not skipped, the service is one of
                    // its routes, the date lies in its range and it applies to the mobile app.
                    for (list in promoCouponList.indices) {
                        val skipDays: List<Any>? = promoCouponList[list]?.skipDates
                        val routes: List<String>? =
                            promoCouponList[list]?.routes?.split(",")
                        val startDate: String? = promoCouponList[list]?.startDate
                        val endDate: String? = promoCouponList[list]?.endDate
                        val dateType: String? = promoCouponList[list]?.dateType
                        val discountApplicableOn: String? =
                            promoCouponList[list]?.discountApplicableOn

                        Log.e(
                            TAG,
                            "flag====> skipDays $skipDays routesAllowed $routes startDate $startDate endDate $endDate travelDate $travelDate serviceId ${schedules.id}"
                        )

                        var travelDateMatch = ""
                        var serviceIdMatch = ""
                        var flag = 1
                        if (skipDays != null) {
                            for (i in skipDays) {
                                // Skip dates are compared as text, so only an exact text match
                                // with travelDate excludes the coupon.
                                if (i.toString().equals(travelDate)) {
                                    travelDateMatch = travelDate
                                }
                            }
                        }

                        if (travelDateMatch.isNotEmpty()) {
                            flag = 0
                        }

                        // On a round trip the coupon's routes must contain the return service id;
                        // otherwise they must contain the onward service id. Routes are split on
                        // commas without trimming, so "12, 34" yields " 34", which does not equal
                        // "34".
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (routes != null) {
                                for (i in routes) {
                                    if (i.equals("${schedulesReturn.id}")) {
                                        serviceIdMatch = schedulesReturn.id.toString()
                                    }
                                }
                            }

                            if (serviceIdMatch.isEmpty()) {
                                flag = 0
                            }
                        } else {
                            if (routes != null) {
                                for (i in routes) {
                                    if (i.equals(schedules.id?.toString())) {
                                        serviceIdMatch = schedules.id.toString()
                                    }
                                }
                            }

                            if (serviceIdMatch.isEmpty()) {
                                flag = 0
                            }
                        }

                        // Start and end dates are inclusive. A date equal to either is neither
                        // before the start nor after the end, so it passes.
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                        val sDate: Date = inputFormat.parse(startDate)
                        val eDate: Date = inputFormat.parse(endDate)

                        // A dateType containing "issue" checks today's date against the range; any
                        // other type checks the travel date.
                        if (dateType!!.contains("issue", ignoreCase = true)) {
                            val currentDate: Date = inputFormat.parse(
                                getDateYMD(
                                    getTodayDate()
                                )
                            )
                            if (currentDate.before(sDate) || currentDate.after(eDate)) {
                                flag = 0
                            }
                        } else {
                            val currentDate: Date = inputFormat.parse(travelDate)
                            if (currentDate.before(sDate) || currentDate.after(eDate)) {
                                flag = 0
                            }
                        }

                        // The coupon is kept only if its applicable-on text mentions the mobile
                        // app, in any letter case.
                        if (!discountApplicableOn!!.contains(
                                "mobile app",
                                ignoreCase = true
                            )
                        ) flag = 0

                        Log.e(TAG, "flag====> $flag")

                        if (flag == 1) {
                            _promoCouponList.add(promoCouponList[list])
                        }

                    }

                    // The filtered list replaces promoCouponList, so later adapters and position
                    // lookups see only the kept coupons.
                    promoCouponList.clear()
                    promoCouponList = _promoCouponList
                }

            }

            Log.d(TAG, "offerDropDown " + offerTypeList.size)
            // The offer section title is hidden when no offer type remains.
            if (offerTypeList.isEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()
            } else {
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
            }
            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            offerTypeAdapter = OfferTypeAdapter(
                this,
                this, offerTypeList,
                lastPositionOfferType
            )
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter

        } catch (ex: Exception) {
            Log.d(TAG, "exceptionMsg " + ex.message)
        }

    }

    /**
     * Binds the gateway list and the virtual bank list. The first gateway becomes payGayType and
     * the first bank becomes v_bank, so defaults exist before any row is tapped. payGayType is
     * null when no gateway is configured. Exceptions are only logged.
     */
    private fun setPaymentAdapter() {
        try {
            paymentOptionList = ArrayList()
            paymentOptionList = getPayGateWay()
            if (paymentOptionList.isNotEmpty()) {
                payGayType = paymentOptionList[0].payGayTypeId
            } else {
                payGayType = null
            }

            if (virtualBanksList.isNotEmpty()) {
                v_bank = "${virtualBanksList[0].id},${virtualBanksList[0].s_Id}"
            }

            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = layoutManager
            paymentOptionsAdapter = PaymentOptionsAdapter(
                this,
                this, paymentOptionList
            )
            findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionsAdapter

            virtualPaymentOptionsAdapter = VirtualPaymentBankAdapter(
                this,
                this, virtualBanksList
            )

            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).adapter = virtualPaymentOptionsAdapter


        } catch (ex: Exception) {
            Log.d(TAG, "exceptionMsg " + ex.message)
        }

    }

    /**
     * Rebuilds the method list: Book Online always, Phone Booking when it is allowed and bima is
     * off, and Pay From Wallet when wallet booking is on. Both method flags are reset to "false",
     * the Book Online state, and the gateway options are shown.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = ArrayList()
        val payGayType1 = PayGayType()
        payGayType1.payGayTypeId = "1"
        payGayType1.payGayTypeName = "Book Online"
        paymentMethodList.add(payGayType1)
        if (AppData.isPhoneBookingAllowed && isBima == "false") {
            val payGayType2 = PayGayType()
            payGayType2.payGayTypeId = "2"
            payGayType2.payGayTypeName = "Phone Booking"
            paymentMethodList.add(payGayType2)
        }

        if (AppData.isWalletBooking) {
            val payGayType2 = PayGayType()
            payGayType2.payGayTypeId = "3"
            payGayType2.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(payGayType2)
        }

        isEPhoneBooking = "false"
        isWalletBooking = "false"

        findViewById<LinearLayout>(R.id.layout_payment_option).visible()

        // With neither phone nor wallet booking enabled, the list is hidden and payMethodId is
        // left unchanged; Continue then goes by payGayType alone. Otherwise the first row, id "1",
        // becomes payMethodId.
        if(!AppData.isPhoneBookingAllowed && !AppData.isWalletBooking){
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
        }
        else{
            AppData.selectFirstOption = true
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList, lastSelectedPositionPaymentMethod
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if(paymentMethodList.size>0){
                payMethodId = paymentMethodList[0].payGayTypeId
            }
        }
    }

    private fun setPassengerAdapter() {
        // With null or empty seats, passengerList keeps its previous value, and the adapter is
        // still built with it.
        if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
            Log.d("Fares", seatDetails!!.seats!![0].fare.toString())
            passengerList = seatDetails!!.seats!!
        }
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvPassengers).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(
                this,
                this,
                passengerList
            )
        findViewById<RecyclerView>(R.id.rvPassengers).adapter = passengerDetailsAdapter
    }

    private fun setPassengerAdapterReturn() {
        // Same as setPassengerAdapter for the return seats, bound to rvPassengersReturn;
        // afterwards passengerDetailsAdapter refers to the return adapter.
        if (seatDetails!!.seatsReturn !=null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
            passengerListReturn = seatDetails!!.seatsReturn!!
        }
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvPassengersReturn).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(
                this,
                this,
                passengerListReturn
            )
        findViewById<RecyclerView>(R.id.rvPassengersReturn).adapter = passengerDetailsAdapter
    }
    /**
     * Binds a new adapter over fareBreakupList; any exception, such as the list not yet assigned,
     * is only logged.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvFareBreakup).layoutManager = layoutManager
            fareBreakupAdapter =
                FareBreakupAdapter(
                    this,
                    this,
                    fareBreakupList
                )
            findViewById<RecyclerView>(R.id.rvFareBreakup).adapter = fareBreakupAdapter
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }


    /**
     * For the Offer Coupons type it uses the newer coupon list inside offerCouponsNew and clears
     * the applied code shown there. For any other type, such as smart miles, it hides that block
     * and binds the older list with offerType. lastSelectedPositionOffers marks the selected row.
     */
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {
        if(selectedOfferType == "Offer Coupons") {
            findViewById<View>(R.id.offerCouponsNew).visible()
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
            findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = OfferCouponAdapterNew(
                this,
                this,
                offerCoupon,
                lastSelectedPositionOffers
            )
        }
        else{
            findViewById<View>(R.id.offerCouponsNew).gone()
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvOfferCoupons).layoutManager = layoutManager
            offerCouponAdapter = OfferCouponAdapter(
                this@PaymentDetailsActivity,
                offerType,
                this@PaymentDetailsActivity,
                offerCoupon,
                lastSelectedPositionOffers
            )
            findViewById<RecyclerView>(R.id.rvOfferCoupons).adapter = offerCouponAdapter
        }
    }
    /**
     * Shows the promotion coupon block, clears the applied code shown in it, hides the older list
     * and binds the coupons with offerLastSelectedPosition as the selected row.
     */
    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>) {
        findViewById<View>(R.id.promotionalCouponsNew).visible()
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
        findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter =  PromotionalCouponAdapterNew(
                this,
                this,
                promoCoupons,
                offerLastSelectedPosition
            )
    }

    /**
     * Binds a new adapter over appliedCouponList each time a coupon is accepted; the success
     * branches then append the coupon and call notifyData.
     */
    private fun setAppliedCouponAdapter() {
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager

        appliedCouponAdapter = AppliedCouponAdapter(
            this@PaymentDetailsActivity,
            this@PaymentDetailsActivity,
            appliedCouponList
        )
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    /**
     * Requests the wallet balance. The customerBalanceUrl branch of success shows it in a bottom
     * sheet and then refreshes the fare breakup.
     */
    private  fun getCustomerBalance()
    {
        val service = APIClient.getClient()!!.create(ApiInterface::class.java)
        val customerBalanceCall: Call<Wallet>
        customerBalanceCall = service.getCustomerBalance(authToken!!)
        customerBalanceUrl = customerBalanceCall.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl $customerBalanceUrl")
        ApiRepo.callRetrofit(customerBalanceCall,this,customerBalanceUrl!!,this@PaymentDetailsActivity,findViewById(R.id.progress_bar),this)
    }

    /**
     * Handles row clicks from the adapters, which pass their TAG or a string resource as the view
     * tag. Each branch updates the booking fields and usually requests a new fare breakup, whose
     * reply refreshes the totals. Any exception, such as a position outside a list, is logged and
     * ignored.
     */
    override fun onClick(view: View, position: Int) {
        try {
            when (view.tag) {

                PaymentOptionsAdapter.TAG -> {
                    couponDetails.clear()
                    // A new gateway only replaces payGayType; no fare breakup is requested here.
                    payGayType = paymentOptionList[position].payGayTypeId
                }
                VirtualPaymentBankAdapter.TAG -> {
                    couponDetails.clear()
                    // Stored as "id,s_Id", the form both booking calls send.
                    v_bank = virtualBanksList[position].id.toString() + "," + virtualBanksList[position].s_Id.toString()
                    imgUrl = virtualBanksList[position].imageUrl.toString()
                }

                // Picking a method sets the three method flags and the gateway.
                // cancelProtectLayout then runs before the fare breakup, so a phone booking
                // request already goes out with isCancelProtect false.
                PaymentMethodAdapter.TAG -> {
                    AppData.setSelectFirstOption(false)
                    payMethodId = paymentMethodList[position].payGayTypeId
                    when (payMethodId) {

                        "1" -> {
                            isAlreadyPopShowing = false
                            isEPhoneBooking = "false"
                            isWalletBooking = "false"
                            isWalletPromotional = "false"
                            // Book Online restores the first gateway as the default, or null when
                            // none exists.
                            payGayType = if (paymentOptionList.isNotEmpty()) {
                                paymentOptionList[0].payGayTypeId
                            } else {
                                null
                            }
                            // isFinishing keeps the Book Online notice from opening after the
                            // activity has started to close.
                            if (!isFinishing)
                                alertDialog = DialogUtils.showOkDialog(
                                    this@PaymentDetailsActivity,
                                    "",
                                    getString(R.string.BookOnline),
                                    true,
                                    "OK",
                                    this@PaymentDetailsActivity
                                )
                            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
                        }

                        "2" -> {
                            // When the applied promotion coupon excludes wallets and the promotion
                            // section is visible, an alert says the coupon does not apply. Its
                            // cancel button goes through the EXCLUDE_WALLET branch of cancelClick,
                            // which falls back to Book Online.
                            if (excludeWallet.equals("true")) {
                                if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).isVisible) {
                                    dialogType = getString(R.string.EXCLUDE_WALLET)
                                    alertDialog = DialogUtils.alertFunction(
                                        this@PaymentDetailsActivity,
                                        "Booking Failed",
                                        getString(R.string.CouponNotApplicable),
                                        "OK",
                                        "CANCEL",
                                        this@PaymentDetailsActivity
                                    )
                                }
                            }
                            findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                            isEPhoneBooking = "true"
                            isWalletBooking = "true"
                            isWalletPromotional = "false"
                            // While the method list is shown, Continue does not check the gateway
                            // for this method; the booking builders later put the first gateway id
                            // here.
                            payGayType = ""
                            isAlreadyPopShowing = true
                            isFareBreakupFail = false
                        }
                        else -> {
                            if (excludeWallet.equals("true")) {
                                if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).isVisible) {
                                    dialogType = getString(R.string.EXCLUDE_WALLET)
                                    alertDialog = DialogUtils.alertFunction(
                                        this@PaymentDetailsActivity,
                                        "Booking Failed",
                                        getString(R.string.CouponNotApplicable),
                                        "OK",
                                        "CANCEL",
                                        this@PaymentDetailsActivity
                                    )
                                }
                            }

                            findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                            isEPhoneBooking = "false"
                            isWalletBooking = "true"
                            isWalletPromotional = "true"
                            payGayType = ""
                            isAlreadyPopShowing = true
                            isFareBreakupFail = false
                            Log.d(TAG, " layout_promotion_coupon ${findViewById<LinearLayout>(R.id.layout_promotion_coupon).isVisible}")
                        }
                    }
                    if (isNetworkAvailable(this)) {
                        cancelProtectLayout()
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

                // Wallet chosen through the promotional info row: the same flags as Pay From
                // Wallet, but with gateway "3". The balance is fetched first, and the fare breakup
                // follows once the balance reply is shown.
                getString(R.string.PROMOTIONAL_INFO) -> {
                    AppData.setSelectFirstOption(false)
                    if (excludeWallet.equals("true")) {
                        if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).isVisible) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this@PaymentDetailsActivity,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this@PaymentDetailsActivity
                            )
                        }
                    }
                    findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                    isEPhoneBooking = "false"
                    isWalletBooking = "true"
                    isWalletPromotional = "true"
                    payGayType = "3"
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                    if (isNetworkAvailable(this)) {
                        cancelProtectLayout()
                        getCustomerBalance()
                    } else {
                        noNetworkToast(this)
                    }

                }

                // Phone booking chosen through its info row. It sets the phone booking flags and
                // shows a bottom sheet with four hint cards, tinted with the stored icon color
                // when one exists. It then refreshes the fare breakup.
                getString(R.string.PHONEBOOKING_INFO) -> {
                    AppData.setSelectFirstOption(false)
                    if (excludeWallet.equals("true")) {
                        if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).isVisible) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this@PaymentDetailsActivity,
                                "Booking Failed",
                                getString(R.string.CouponNotApplicable),
                                "OK",
                                "CANCEL",
                                this@PaymentDetailsActivity
                            )
                        }
                    }
                    findViewById<LinearLayout>(R.id.layout_payment_option).gone()
                    isEPhoneBooking = "true"
                    isWalletBooking = "true"
                    isWalletPromotional = "false"
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false

                    val view = layoutInflater.inflate(
                        R.layout.dialog_phonebooking,
                        null
                    )
                    val dialog = BottomSheetDialog(this)
                    dialog.setContentView(view)

                    val tvClose = view.findViewById<TextView>(R.id.tvClosePhone)

                    tvClose.setOnClickListener {
                        dialog.dismiss()
                    }

                    val colorStruct: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()

                    // Hint cards shown in the phone booking bottom sheet
                    phoneBookHintList = mutableListOf<PhoneBookHint>()

                    val phoneHint = PhoneBookHint()
                    phoneHint.pbhBanner = R.drawable.ic_phone_confirm
                    phoneHint.pbhText = getString(R.string.phoneBookA)
                    colorStruct?.iconsAndButtonsColor?.let { phoneHint.pbhColor = it }

                    phoneBookHintList.add(phoneHint)

                    val phoneHint1 = PhoneBookHint()
                    phoneHint1.pbhBanner = R.drawable.ic_sms
                    phoneHint1.pbhText = getString(R.string.phoneBookB)
                    colorStruct?.iconsAndButtonsColor?.let { phoneHint1.pbhColor = it }
                    phoneBookHintList.add(phoneHint1)

                    val phoneHint2 = PhoneBookHint()
                    phoneHint2.pbhBanner = R.drawable.ic_confirmation
                    phoneHint2.pbhText = getString(R.string.phoneBookC)
                    colorStruct?.iconsAndButtonsColor?.let { phoneHint2.pbhColor = it }
                    phoneBookHintList.add(phoneHint2)

                    val phoneHint3 = PhoneBookHint()
                    phoneHint3.pbhBanner = R.drawable.ic_auto_cancel
                    phoneHint3.pbhText = getString(R.string.phoneBookD)
                    colorStruct?.iconsAndButtonsColor?.let { phoneHint3.pbhColor = it }
                    phoneBookHintList.add(phoneHint3)

                    layoutManagerPhoneBooking = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
                    view.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager = layoutManagerPhoneBooking

                    phoneBookingHintAdapter = PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
                    view.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter = phoneBookingHintAdapter
                    dialog.show()
                    colorStruct?.let { colorCode ->
                        changeColorCode(
                            colorCode.iconsAndButtonsColor,
                            tvClose,
                            10,
                            colorCode.textTitleColor
                        )
                    }
                    if (isNetworkAvailable(this)) {
                        cancelProtectLayout()
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

                // Opening an offer type clears the inputs of every other offer kind, so only one
                // kind is sent at a time, and shows the matching section. Type names are matched
                // by exact text.
                OfferTypeAdapter.TAG -> {

                    Log.d(TAG, "position=> ${offerTypeList[position].name.toString()}")

                    findViewById<TextView>(R.id.offer_clear).visible()
                    when (offerTypeList[position].name.toString()) {
                        "Have Privilege Card" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).visible()
                        }
                        "Quote your previous PNR" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).visible()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                        }

                        "Redeem Smart Miles points" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            Log.d(TAG,"smartMilesList ${smartMilesList.size}")

                            selectedOfferType = offerTypeList[position].name.toString()
                            if(smartMilesList.isNotEmpty()) {
                                // Smart miles entries are listed through the offer coupon adapter
                                val smartCouponDummyList = mutableListOf<OfferCoupon>()
                                for (smartMile in smartMilesList) {
                                    val model = OfferCoupon()
                                    // Each smart miles entry becomes one row whose description
                                    // holds its used points.
                                    model.description =
                                        smartMile.usedPoints.toString()
                                    smartCouponDummyList.add(model)
                                }
                                if (smartCouponDummyList.isNotEmpty()) {
                                    findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
                                    findViewById<TextView>(R.id.tvNoOffer).gone()
                                    setOfferCouponAdapter(
                                        smartCouponDummyList,
                                        offerTypeList[position].name.toString()
                                    )
                                } else {
                                    findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                                    findViewById<TextView>(R.id.tvNoOffer).visible()
                                    findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
                                }
                            }
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

                        }

                        "Offer Coupons" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            selectedOfferType = offerTypeList[position].name.toString()
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()

                            // With no offer coupons, the list is replaced by the "No Offer
                            // available" text.
                            if (offerCouponList.isNotEmpty()) {
                                findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
                                findViewById<TextView>(R.id.tvNoOffer).gone()

                                setOfferCouponAdapter(offerCouponList, offerTypeList[position].name.toString())
                            } else {
                                findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
                                findViewById<TextView>(R.id.tvNoOffer).visible()
                                findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
                            }
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

                        }

                        "Promo Coupons" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                        }

                        "Promotion Coupons" -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).visible()
                            selectedOfferType = offerTypeList[position].name.toString()

                            if (promoCouponList.isNotEmpty()) {
                                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                                setPromoCouponAdapter(promoCouponList)
                            } else {
                                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                            }
                        }
                        else -> {
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                            findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                            findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                        }
                    }
                }

                // Applying a row: position indexes the list of the selected offer type, so the
                // adapter must report positions from that same list.
                getString(R.string.APPLY_OFFER) -> {
                    when (selectedOfferType) {
                        "Offer Coupons" -> {
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).setText("")
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = offerCouponList[position].couponCode
                            offerCoupon = offerCouponList[position].couponCode.toString()
                            isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                            // On a round trip the coupon must be marked for round trips. Otherwise
                            // a toast explains this and the list is rebuilt with no selection; the
                            // fare breakup is requested in both cases.
                            if (AppData.isRoundTrip() && returnDate.isNotEmpty() ) {
                                if (isRoundTripForOffer == "true") {
                                    if (isNetworkAvailable(this)) {
                                        fareBreakupApi()
                                    } else {
                                        noNetworkToast(this)
                                    }
                                } else {
                                    toast(
                                        this,
                                        "This offer coupon is not applicable for round trip"
                                    )
                                    lastSelectedPositionOffers = -1
                                    if (offerCouponList.isNotEmpty())
                                        selectedOfferType?.let {
                                            setOfferCouponAdapter(offerCouponList, it)
                                        }
                                    if (isNetworkAvailable(this)) {
                                        fareBreakupApi()
                                    } else {
                                        noNetworkToast(this)
                                    }

                                }
                            } else {
                                // On a one-way trip, a round-trip coupon gets a toast and its
                                // selection is cleared; the fare breakup is requested either way.
                                try {
                                    if (isRoundTripForOffer == "true") {
                                        toast(
                                            this@PaymentDetailsActivity,
                                            "This offer coupon is not applicable for one way trip"
                                        )
                                        lastSelectedPositionOffers = -1
                                        Log.d(
                                            TAG,
                                            "offerTypeListSize ${offerTypeList.size} offerCouponList ${offerCouponList.size}"
                                        )
                                        if (offerCouponList.isNotEmpty())
                                            setOfferCouponAdapter(
                                                offerCouponList,
                                                offerCouponList[position].couponCode!!
                                            )
                                    }

                                    if (isNetworkAvailable(this)) {
                                        fareBreakupApi()
                                    } else {
                                        noNetworkToast(this)
                                    }
                                } catch (e: Exception) {
                                    Log.d(TAG, "exceptionMsg ${e.message}")
                                }
                            }
                        }

                        "Redeem Smart Miles points" -> {
                            // Smart miles are turned on by setting the flag and requesting a fare
                            // breakup; the reply's smartMilesDisc becomes smartMilesDiscount.
                            isSmartMiles = "true"
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    }

                    // Promotion coupons are handled after the when. The coupon's code, round-trip,
                    // all-trip and wallet flags are read from the chosen entry.
                    if(selectedOfferType == "Promotion Coupons")
                    {
                       try {
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).setText("")
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = promoCouponList[position].couponCode
                            Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                            promoCoupon = promoCouponList[position].couponCode.toString()
                            isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                            if (promoCouponList[position].excludeWallet != null)
                                excludeWallet = promoCouponList[position].excludeWallet.toString()
                            if (promoCouponList[position].isAllTrip != null)
                                isAllTrip = promoCouponList[position].isAllTrip!!.toString()
                            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                                if (isRoundTripForOffer == "true") {
                                    // When the promotion coupon preference is set, an ID proof is
                                    // asked for first through showpromoDialog, which sends the
                                    // fare breakup itself. Otherwise the coupon goes out at once
                                    // with offerSelected and isFareBreakupFail set, so a failed
                                    // reply shows the validation dialog.
                                    if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                        showpromoDialog()
                                    } else {
                                        offerSelected = true
                                        isFareBreakupFail = true
                                        if (isNetworkAvailable(this)) {
                                            fareBreakupApi()
                                        } else {
                                            noNetworkToast(this)
                                        }
                                    }
                                } else {
                                    toast(
                                        this,
                                        "This offer coupon is not applicable for round trip"
                                    )
                                    offerLastSelectedPosition = -1

                                    setPromoCouponAdapter(promoCouponList)

                                    if (isNetworkAvailable(this)) {
                                        fareBreakupApi()
                                    } else {
                                        noNetworkToast(this)
                                    }
                                }
                            } else {
                                Log.d(
                                    TAG, "isRoundTripForOffer " + isRoundTripForOffer + " isAllTrip "
                                            + isAllTrip + " coupon_id_proof_details " +
                                            ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                                )
                                // On one-way trips a round-trip coupon is allowed only when its
                                // isAllTrip is "true". For example, isRoundTripForOffer "true"
                                // with isAllTrip "false" gets a toast and the list is rebuilt with
                                // no selection.
                                if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                                    toast(
                                        this,
                                        "This offer coupon is not applicable for one way trip"
                                    )
                                    offerLastSelectedPosition = -1

                                    setPromoCouponAdapter(promoCouponList)
                                } else {
                                    if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                        showpromoDialog()
                                    } else {
                                        offerSelected = true
                                        isFareBreakupFail = true
                                        if (isNetworkAvailable(this)) {
                                            fareBreakupApi()
                                        } else {
                                            noNetworkToast(this)
                                        }
                                    }
                                }
                            }
                        }catch (e: Exception) {
                            Log.d(TAG, "exceptionMsg ${e.message}")
                        }
                    }

                }

                // Removing an offer clears its input, recomputes useEDiscount from the deals reply
                // and refreshes the fare breakup.
                getString(R.string.REMOVE_OFFER) -> {
                    when (selectedOfferType) {
                        "Offer Coupons" -> {
                            offerCoupon = ""
                            useEDiscount = getUseETicket()
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                        "Promotion Coupons" -> {
                            promoCoupon = ""
                            useEDiscount = getUseETicket()
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                            offerSelected = false
                        }
                        "Redeem Smart Miles points" -> {
                            isSmartMiles = "false"
                            useEDiscount = getUseETicket()
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    }
                }

                // Removes the tapped coupon from both lists at the same position. When the last
                // coupon goes, the coupon section resets. If the box was checked, unchecking it
                // runs onCashCouponCheckedChanged, which also requests a fare breakup.
                AppliedCouponAdapter.TAG -> {
                    if(appliedCouponList.isNotEmpty())
                    {
                        appliedCouponList.removeAt(position)
                        couponDetails.removeAt(position)
                        appliedCouponAdapter.notifyData(appliedCouponList)
                    }
                    if (appliedCouponList.size == 0) {
                        findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
                        findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
                        findViewById<LinearLayout>(R.id.btnRemoveCoupon).gone()
                        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
                        findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
                    }
                   if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

        } catch (e: Exception) {
            Log.d(TAG, "Error in onclick: ${e.message}")
            e.printStackTrace()
        }

    }

    /**
     * Handles taps on the views registered in clickListener, comparing view ids in turn.
     */
    override fun onClick(v: View?) {

        if (v?.id == R.id.toolbar_image_left) {
            onBackPressed()
        } else if (v?.id == R.id.btn_back) {
            onBackPressed()
        } else if (v?.id == R.id.img_offer_expand_more) {
            img_offer_expand_more.gone()
            img_offer_expand_less.visible()
            rvOffers.visible()
        } else if (v?.id == R.id.layout_offers) {
            img_offer_expand_more.gone()
            img_offer_expand_less.visible()
            rvOffers.visible()
        } else if (v?.id == R.id.img_offer_expand_less) {
            img_offer_expand_less.gone()
            img_offer_expand_more.visible()
            rvOffers.gone()
        } else if (v?.id == R.id.layout_show_details) {
            layout_main_container.gone()
            layout_payment_details1.visible()
        } else if (v?.id == R.id.layout_hide_details) {
            layout_main_container.visible()
            layout_payment_details1.gone()
        } else if (v?.id == R.id.tvTermsAndCondition) {
            val termsIntent = Intent(this, TermsAndConditionActivity::class.java)
            startActivity(termsIntent)
        } else if (v?.id == R.id.layout_payment_view_details) {
            // Switches between the summary and the passenger and fare breakup details, using
            // rvPassengers' visibility as the current state. The return traveller block is shown
            // only on a round trip.
            if (rvPassengers.visibility == View.VISIBLE) {
                tvViewDetails.visible()
                tvHideDetails.gone()
                rvPassengers.gone()
                layout_payment_details.visible()
                text_inclusive_tax.visible()
                rvFareBreakup.gone()
                layout_traveller_details_return.gone()
            } else {
                tvViewDetails.gone()
                tvHideDetails.visible()
                rvPassengers.visible()
                rvFareBreakup.visible()
                layout_payment_details.gone()
                text_inclusive_tax.gone()

                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    layout_traveller_details_return.visible()

                } else {
                    layout_traveller_details_return.gone()
                }
            }
        } else if (v?.id == R.id.btnPreviousPnr) {
            // The PNR must be non-empty and the mobile number at least AppData.phoneNumCount long.
            // With a count of 10, "98765" is rejected with the toast.
            if (etPnrNumber.text!!.isEmpty()) {
                toast(this, "Please enter the pnr number")
            } else if (etMobileNumber.text!!.isEmpty()
                || etMobileNumber.text.toString().length < AppData.phoneNumCount
            ) {
                toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
            } else {
                previousPnrNumber = etPnrNumber.text.toString()
                phoneNumber = etMobileNumber.text.toString()
                if (this.isNetworkAvailable()) {
                    previousPnrApi()
                } else {
                    noNetworkToast(this)
                }

            }
        }  else if (v?.id == R.id.btnValidateCoupon) {

            // The duplicate check stops at the first applied coupon with the same code, leaving
            // isAlreadyApplied true.
            couponCode = etCouponCode.text.toString()
            email = etEmail.text.toString().trim()

            isAlreadyApplied = false
            if (appliedCouponList.isNotEmpty()) {
                for (appliedCoupon in appliedCouponList) {
                    isAlreadyApplied = appliedCoupon.couponCode == couponCode
                    if (isAlreadyApplied) break
                }
            }

            // The checks run in order: empty code, empty email or phone, already applied, then
            // network. Only the first one that fails is reported.
            if (etCouponCode.text!!.isEmpty()) {
                toast(this, "Please enter coupon code")
            } else if (email.isNullOrEmpty()
            ) {
                if (AppData.allowCashCouponValidationWithPhoneNumber) {
                    toast(this, getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                } else {
                    toast(this, getString(R.string.pleaseEnterValidEmail))
                }
            } else if (isAlreadyApplied) {
                toast(this, "Coupon already applied")
            } else if (this.isNetworkAvailable()) {
                validateCouponApi()
            } else {
                noNetworkToast(this)
            }
        } else if (v?.id == R.id.btnCancel) {

            // Cancel clears the typed coupon, email and card number, hides the card section and
            // rebuilds the offer types with nothing selected.
            couponCode = ""
            email = ""
            etEmail.setText("")
            etCouponCode.setText("")
            etCardNumber.setText("")

            layout_privilege_card.gone()
            lastPositionOfferType = -1
            setOffersAdapter()


        } else if (v?.id == R.id.btnRemoveCoupon) {

            // Hiding the entry form brings back the add-more button.
            layout_cash_coupon.gone()
            layout_add_more_coupon.visible()
        }else if (v?.id == R.id.btnValidateCard) {

            if (etCardNumber.text!!.isEmpty()) {
                toast(this, "Please enter card number")
            } else {
                // The card number goes out with the next fare breakup. On failure,
                // fareBreakupResponse clears the number, and also the field while the card section
                // is open.
                privilegeCardNumber = etCardNumber.text.toString()

                if (this.isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        } else if (v?.id == R.id.btnValidatePromoCoupon) {
            if (etPromoCoupon.text!!.isEmpty()) {
                toast(this, "Please enter coupon code")
            } else {
                // A typed promotion code is sent with the next fare breakup without the round-trip
                // checks applied to list selections.
                promoCoupon = etPromoCoupon.text.toString()

                if (this.isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }else if (v?.id == R.id.imgRemovePnrDiscount) {
            // Removing the PNR discount clears both the PNR and the phone number, unticks the box
            // and refreshes the fare breakup.
            previousPnrNumber = ""
            phoneNumber = ""
            etPnrNumber.setText("")
            layout_chk_pnr.gone()
            layout_applied_pnr.gone()
            chkPnr.isChecked = false

            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast(this)
            }
        }
        else if (v?.id == R.id.layout_add_more_coupon) {
            layout_add_more_coupon.gone()
            btnRemoveCoupon.visible()
            layout_cash_coupon.visible()
        }
        else if (v?.id == R.id.offer_clear) {
            // Clear resets every offer input and section, rebuilds the offer list and refreshes
            // the fare breakup.
            promoCoupon = ""
            previousPnrNumber = ""
            offerCoupon = ""
            offerSelected = false
            isSmartMiles = "false"
            phoneNumber = ""
            useEDiscount = "false"
            layout_previous_pnr.gone()
            layout_offer_coupon.gone()
            layout_privilege_card.gone()
            layout_promotion_coupon.gone()
            offer_clear.gone()
            setOffersAdapter()

            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast(this)
            }


        }
        else if(v?.id == R.id.chkCancelProtect)
        {
            // The checkbox state is read after the tap, so it already reflects the user's new
            // choice.
            isCancelProtect =  chkCancelProtect.isChecked
            //hitting api for refreshing fare details
            fareBreakupApi()
        }
        else if (v?.id == R.id.btnContinue) {

            Log.d(TAG, "payMethodId======> $payMethodId")
            // With the method list hidden, Continue only requires a selected gateway. With the
            // list shown, Book Online also needs a gateway, while phone and wallet go straight on;
            // the booking builders supply a gateway for those.
            if (layout_payment_method.visibility == View.GONE) {
                if (payGayType != null && payGayType!!.isNotEmpty()) {
                    showPopUpDetailsDialog()
                } else {
                    toast(this, "Please select payment option")
                }
            }
            //Payment Gateway Selection
            else if (payMethodId != null) {

                if (payMethodId == "1") {
                    if (payGayType != null && payGayType!!.isNotEmpty()) {
                        showPopUpDetailsDialog()
                    } else {
                        toast(this, "Please select payment option")
                    }
                } else {
                    showPopUpDetailsDialog()
                }
            } else {
                toast(this, "Please select payment method")
            }

        }
    }

    /**
     * First step of Continue. When popups are enabled and a stored popupDetails with an id exists,
     * it is shown, and its Continue goes through okClick to the return trip popup, then to the
     * confirmation dialog. A missing popup, or one without an id, falls through to the next step.
     */
    private fun showPopUpDetailsDialog() {
        if (AppData.isPopUpEnabled) {
            // The stored JSON is parsed twice, once for the null check and once for use. A missing
            // preference parses to null and skips the popup.
            if (GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("popupDetails", null), PopupDetails::class.java) != null) {
                val popupDetails = GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("popupDetails", null), PopupDetails::class.java)
                if (popupDetails?.id != null) {
                    dialogType = getString(R.string.popupDetailsDialog)
                    dialog =
                        DialogUtils.alertFunction(
                            this, popupDetails.title.toString(), popupDetails.message.toString(),
                            getString(R.string.Continue),
                            getString(R.string.cancel),
                            this
                        )

                } else showPopUpDetailsOnReturnTrip()
            } else showPopUpDetailsOnReturnTrip()
        } else showDialog()
    }

    /**
     * Second step: shows the stored return trip popup when one with an id exists; otherwise it
     * goes straight to the confirmation dialog.
     */
    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.isPopUpEnabled) {
            if (GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("isRoundTripPopupDetails", null), PopupDetails::class.java) != null) {
                val popupDetails = GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("isRoundTripPopupDetails", null), PopupDetails::class.java)
                if (popupDetails?.id != null) {
                    dialogType = getString(R.string.popupDetailsReturnTripDialog)
                    dialog =
                        DialogUtils.alertFunction(
                            this, popupDetails.title.toString(), popupDetails.message.toString(),
                            getString(R.string.Continue),
                            getString(R.string.cancel),
                            this
                        )
                } else showDialog()
            } else showDialog()
        } else showDialog()
    }

    /**
     * Opens Razorpay Checkout with the key, order id, amount text, and email and contact from the
     * booking reply filled in beforehand. The result comes back through onPaymentSuccess or
     * onPaymentError. An error while building the options or opening checkout is only logged.
     */
    private fun razorPayPayment(razorPayKey: String, orgName: String, orgName1: String, image: String, themeColor: String, currencyCode: String, paymentId: String, totalAmount: String, email: String, mobile: String) {
        val co = Checkout()
        co.setKeyID(razorPayKey)
        try {
            val options = JSONObject()
            options.put("name", orgName )
            options.put("description", orgName1)
            options.put("image", image)
            options.put("theme.color", themeColor)
            options.put("currency", currencyCode)
            options.put("order_id", paymentId)
            // The amount is passed on exactly as the server sent it.
            options.put("amount", totalAmount)


            val preFill = JSONObject()
            preFill.put("email", email)
            preFill.put("contact", mobile)


            options.put("prefill", preFill)

            co.open(this, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Last step before booking: fills the {TIME}, {EMAILID} and {CONTACTNO} placeholders and shows
     * the message with dialogType CONFIRM_BOOKING, so OK in okClick starts the booking call.
     */
    private fun showDialog() {
        var dialogMsg = getString(R.string.paymentConfirmText)
        dialogMsg = dialogMsg.replace("{TIME}", "10 min")
        dialogMsg = dialogMsg.replace("{EMAILID}", (contactDetails?.email ?: getString(R.string.empty)).toString())
        dialogMsg = dialogMsg.replace("{CONTACTNO}", (contactDetails?.mobileNumber ?: getString(R.string.empty)).toString())

        dialogType = getString(R.string.CONFIRM_BOOKING)
        dialog =
            DialogUtils.alertFunction(this, getString(R.string.CONFIRMATION), dialogMsg.toString(), getString(R.string.ok), getString(R.string.cancel), this)

    }

    /**
     * Sends the coupon code, the typed OTP and the key from the validation reply; the reply comes
     * back through success under couponOtpUrl.
     */
    private  fun validateCouponOtpApi(otpp: String) {
        val call = (APIClient.client!!.create(ApiInterface::class.java)).validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Requests a new OTP for the current coupon code and email.
     */
    private  fun resendOtpApi() {
        val call = (APIClient.client!!.create(ApiInterface::class.java)).resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")
        ApiRepo.callRetrofit(call, this, resendOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Sends the code together with the typed email or phone. With phone numbers allowed, a value
     * matching Patterns.PHONE goes in the phone parameter and one matching Patterns.EMAIL_ADDRESS
     * in the email parameter, checked in that order; e.g. "9876543210" is sent as a phone number.
     * Without that setting only a valid email passes. Any other value gets a toast and no call.
     */
    private  fun validateCouponApi() {
        val call = (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, email, responseFormat, null)
        if(AppData.allowCashCouponValidationWithPhoneNumber) {
          val call =   if(Patterns.PHONE.matcher(email!!).matches()){
                (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, null, responseFormat,email)
            }else if(Patterns.EMAIL_ADDRESS.matcher(email!!).matches()){
                (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, email, responseFormat, null)
            }else{
                toast(this,getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                return
            }
            couponUrl = call.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(call, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }else {
            if(!Patterns.EMAIL_ADDRESS.matcher(email!!).matches()){
                toast(this,getString(R.string.pleaseEnterValidEmail))
                return
            }
            couponUrl = call.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(call, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }
    }

    // Builds the e-ticket booking request and sends it through ApiRepo.
    private fun bookETicketApi() {
        val bookETicketRequest = BookETicketRequest()

        // The promotional wallet flag is AppData's value, except that bima bookings always send
        // "false".
        var isPromotionalWalletTemp = AppData.isPromotionalWallet.toString()
        if (AppData.isPromotionalWallet)
            isPromotionalWalletTemp = if (isBima == "true") "false" else "true"

        val seats: ArrayList<Seats> = ArrayList()
        if (passengerList.isNotEmpty()) {
            for (i in passengerList.indices) {
                val seat = Seats()
                seat.primary = isPrimary
                seat.seatNumber = passengerList[i].seatNumber

                // Each seat's fare is taken from selectedSeats at the same index, so selectedSeats
                // must follow passenger order and be at least as long as passengerList.
                if (isBima == "true") {
                    if (selectedSeats.size > 0) {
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
                    // A blank id card number is sent as the text "null".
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

        // Cash coupons are sent only when couponCode, the last code typed for validation, is
        // non-empty. Each applied coupon becomes one entry, and the phone number is added when
        // phone validation is allowed.
        if (couponCode.isNotEmpty()) {
            var offerCouponDetailsParams = ArrayList<OfferCouponDetailsParams>()
            if (appliedCouponList.isNotEmpty()) {

                for (i in appliedCouponList.indices) {
                    val offerCouponDetailsParamsItem = OfferCouponDetailsParams()
                    offerCouponDetailsParamsItem.apply {
                        couponCode =
                            appliedCouponList[i].couponCode ?: getString(R.string.empty)
                    }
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

        // The smart miles list is always attached; it stays empty unless isSmartMiles is "true".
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


        // GST info is added only when the intent carried pin_code_info; gstInfo parses it on each
        // read.
        if (intent.hasExtra("pin_code_info"))
            bookETicketRequest.gst_info = gstInfo

        // Wallet and phone bookings leave payGayType empty, so the first gateway id is sent
        // instead. payGayType must then be non-null for the !! below.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }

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
        bookTicketUrl = eTicketCall.request().toString()
        Log.d(TAG, "eTicketCall: vBank $v_bank")
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(bookETicketRequest)}")

        ApiRepo.callRetrofit(
            eTicketCall,
            this,
            bookTicketUrl!!,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Builds one round-trip booking request from the onward and return passenger lists and sends
     * it through ApiRepo.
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
                    // Onward seats carry the parsed totalFare text when bima is on, and
                    // totalPayableFare otherwise. Return seats always carry totalPayableFare. With
                    // two onward seats and a payable amount of 850.0, both onward seats go out
                    // with fare 850.0.
                    if (isBima == "true")
                        seatsObject.fare = totalFare?.toDouble()
                    else seatsObject.fare = totalPayableFare

                    seatsObject.sex = passengerList[i].sex
                    seatsObject.name = passengerList[i].name
                    seatsObject.age = passengerList[i].age
                    // Onward seats are flagged as not round-trip seats; return seats take
                    // isRoundTrip.
                    seatsObject.isRoundTripSeat = false

                    if (passengerList[i].idCardNumber != null) seatsObject.setIdCardNumber(passengerList[i].idCardNumber ?: resources.getString(R.string.empty))
                    if (passengerList[i].idCardType != null) seatsObject.setIdCardType(passengerList[i].idCardType ?:  resources.getString(R.string.empty))
                    seatsObject.setPassportIssueDate(passengerList[i].passportIssueDate)
                    seatsObject.setPassportExpiryDate(passengerList[i].passportExpiryDate)
                    seatsObject.setPlaceOfIssue(passengerList[i].placeOfIssue)
                    seatsList.add(seatsObject)
                }
            }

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

                    if (passengerListReturn[i].idCardNumber != null) seatsObject.setIdCardNumber(passengerListReturn[i].idCardNumber ?: resources.getString(R.string.empty))
                    if (passengerListReturn[i].idCardType != null) seatsObject.setIdCardType(passengerListReturn[i].idCardType ?:  resources.getString(R.string.empty))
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
            // Cash coupons go out as the couponDetails list itself, not as cashCouponDetails
            // entries.
            roundTripRequest.couponDetails = couponDetails

            val smartMilesDetailsList = mutableListOf<SmartMilesDetails>()
            // Smart miles
            if (isSmartMiles == "true") {
                val smartMilesDetails = SmartMilesDetails()
                smartMilesDetails.discountAmount = smartMilesDiscount
                smartMilesDetailsList.add(smartMilesDetails)
            }
            roundTripRequest.smartMilesDetails = smartMilesDetailsList

            if (previousPnrNumber.isNotEmpty()) {
                val previousPnrDetail = PreviousPnrDetail()
                previousPnrDetail.pnrNumber = previousPnrNumber
                roundTripRequest.previousPnrDetail = previousPnrDetail
            }
            // promocode
            if (promoCoupon.isNotEmpty()){
                val promotionCouponDetail = PromotionCouponDetail()
                promotionCouponDetail.coupon_code = promoCoupon
                // Unlike bookETicketApi, this request attaches no ID proof to the promotion
                // coupon.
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

            // The same gateway substitution as in bookETicketApi. The promotional wallet flag
            // below is sent as AppData holds it, without the bima adjustment.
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
            // The url is stored before ApiRepo starts, so the roundTripUrl branch of success
            // handles the reply.
            roundTripUrl = ticketCall.request().toString()
            Log.d(TAG, "roundTripCall: vBank $v_bank")
            Log.d(TAG, "roundTripApiRequest: ${Gson().toJson(roundTripRequest)}")
            roundTripUrl?.let {
                val progressbar = findViewById<ProgressBar>(R.id.progress_bar)
                ApiRepo.callRetrofit(ticketCall, this, it, this, progressbar, this)
            }
    }

    /**
     * Parses the pin_code_info extra into a new PinCodeDetailsResponse on every read; callers read
     * it only after checking that the extra exists.
     */
    private val gstInfo: PinCodeDetailsResponse
        get() {
            return Gson().fromJson(
                intent.getStringExtra("pin_code_info"),
                PinCodeDetailsResponse::class.java
            )
        }

    /**
     * Fills the voucher data for the gateway screen from the schedule, the stored trip
     * preferences, the stored phone number and the chosen bank image. A missing preference becomes
     * the text "null" through toString.
     */
    private fun setVoucherActivityPojo() {
        voucherActivityPojo = getVoucherActivityPojo1()
        voucherActivityPojo.origin = schedules.origin ?: source
        voucherActivityPojo.destination = schedules.destination ?: destination
        voucherActivityPojo.dayOfJourney =
            ModelPreferencesManager.getString("pref journey date day").toString()
        voucherActivityPojo.departureTime =
            ModelPreferencesManager.getString("pref departure time").toString()
        voucherActivityPojo.arrivalTime =
            ModelPreferencesManager.getString("pref arrival time").toString()
        voucherActivityPojo.busType = schedules.busType.toString()
        voucherActivityPojo.phoneNumber = ModelPreferencesManager.getPhoneNumber()
        voucherActivityPojo.imgURL = imgUrl
        voucherActivityPojo.busName = schedules.number.toString()

        Log.d(TAG, "setVoucherActivityPojo: $phoneNumber")
    }

    /**
     * Single entry point for ApiRepo replies. Each block compares url with the url stored when its
     * call was built, so a reply is handled by its own call's block. The blocks are independent
     * ifs, so a reply matches more than one block only if two stored urls are equal.
     */
    override fun success(url: String, response: Any) {

        if (url == fareBreakupUrl) {
            val fareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
            Log.d(TAG, "success: fareBreakup response ${Gson().toJson(fareBreakupModel)}")
            Log.d(TAG, "success: fareBreakup response $fareBreakupModel")

        }

        if (url == bookTicketUrl) {
            // The confirmation dialog is closed once the booking reply arrives.
            if (this::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject = response as JsonObject
                Log.d(TAG, "bookEticketResponse====> $jsonObject")
                when {

                    // A message marks a failed booking. Code 443 is compared as JSON text, so only
                    // an unquoted number matches; it opens a wallet dialog whose OK closes it and
                    // whose ADD MONEY opens WalletInfoActivity. Other codes log the failure for
                    // the chosen method and show the message without quotes. A message without a
                    // code only sets htmlBody.
                    jsonObject.has("message") -> {
                        htmlBody = "Failed"
                        if (jsonObject.has("code")) {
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

                    // Razorpay path: it needs order_id, merchant_id, pnr_number and
                    // is_razorpay_payment. amount, email_id and phone_no are read as well, and a
                    // missing one throws into the catch below. The merchant id is decoded with
                    // decryptMerchantId.
                    jsonObject.has("order_id") && jsonObject.has("merchant_id") &&
                            jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment") -> {
                        orderId = jsonObject["order_id"].asString.trim()
                        val merchantId = jsonObject["merchant_id"].asString
                        val pnr = jsonObject["pnr_number"].asString
                        val isRazorpay = jsonObject["is_razorpay_payment"].asString
                        val amount = jsonObject["amount"].asString
                        val decodedMerchantId = decryptMerchantId(merchantId)

                        Log.d(TAG, "success: merchantId decoded")

                        val emailId = jsonObject["email_id"].asString
                        val phoneNo = jsonObject["phone_no"].asString

                        // Checkout opens only when the order id and the decoded key are non-empty
                        // and not the text "null", the PNR meets the same test, and
                        // is_razorpay_payment is "true" in any letter case.
                        if (orderId.isNotEmpty() && orderId != "null" &&
                            decodedMerchantId.isNotEmpty() && decodedMerchantId != "null") {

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

                    // Passenger details mean the ticket is confirmed without a gateway. The ticket
                    // number becomes pnrNumber, the whole reply is parsed into ticketDetailsModel
                    // and a success event is logged for the method. The dialog's button leads to
                    // onOkButtonClick.
                    jsonObject.has("passenger_details") -> {
                        htmlBody = jsonObject.toString()
                        if (jsonObject.has("ticket_number")) {
                            pnrNumber = jsonObject["ticket_number"].toString().replace("\"", "")
                        }

                        val fromLocation =
                            if (jsonObject.has("origin")) jsonObject["origin"].toString() else ""
                        val toLocation =
                            if (jsonObject.has("destination")) jsonObject["destination"].toString() else ""
                        boardingDestination = "$fromLocation - $toLocation"

                        val gson = Gson()
                        val type = object : TypeToken<TicketDetailsModel>() {}.type
                        ticketDetailsModel = gson.fromJson(jsonObject.toString(), type)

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

                    // The checkout opens only when the flag is true; a false flag ends the
                    // handling with nothing shown.
                    jsonObject.has("is_techprocess3_payment") -> {
                        val isTechProcess3Payment =
                            jsonObject["is_techprocess3_payment"].asBoolean
                        if (isTechProcess3Payment) {
                            openTechProcess3GateWay(jsonObject)
                        }
                    }

                    else -> {
                        // Fallback for a gateway payment reply. When totalPayableFare is exactly
                        // 0.0, as after a fare breakup total of -120.0 was clamped, the ticket
                        // dialog shows at once. Any other amount goes to paymentApi, which builds
                        // the gateway request.
                        if (jsonObject.has("pay_gay_url")) {
                            payGayUrl = jsonObject["pay_gay_url"].toString().replace("\"", "")
                        }

                        try {
                            if (jsonObject.has("pnr_number")) {
                                pnrNumber = jsonObject["pnr_number"].toString().replace("\"", "")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.d(TAG, "couponDetails=> ${couponDetails.size} totalPayableFare $totalPayableFare")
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

        // Reply to the gateway call made by paymentApi, whose request url was stored in payGayUrl.
        // The body is handed to PaymentGatewayActivity as the page to show, together with the PNR.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            Log.d(TAG, "htmlBody Response $htmlBody")
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                AppData.addMoney = false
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

                // A reply without a code counts as 0; a code that is not a number throws into the
                // catch.
                val code = if (jsonObject.has("code")) {
                    jsonObject["code"].asInt
                } else {
                    0
                }

                // Code 404 shows the server message. Any other code applies the discount: the PNR
                // and discount are displayed, the entry form gives way to the applied view, and
                // the fare breakup is refreshed to include it.
                if (code == 404) {
                    if (jsonObject.has("code")) {
                        val message = jsonObject["message"].toString()
                        if (message.isNotEmpty())
                            toast(message.replace("\"", ""))
                    }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {

                        val previousPnrNumber = jsonObject["previous_pnr_number"]

                        findViewById<TextView>(R.id.tvPnrNumber).text =
                            "PNR- ${previousPnrNumber.toString().replace("\"", "")}"
                    }

                    if (jsonObject.has("pnr_discount_amount")) {
                        val pnrDiscountAmount = jsonObject["pnr_discount_amount"]
                        findViewById<TextView>(R.id.tvPnrDiscount).text =
                            "${AppData.currencyType} $pnrDiscountAmount"
                    }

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
            dealForReservation = response as DealForReservation

            val message = dealForReservation?.message

            // A non-empty message means there are no deals; the fare breakup is requested without
            // building the offer list. Otherwise the first reservation entry supplies the offer,
            // promotion and smart miles lists.
            if (!message.isNullOrEmpty()) {
                if (isNetworkAvailable())
                    fareBreakupApi()
                else
                    noNetworkToast()
            } else {
                val resIdDetails = dealForReservation!!.resIdDetails
                val details: Details = resIdDetails!![0].details!!

                if (details.offerCoupon != null)
                    offerCouponList = details.offerCoupon!!

                if (details.promotionCoupons != null)
                    promoCouponList = details.promotionCoupons!!.toMutableList()

                if (details.smartMiles != null)
                    smartMilesList = details.smartMiles!!

                val eTicket: ETicketDiscount? = dealForReservation?.eTicketDiscount

                // getUseETicket is called here for its side effect of setting useEDiscount.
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

                // Both the outer code and the first result's code must be 200. With OTP validation
                // on and an outer code of 200, any other inner code opens the OTP dialog showing
                // the mobile number and keeps the key. Otherwise the server message is shown.
                if (mainCode != 200 || innerCode != 200) {
                    if (AppData.isCouponValidateWithOtp) {
                        if (mainCode != 200) {
                            toast(validateCouponModel.message!!)
                        } else {
                            val mobile = result?.get(0)?.mobile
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
                    // Accepted coupon: the code field clears, the form gives way to add-more, and
                    // the coupon is added to couponDetails and appliedCouponList before the fare
                    // breakup refresh.
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))

                    findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                    findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()

                    val couponAmount = result?.get(0)?.couponAmount

                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)

                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()

                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponAmount.toString()
                    appliedCoupon.couponCode = couponCode

                    // With phone validation allowed, the typed value is stored as a phone number
                    // or as an email, using the same pattern checks as validateCouponApi.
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
                    // Round-trip replies follow the one-way cases, with three differences. A
                    // message is shown as raw JSON text with its quotes, round_trip_number becomes
                    // the PNR, and no method-specific updateFirebase events are sent.
                    jsonObject.has("message") -> {
                        htmlBody = "Failed"
                        toast(jsonObject["message"].toString())
                    }

                    jsonObject.has("passenger_details") -> {
                        htmlBody = jsonObject.toString()
                        Log.d(TAG, "jsonObject====> $jsonObject")
                        val fromLocation =
                            if (jsonObject.has("origin")) jsonObject["origin"].toString() else ""
                        val toLocation =
                            if (jsonObject.has("destination")) jsonObject["destination"].toString() else ""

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
                        if (jsonObject.has("pnr_number")) {
                            pnrNumber = jsonObject["pnr_number"].toString().replace("\"", "")
                        }

                        Log.d(TAG, "jsonObject====> $jsonObject")
                        if (totalPayableFare == 0.0) {
                            // On a zero payable amount, Order_Id, when present, replaces the PNR
                            // before the ticket dialog.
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
                // The reply is a list, and only its first item is read. A code other than 200
                // shows its message. On 200 the OTP dialog closes and the coupon is added as in
                // the coupon branch, but the applied coupon stores no email or phone.
                val validateCouponOtpModel = response as List<ValidateCouponOtp>
                val mainCode = validateCouponOtpModel[0].code
                if (mainCode != 200) {
                    toast(validateCouponOtpModel[0].message!!)
                } else {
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

        // Wallet balance reply: shows a bottom sheet with the balance, plus the promotional
        // balance when promotional wallets are on, tinted with the stored colors, then refreshes
        // the fare breakup. A reply without a body or balance shows nothing and requests nothing.
        if (url == customerBalanceUrl) {

            val walletModel = response as Wallet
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
                            bottomSheetView.findViewById<ImageView>(R.id.imgBalance).setColorFilter(
                                Color.parseColor(appColorResponse.iconsAndButtonsColor)
                            )
                            bottomSheetView.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(
                                Color.parseColor(appColorResponse.iconsAndButtonsColor)
                            )
                        }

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

    /**
     * Builds the WLCheckoutActivity request from the booking reply. It contains the token, payment
     * mode, consumer details, decoded merchant id and transaction id, one item with the full
     * amount and comAmt "0", and fixed colors. Every key read here must exist, since get returns
     * null and asString then throws into the caller's catch. The result arrives through
     * wlCheckoutPaymentResponse or wlCheckoutPaymentError.
     */
    private fun openTechProcess3GateWay(jsonObject: JsonObject) {
        val token = jsonObject.get("token").asString
        val merchantId = jsonObject.get("merchant_id").asString
        val consumerId = jsonObject.get("consumer_id").asString
        val consumerMobileNo = jsonObject.get("consumer_mobile_no").asString
        val consumerEmailId = jsonObject.get("consumer_email_id").asString
        val amount = jsonObject.get("amount").asString
        val paymentMode = jsonObject.get("payment_mode").asString
        val pnrNumber = jsonObject.get("pnr_number").asString
        val travelDate = jsonObject.get("travel_date").asString
        val txnId = jsonObject.get("txn_id").asString
        val decryptedMerchantId = decryptMerchantId(merchantId)

        val jsonRequest = JSONObject()
        val features = JSONObject()
        features.put("enableAbortResponse", true)
        features.put("enableMerTxnDetails", true)
        jsonRequest.put("features", features)
        val consumerData = JSONObject()

        consumerData.put("deviceId", "AndroidSH2")
        consumerData.put("token", token)
        consumerData.put("paymentMode", paymentMode)
        consumerData.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerData.put(
            "merchantId", decryptedMerchantId
        )
        consumerData.put("currency", "INR")
        consumerData.put("consumerId", consumerId)
        consumerData.put("consumerMobileNo", consumerMobileNo)
        consumerData.put("consumerEmailId", consumerEmailId)
        consumerData.put(
            "txnId", txnId
        )   /*merchant transaction ID*/
        val items = JSONArray()
        val item = JSONObject()
        item.put("itemId", "FIRST") /*merchant's itemId*/
        item.put("amount", amount)
        item.put("comAmt", "0")
        items.put(item)
        consumerData.put("items", items)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")   /*merchant primary color code*/
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")   /*merchant secondary color code*/
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")   /*merchant's button background color code*/
        customStyle.put(
            "BUTTON_COLOR_CODE_2", "#ffffff"
        )   /*merchant's color code for button text*/
        consumerData.put("customStyle", customStyle)
        jsonRequest.put("consumerData", consumerData)

        Log.d(TAG, "techProcess3: JsonRequest $jsonRequest")
        WLCheckoutActivity.Init_2.open(this, jsonRequest)

    }

    /**
     * Returns "true" when the deals reply has an eTicketDiscount dealType and "false" otherwise,
     * and stores the same value in useEDiscount.
     */
    private fun getUseETicket(): String {
        return (if (dealForReservation?.eTicketDiscount?.dealType != null) "true" else "false").also {
            useEDiscount = it
        }
    }

    /**
     * Checks the entered PNR against the reservation and seats; the reply comes back through the
     * previousPnrUrl branch of success.
     */
    private fun previousPnrApi() {
        val api = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<JsonObject> = api.getPreviousPnr(
            authToken!!,
            previousPnrNumber,
            resId,
            seatsWithComma,
            phoneNumber
        )
        previousPnrUrl = call.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            previousPnrUrl!!,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    /**
     * Fetches the deals for the onward reservation id, so init must have set schedules first. The
     * reply builds the offers and triggers the first fare breakup.
     */
    private fun dealsForReservationApi() {
        val api = APIClient.client!!.create(ApiInterface::class.java)

        val call: Call<DealForReservation> = api.dealForReservation(
            schedules.reservationId.toString(),
            couponType, deviceId,
            authToken!!,
            isAndroid
        )
        dealsUrl = call.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            dealsUrl!!,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }


    /**
     * Turns the booking reply into a gateway request. In most setups it builds an HTML form that
     * posts every reply field as a hidden input to pay_gay_url, and opens PaymentGatewayActivity
     * with it. When payCharges names the gateway checked below, it calls pay_gay_url with the
     * fields as a query map instead, and the reply is handled in the payGayUrl branch of success.
     */
    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        var retrofit: Retrofit? = null

        // A separate Retrofit client. The scalars converter is added first so the String reply of
        // api.payment is read as plain text, and lenient Gson handles other bodies. The base url
        // comes from a system property, with a fallback.
        var builder = Retrofit.Builder()
            .baseUrl(System.getProperty("payment.url", "http://203.0.113.2:3000/api/")!!)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
        retrofit = builder.build()

        val queryParams: HashMap<String, String> = HashMap()

        val api = retrofit.create(ApiInterface::class.java)

        // The page header is set when payCharges has the named gateway but not the pass entry, and
        // also when it lacks the named gateway. With both present, the current page text is kept.
        if (payCharges.any { it.payGayTypeName == "PayPelvemex" } && payCharges.none { it.payGayTypeName == "Rb Pass" }) {
            paymentpagehtml =
                "<html><head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head><body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        } else if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            // PayPelvemex together with Rb Pass keeps the current page html
        } else {
            paymentpagehtml =
                "<html><head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head><body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        }
        for (obj in payCharges) {
            //get attributes
            val psns = obj.payGayTypeName
            val pid = obj.payGayTypeId
            Log.d(TAG, "Payment Gateway Name: $psns Payment Gateway Id: $pid")
        }

        paymentinnerpagehtml = ""
        val keys = jsonObject.keySet()
        for (k in keys) {
            val key = k
            Log.d(TAG, "keys====> $k " + " values===> " + jsonObject[k].toString().replace("\"",""))

            // On the form path each key except pay_gay_url becomes a hidden input, and pay_gay_url
            // becomes the form action. TextUtils.htmlEncode escapes quotes, ampersands and angle
            // brackets, so values stay within their attributes. Inputs follow keySet order.
            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }){
                if (!key.equals("pay_gay_url")) {

                    paymentinnerpagehtml += "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject[k].toString().replace("\"","")) + "'>"
                } else {

                    paymentpagehtml += "<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(jsonObject[k].toString().replace("\"","")) + "'>"
                }

                if (key.equals("pnr_number")) {

                    // pnr_number, with quotes removed, becomes the PNR passed to the gateway
                    // screen.
                    ppnnr = jsonObject[k].toString().replace("\"","")
                }
            }
            // Query values: a value whose JSON text contains "{" is read as a string and
            // URL-encoded in UTF-8, and JSON null becomes the empty string resource. Any other
            // value is its JSON text trimmed with quotes removed, so "ABC" becomes ABC.
            if (jsonObject[k].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject[k].asString.trim())

                val encodedData: String? =
                    URLEncoder.encode(jsonObject[k].asString.trim(), "utf-8")
                queryParams[key] = encodedData!!
            } else if (jsonObject[k].toString() == "null") {
                queryParams[k] = getString(R.string.empty).replace("\"", "")
            } else {
                queryParams[k] = jsonObject[k].toString().trim().replace("\"", "")
            }
        }

        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {

            // The closing script submits the form as soon as the page loads.
            paymentpagehtml += paymentinnerpagehtml + "</form><script type='text/javascript'>document.getElementById('payment-form').submit();</script></body></html>"
            Log.d(TAG, "Full form " + paymentpagehtml)

            intent = Intent(this@PaymentDetailsActivity, PaymentGatewayActivity::class.java)

            var htmlResponse = HtmlResponse()
            // passengerList must be an ArrayList for this cast. It is stored with
            // setPassengerDetailsArrayList and read back for the extra.
            val passengerDetailsList = passengerList as ArrayList<Seats>
            setVoucherActivityPojo()
            setPassengerDetailsArrayList(passengerDetailsList)
            htmlResponse.htmlBody = paymentpagehtml

            intent.putExtra(resources.getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(resources.getString(R.string.PNR_NUMBER), ppnnr)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", getPassengerDetailsArrayList())
            startActivity(intent)
        } else {
            // Here payGayUrl must hold the reply's pay_gay_url. After the call it holds the
            // request url, which is what the payGayUrl branch of success compares.
            val call: Call<String> = api.payment(payGayUrl!!, queryParams)
            payGayUrl = call.request().toString()
            Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${queryParams.size}")
            ApiRepo.callRetrofit(
                call,
                this, payGayUrl!!, this, findViewById(R.id.progress_bar), this
            )
        }
    }

    // Shows the fare breakup response: the total payable amount and the fare breakup rows.
    // On failure, resets the coupon state, shows the promotion messages and requests the fare breakup again.
    private fun fareBreakupResponse(fareBreakupModel_: FareBreakupModel) {
        if (fareBreakupModel_.message.isNullOrEmpty()) {
            fareBreakupList = mutableListOf<FareBreakup?>()

            findViewById<TextView>(R.id.tv_fare_break).text = fareBreakupModel_.paybleAmount.toString()
            // The payable amount comes from fareBreakUpHash when present, and from the top level
            // otherwise; either value must be a Double.
            totalPayableFare =if(fareBreakupModel_.fareBreakUpHash==null){
                fareBreakupModel_.paybleAmount as Double
            }else{
                fareBreakupModel_.fareBreakUpHash!!.paybleAmount as Double
            }

            // A negative total, e.g. -120.0 when coupons exceed the fare, is shown and stored as
            // 0.0. The raw value stays in fareBreakUpHash for the adjusted amount row.
            if (totalPayableFare < 0.0) {
                totalPayableFare = 0.0
            }

            findViewById<TextView>(R.id.tvTotalFare).text = AppData.currencyType +" "+ totalPayableFare

            try {
                // For phone bookings the net payable amount, from the hash or the top level,
                // replaces the shown total; otherwise its row is hidden. totalPayableFare keeps
                // the full amount either way.
                if (isEPhoneBooking == "true" && fareBreakupModel_.fareBreakUpHash != null && fareBreakupModel_.fareBreakUpHash!!.netPaybleAmountPhonebooking != null) {
                    val netPayableAmount = fareBreakupModel_.fareBreakUpHash!!.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                }else if(isEPhoneBooking == "true" && fareBreakupModel_.netPaybleAmountPhonebooking != null ){
                    val netPayableAmount = fareBreakupModel_.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else{
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            Log.d(TAG, "totalPayableFare $totalPayableFare")
            setFareBreakupAdapter()
            findViewById<TextView>(R.id.operator_gst).text =
                AppData.currencyType +" "+   (fareBreakupModel_.serviceTaxAmount?.toString() ?: "0.0")
            // Each discount or charge row is added only when its value is non-null and its text is
            // neither "0" nor "0.0". The rows appear in the order of these checks.
            if (!fareBreakupModel_.ticketFare?.toString().isNullOrEmpty() && fareBreakupModel_.ticketFare != null && fareBreakupModel_.ticketFare?.toString() != "0" && fareBreakupModel_.ticketFare?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ticketFare?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
                findViewById<TextView>(R.id.base_fare).text =
                    AppData.currencyType +" "+   (fareBreakupModel_.ticketFare?.toString() ?: "0.0")

            }
            if (!fareBreakupModel_.ebookingDiscount.toString().isNullOrEmpty() && fareBreakupModel_.ebookingDiscount != null && fareBreakupModel_.ebookingDiscount?.toString() != "0" && fareBreakupModel_.ebookingDiscount?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ebookingDiscount?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.cashCoupon.toString().isNullOrEmpty() && fareBreakupModel_.cashCoupon != null && fareBreakupModel_.cashCoupon?.toString() != "0" && fareBreakupModel_.cashCoupon?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Cash Coupon"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.cashCoupon?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.offerDiscount.toString().isNullOrEmpty() && fareBreakupModel_.offerDiscount != null && fareBreakupModel_.offerDiscount?.toString() != "0" && fareBreakupModel_.offerDiscount?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Offer Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+  (fareBreakupModel_.offerDiscount?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.previousPnrDiscount.toString()
                    .isNullOrEmpty() && fareBreakupModel_.previousPnrDiscount != null && fareBreakupModel_.previousPnrDiscount?.toString() != "0" && fareBreakupModel_.previousPnrDiscount?.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Prev PNR Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.previousPnrDiscount?.toString()
                        ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.smartMilesDisc.toString().isNullOrEmpty() && fareBreakupModel_.smartMilesDisc != null && fareBreakupModel_.smartMilesDisc?.toString() != "0" && fareBreakupModel_.smartMilesDisc?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Smart Miles Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.smartMilesDisc?.toString() ?: "0.0")
                // The smart miles discount is kept for the booking request.
                smartMilesDiscount = fareBreakupModel_.smartMilesDisc.toString()
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.privilegeCardDiscount.toString()
                    .isNullOrEmpty() && fareBreakupModel_.privilegeCardDiscount != null && fareBreakupModel_.privilegeCardDiscount?.toString() != "0" && fareBreakupModel_.privilegeCardDiscount?.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Privilege Card Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.privilegeCardDiscount?.toString()
                        ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            // The operator GST row is left out when AppData.subDomainName equals the abc_subdomain
            // resource. The GST label above is filled either way.
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                if (!fareBreakupModel_.serviceTaxAmount.toString()
                        .isNullOrEmpty() && fareBreakupModel_.serviceTaxAmount != null && fareBreakupModel_.serviceTaxAmount?.toString() != "0" && fareBreakupModel_.serviceTaxAmount?.toString() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Bus Operator GST"
                    fareBreakup.value =
                        AppData.currencyType +" "+  (fareBreakupModel_.serviceTaxAmount?.toString()
                            ?: "0.0")
                    fareBreakupList.add(fareBreakup)
                }
            }
            if (!fareBreakupModel_.transactionCharges.toString()
                    .isNullOrEmpty() && fareBreakupModel_.transactionCharges != null && fareBreakupModel_.transactionCharges.toString().trim() != "0" && fareBreakupModel_.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Transaction Charges"
                fareBreakup.value =
                    if (fareBreakupModel_.transactionCharges != null) AppData.currencyType +" "+   (fareBreakupModel_.transactionCharges?.toString()
                        ?: "0.0") else "${AppData.currencyType} 0"
                fareBreakupList.add(fareBreakup)
            }

            if (!fareBreakupModel_.ccCharges.toString().isNullOrEmpty() && fareBreakupModel_.ccCharges != null && fareBreakupModel_.ccCharges?.toString() != "0" && fareBreakupModel_.ccCharges?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Convenience Charges"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ccCharges?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.usablePromotionalBalance.toString().isNullOrEmpty() && fareBreakupModel_.usablePromotionalBalance != null && fareBreakupModel_.usablePromotionalBalance.toString().trim() != "0" && fareBreakupModel_.usablePromotionalBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Promotional Balance"
                fareBreakup.value =
                    if (fareBreakupModel_.usablePromotionalBalance != null) AppData.currencyType +" "+  (fareBreakupModel_.usablePromotionalBalance?.toString()
                        ?: "0.0") else "${AppData.currencyType} 0"
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.prePostBalance.toString().isNullOrEmpty() && fareBreakupModel_.prePostBalance != null && fareBreakupModel_.prePostBalance.toString().trim() != "0" && fareBreakupModel_.prePostBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Pre Post Balance"
                fareBreakup.value=if(fareBreakupModel_.prePostBalance!=null) AppData.currencyType +" "+  (fareBreakupModel_.prePostBalance?.toString()?:"0.0")  else AppData.currencyType +" 0"
                fareBreakupList.add(fareBreakup)
            }
            // Wallet balance is listed only for wallet bookings.
            if (isWalletBooking =="true"&&!fareBreakupModel_.walletBalance.toString().isNullOrEmpty() && fareBreakupModel_.walletBalance != null && fareBreakupModel_.walletBalance.toString().trim() != "0" && fareBreakupModel_.walletBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Wallet Balance"
                fareBreakup.value=if(fareBreakupModel_.walletBalance!=null) AppData.currencyType +" "+  (fareBreakupModel_.walletBalance?.toString()?:"0.0") else AppData.currencyType +" 0"
                fareBreakupList.add(fareBreakup)
            }
            // With cancel protect on, its row appears whenever the charge is non-null, including
            // zero.
            if (isCancelProtect) {
                if (!fareBreakupModel_.cancelProtectCharge.toString()
                        .isNullOrEmpty() && fareBreakupModel_.cancelProtectCharge != null
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.cancelProtect)
                    fareBreakup.value=if(fareBreakupModel_.cancelProtectCharge!=null) AppData.currencyType +" "+  (fareBreakupModel_.cancelProtectCharge?.toString()?:"0.0") else AppData.currencyType +" 0"
                    fareBreakupList.add(fareBreakup)
                }
            }


            val fareBreakUpHash = fareBreakupModel_.fareBreakUpHash
            // When the hash total is negative and a cash coupon was used, the excess is shown as
            // an adjusted amount, so a total of -120.0 gives a row of 120.0.
            if (fareBreakUpHash != null && (fareBreakUpHash.paybleAmount as Double) < 0.0) {
                if (((fareBreakupModel_.cashCoupon as Double?) ?: 0.0) > 0.0) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.adjustedAmount)
                    fareBreakup.value =
                        AppData.currencyType +" "+  ((fareBreakUpHash.paybleAmount as Double) * -1)
                    fareBreakupList.add(fareBreakup)
                }
            }
            // Total Fare is always the last row and shows the clamped total.
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Total Fare"
            fareBreakup.value = AppData.currencyType +" "+  totalPayableFare
            fareBreakupList.add(fareBreakup)
            findViewById<TextView>(R.id.total_payable).text = AppData.currencyType + " " + totalPayableFare


        } else {
            toast(fareBreakupModel_.message.toString())
            // With the card section open, the card field is cleared and the message is shown a
            // second time.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(fareBreakupModel_.message.toString())
            }
            // For a rejected promotion coupon without an ID proof, the list is rebuilt, the coupon
            // is dropped and, if isFareBreakupFail is set, the validation dialog is shown. With an
            // ID proof, the dialog is shown only while isAlreadyPopShowing is false.
            if (offerSelected) {
                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                            setPromoCouponAdapter(promoCouponList)

                        } else {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                        }
                        promoCoupon = ""
                        offerSelected = false
                        useEDiscount=getUseETicket()
                        if (isFareBreakupFail) {
                            showPromotionValidation(fareBreakupModel_)
                        }
                    } else if (promoCoupon.isNotEmpty()) {
                        Log.d(
                            TAG,
                            "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}"
                        )
                        if (!isAlreadyPopShowing)
                            showPromotionValidation(fareBreakupModel_)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            Log.d(TAG, "fareBreakup message ${fareBreakupModel_.message} code ${fareBreakupModel_.code}")
            // All discount inputs are dropped. Unless the code is 412, the fare breakup is
            // requested again without them.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount=getUseETicket()
            couponDetails.clear()
            if (fareBreakupModel_.code!=412){
                if (isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    noNetworkToast()
                }
            }

        }
    }

    /**
     * Shows the fare breakup message in an OK dialog, rebuilds the promotion list and requests a
     * fresh fare breakup.
     */
    private fun showPromotionValidation(fareBreakupModel: FareBreakupModel) {
        try {

            alertDialog = DialogUtils.showOkDialog(
                this@PaymentDetailsActivity,
                "",
                fareBreakupModel.message!!.toString(),
                true,
                "OK",
                this@PaymentDetailsActivity
            )
        } catch (exceptionMsg: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")

        }
        setPromoCouponAdapter(promoCouponList)
        if (this@PaymentDetailsActivity.isNetworkAvailable())
            fareBreakupApi()
        else
            this@PaymentDetailsActivity.noNetworkToast()
    }



    /**
     * Called by ApiRepo on an error. It shows the error, sends the failure event for the chosen
     * method and closes the shared dialog if it is showing.
     */
    override fun error(error: String) {
        this@PaymentDetailsActivity.toast(error)
        Log.d(TAG, "server=> error $error")
        if (payMethodId == "1") {
            updateFirebase(
                "bookonline",
                "bookOnlineFailure",
                this@PaymentDetailsActivity
            )
        } else if (payMethodId == "2") {


            updateFirebase(
                "phonebooking",
                "phoneBookingFailure",
                this@PaymentDetailsActivity
            )
        } else if (payMethodId == "3") {
            updateFirebase(
                "walletbooking",
                "walletBookingFailure",
                this@PaymentDetailsActivity
            )
        }

        try {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        } catch (exceptionMsg: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")

        }
    }
    /**
     * Called by ApiRepo on a failed call, with the call's url. Except for the excluded urls, it
     * behaves like error.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "server=> failure url $url")
        // Failures coming from a "conpay" url are not reported
        if (!url.contains("conpay")) {
            this@PaymentDetailsActivity.toast(message)
            Log.d(TAG, "server=> message $message")
            if (payMethodId == "1") {
                updateFirebase(
                    "bookonline",
                    "bookOnlineFailure",
                    this@PaymentDetailsActivity
                )

            } else if (payMethodId == "2") {
                updateFirebase(
                    "phonebooking",
                    "phoneBookingFailure",
                    this@PaymentDetailsActivity
                )
            } else if (payMethodId == "3") {
                updateFirebase(
                    "walletbooking",
                    "walletBookingFailure",
                    this@PaymentDetailsActivity
                )
            }
            try {
                if (::dialog.isInitialized) {
                    if (dialog.isShowing()) {
                        dialog.cancel()
                    }
                }
            } catch (exceptionMsg: java.lang.Exception) {

            }
        }
    }

    /**
     * Positive button of the alerts. Each popup step closes its dialog and moves to the next step.
     * CONFIRM_BOOKING starts the round-trip or one-way booking without closing the dialog; the
     * one-way booking reply closes it. The other types just close the dialog.
     */
    override fun okClick() {
        // The next step runs only while the dialog is still showing.
        if (dialogType == this@PaymentDetailsActivity.getString(R.string.popupDetailsDialog)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                    showPopUpDetailsOnReturnTrip()
                }
            }
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.popupDetailsReturnTripDialog)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                    showDialog()
                }
            }
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.CONFIRM_BOOKING)) {
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                if (this@PaymentDetailsActivity.isNetworkAvailable())
                    roundTripApi()
                else
                    this@PaymentDetailsActivity.noNetworkToast()
            } else {
                if (this@PaymentDetailsActivity.isNetworkAvailable())
                    bookETicketApi()
                else
                    this@PaymentDetailsActivity.noNetworkToast()
            }
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.ERROR_BOOKING)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.EXCLUDE_WALLET)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        } else {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        }
    }

    /**
     * Negative button of the alerts. The confirmation and popups just close. ERROR_BOOKING, whose
     * negative button is ADD MONEY, opens WalletInfoActivity. EXCLUDE_WALLET falls back to Book
     * Online.
     */
    override fun cancelClick() {
        if (dialogType == this@PaymentDetailsActivity.getString(R.string.CONFIRM_BOOKING)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        }
        if (dialogType == this@PaymentDetailsActivity.getString(R.string.popupDetailsDialog)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        }
        if (dialogType == this@PaymentDetailsActivity.getString(R.string.popupDetailsReturnTripDialog)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.ERROR_BOOKING)) {
            intent = Intent(this, WalletInfoActivity::class.java)
            startActivity(intent)
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.EXCLUDE_WALLET)) {
            // Fall back to the first payment method and refresh the fare breakup
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            // The first method row is marked selected and becomes payMethodId, restoring the Book
            // Online defaults before the fare breakup refresh.
            payGayType = if (paymentOptionList.isNotEmpty())
                paymentOptionList[0].payGayTypeId
            else
                null
            layoutManager = LinearLayoutManager(this@PaymentDetailsActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this@PaymentDetailsActivity,
                this@PaymentDetailsActivity,
                paymentMethodList,
                lastSelectedPositionPaymentMethod
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList.size > 0) {
                payMethodId = paymentMethodList[0].payGayTypeId
            }
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            if (this@PaymentDetailsActivity.isNetworkAvailable())
                fareBreakupApi()
            else
                this@PaymentDetailsActivity.noNetworkToast()
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        } else {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        }
    }

    /**
     * Any button of a dialog that uses this listener just cancels the dialog.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    /**
     * Button of the ticket dialog. It opens BookingDetailsActivity with the route text stripped of
     * quotes, the parsed ticket, the PNR and the flag that shows the in-app review.
     */
    override fun onOkButtonClick() {
        intent = Intent(this, BookingDetailsActivity::class.java)

        intent.putExtra(
            this@PaymentDetailsActivity.getString(R.string.BOARDING_DESTINATION),
            boardingDestination.replace("\"", "")
        )

        intent.putExtra(
            this@PaymentDetailsActivity.getString(R.string.TICKET_DETAILS),
            ticketDetailsModel as Serializable?
        )
        intent.putExtra(
            this@PaymentDetailsActivity.getString(R.string.NAVIGATE_TYPE),
            this@PaymentDetailsActivity.getString(R.string.TICKET_DETAILS)
        )
        intent.putExtra(this@PaymentDetailsActivity.getString(R.string.PNR_NUMBER), pnrNumber)
        intent.putExtra(
            this@PaymentDetailsActivity.getString(R.string.showGooglePlayInAppReview),
            true
        )
        startActivity(intent)

    }

    /**
     * Asks for the ID proof a promotion coupon needs. Save stores the text as promoCouponUserID
     * and sends the fare breakup with offerSelected and isFareBreakupFail set. Cancel drops the
     * coupon, rebuilds the list and refreshes the fare breakup. The dialog cannot be dismissed any
     * other way.
     */
    private fun showpromoDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogView.findViewById<View>(R.id.etIDNumber) as TextInputEditText
        val btnYes = dialogView.findViewById<View>(R.id.text_save) as TextView
        val btnNo = dialogView.findViewById<View>(R.id.text_cancel) as TextView

        builder.setCancelable(false)
        builder.setView(dialogView)

        btnYes.setOnClickListener {
            if(isNetworkAvailable(this)) {
                promoCouponUserID = etIDNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }

        }

        btnNo.setOnClickListener {
            if (!promoCouponList.isEmpty()) {
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else {
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
            }
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if(isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }

            dialog.dismiss()
        }

        // dialog is assigned before show, and so before either button can fire, so the dismiss
        // calls in the listeners reach this dialog.
        dialog = builder.create()
        dialog.show()
    }

    /**
     * Resend button of the OTP dialog; its parameters are not used.
     */
    override fun onCenterButtonClick(name: String, email: String, phone: String) {
            if(isNetworkAvailable(this)) {
                resendOtpApi()
            } else {
                noNetworkToast()
            }
    }

    /**
     * Submit button of the OTP dialog. It keeps the dialog so the couponOtpUrl branch of success
     * can close it, rejects an empty OTP and otherwise sends the OTP for validation.
     */
    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
            alertBuilder = builder
            if (otp.length == 0) {
                toast("Please enter OTP")
            } else {
                if(isNetworkAvailable(this)) {
                    validateCouponOtpApi(otp)
                } else {
                    noNetworkToast()
                }
            }
    }

    /**
     * Builds the same ID proof dialog as showpromoDialog, with the same button handling.
     */
    fun showPaymentConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogView.findViewById<View>(R.id.etIDNumber) as TextInputEditText
        val btnYes = dialogView.findViewById<View>(R.id.text_save) as TextView
        val btnNo = dialogView.findViewById<View>(R.id.text_cancel) as TextView

        builder.setCancelable(false)
        builder.setView(dialogView)

        btnYes.setOnClickListener {
            if(isNetworkAvailable(this)) {
                promoCouponUserID = etIDNumber.text!!.toString()
                dialog.dismiss()
                offerSelected = true
                isFareBreakupFail = true
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
        }

        btnNo.setOnClickListener {
            if (!promoCouponList.isEmpty()) {
                findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                setPromoCouponAdapter(promoCouponList)
            } else {
                findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
            }
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if(isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }

        dialog = builder.create()
        dialog.show()
    }

    /**
     * Phone bookings, and operators without cancel protect, hide the option and turn it off.
     * Otherwise it is shown and turned on, and a mandatory setting also disables the checkbox so
     * it cannot be unticked.
     */
    private fun cancelProtectLayout() {
        if (isEPhoneBooking == "true") {
            findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
            findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
            isCancelProtect = false
        } else {
            if (!AppData.isCancelProtect()) {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).gone()
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = false
                isCancelProtect = false
            } else {
                findViewById<LinearLayout>(R.id.layout_cancel_protect).visible()
                isCancelProtect = true
                findViewById<CheckBox>(R.id.chkCancelProtect).isChecked = true

                if (AppData.isCancelProtectMandatory()) {
                    findViewById<CheckBox>(R.id.chkCancelProtect).isEnabled = false
                }
            }
        }
    }

    /**
     * Razorpay success: reports the payment id with the PNR through ApiRepo and shows the ticket
     * dialog at once, without waiting for the report's reply.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {

        Log.d(TAG, "RazorPaySuccess Message" + razorpayPaymentID)
        Log.d(TAG, "RazorPaySuccess Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + paymentData?.orderId)
        firebaseLogEvent(this, "payment_details", "payment_success", "razorpay payment success")

        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        val razorPaySuccessCall =
            apiInterface.razorPaySuccess(
                pnrNumber = pnrNumber.replace("\"", ""),
                razorId = paymentData?.paymentId.toString(),
                isTSBooking = "true"
            )

        razorPayPaymentSuccessUrl = razorPaySuccessCall.request().toString()

        Log.d(
            TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl " +
                    razorPayPaymentSuccessUrl
        )

        ApiRepo.callRetrofit(
            razorPaySuccessCall, this, razorPayPaymentSuccessUrl!!,
            this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessage),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this
        )
    }

    /**
     * Razorpay failure: reports the stored order id with the PNR and shows a payment failed dialog
     * that cannot be cancelled.
     */
    override fun onPaymentError(p0: Int, razorpayPaymentID: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message" + razorpayPaymentID)
        Log.d(TAG, "RazorPayFailure Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + paymentData?.orderId)
        firebaseLogEvent(this, "payment_details", "payment_failed", "razorpay payment failed")

        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        val razorPayFailureCall =
            apiInterface.razorPayFailure(
                pnrNumber = pnrNumber.replace("\"", ""),
                orderId = orderId.toString(),
                isTSBooking = "true"
            )

        razorPayPaymentFailureUrl = razorPayFailureCall.request().toString()

        Log.d(
            TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl " +
                    razorPayPaymentFailureUrl
        )

        ApiRepo.callRetrofit(
            razorPayFailureCall, this, razorPayPaymentFailureUrl!!,
            this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
        val builder = AlertDialog.Builder(this).create()
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        builder.setCancelable(false)
        view.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            builder.cancel()
        }
        builder.setView(view)
        builder.show()
    }

    /**
     * decodes a Base64 input string
     * */
    private fun decryptToBase64(str: String): String {
        // The input must be valid Base64, since Base64.decode throws IllegalArgumentException
        // otherwise.
        val data = str.toByteArray(Charsets.UTF_8)
        return Base64.decode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    /**
     * encodes the input string to Base64 format
     * */
    private fun encryptToBase64(str: String): String {
        val data = str.toByteArray(Charsets.UTF_8)
        // With Base64.DEFAULT the output is line-wrapped and ends with a newline.
        // decryptMerchantId trims it, while the gateway handlers send the text as produced.
        return Base64.encode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    /**
     * Gets back the MerchantId from the base64 format by removing the Base64 form of
     * the sub domain name joined with the server date
     *
     * @param receivedMerchantId base 64 format of the merchant ID
     *
     * @return returns the actual merchant ID*/
    private fun decryptMerchantId(receivedMerchantId: String): String {
        // The server date loses its dashes before being joined. Every occurrence of the encoded
        // prefix is removed from the decoded id, so an id that does not contain it comes back
        // whole.
        val toRemove =(  AppData.getSubDomainName().trim() + AppData.getServerDate().replace("-", "") .trim())
        val decodedString = encryptToBase64(toRemove).trim()
        val merchantId = decryptToBase64(receivedMerchantId).trim()
        return merchantId.replace(decodedString, "")
    }

    /**
     * Checkout error: the pipe-separated msg must have at least four fields, the fourth being the
     * PNR. The whole msg, Base64-encoded, is sent with that PNR, and the reply is only logged. A
     * payment failed dialog that cannot be cancelled follows.
     */
    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons" , response.toString())
        val text: String = response.get("msg").toString()

        val decodeText = text.split("|")
        val merchantID = encryptToBase64(text)
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        pnrNumber = decodeText[3]
        val conPayTechProcess3ApiCall = apiInterface.conPayTechProcess3Api(
            decodeText[3],
            merchantID,
            true
        )
        val conPayTechProcess3ApiUrl = conPayTechProcess3ApiCall.request().toString()
        Log.d(TAG, "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiUrl)
        conPayTechProcess3ApiCall
            .enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    Log.d(TAG, "onResponse: " + response.body())
                }

                override fun onFailure(call: Call<String>, t: Throwable) {

                }

            })

        val builder = AlertDialog.Builder(this).create()
        val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        builder.setCancelable(false)
        view.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            builder.cancel()
        }
        builder.setView(view)
        builder.show()
    }

    // Handles the payment gateway's response: sends the processed payment to the server and
    // shows the result dialog.
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons",response.toString())
        val originalInput = response.get("msg").toString()
        // msg is pipe-separated. The first field is checked below and the fourth is the PNR, so
        // msg needs at least four fields.
        val split = originalInput.split("|")
        val encodedString = encryptToBase64(originalInput)
        val retrofit = APIClient.getClient()!!
        val service = retrofit.create(ApiInterface::class.java)
        pnrNumber = split[3]

        val call = service.conPayTechProcess3Api(split[3], encodedString, true)

        val conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl $conPayTechProcess3ApiUrl"
        )

        // The report is sent with enqueue outside ApiRepo, so its outcome only reaches the log,
        // and the dialogs below do not wait for it.
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }

        })

        // "0300" in the first field marks a successful payment
        if (split[0] == "0300") {
            DialogUtils.customSingleButtonDialog(
                this,
                resources.getString(R.string.viewTicketMessage),
                resources.getString(R.string.viewTicket), R.drawable.ic_right, this
            )
        } else {
            // Any other first field shows a payment failed dialog that cannot be cancelled.
            val alertDialog = AlertDialog.Builder(this).create()
            val inflater =
                LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
            alertDialog.setCancelable(false)
            inflater.findViewById<ImageView>(R.id.img_icon)
                .setImageResource(R.drawable.ic_right)
            inflater.findViewById<TextView>(R.id.tvContent).text =
                resources.getString(R.string.paymentFailed)
            inflater.findViewById<Button>(R.id.btn_okay).text =
                resources.getString(R.string.okay)
            inflater.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                alertDialog.cancel()
            }
            alertDialog.setView(inflater)
            alertDialog.show()
        }
    }

    /**
     * Left button of the multi-button dialog; nothing happens here.
     */
    override fun onLeftButtonClick() {
    }
}
