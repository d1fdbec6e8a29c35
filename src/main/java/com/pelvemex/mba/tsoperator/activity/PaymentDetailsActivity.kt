package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.getRbVirtualBanks1
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.util.ArrayList

/**
 * This activity is itself the listener for item clicks, view clicks, API responses, dialogs and
 * both payment results (Razorpay through PaymentResultWithDataListener, WL checkout through
 * PaymentResponseListener), so all of those callbacks arrive on this one instance and share the
 * fields below.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private var alertBuilder: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    private var appliedCouponAdapter: AppliedCouponAdapter? = null
    private var boardingPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var bookTicketUrl: String? = null
    private var couponOtpUrl: String? = null
    private var couponUrl: String? = null
    private var customerBalanceUrl: String? = null
    private var dealsUrl: String? = null
    private var dialog: AlertDialog? = null
    private var dropOffPoint: Stage? = null
    private var dropOffPointReturn: Stage? = null
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var fareBreakupList: MutableList<FareBreakup>? = null
    private var fareBreakupUrl: String? = null
    private var isAlreadyApplied = false
    private var isAlreadyPopShowing = false
    private var isFareBreakupFail = false
    private var isWakeupOn = false
    private var isWhatsappEnabled = false
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var offerSelected = false
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var offerTypeList: MutableList<OffersDropdown>? = null
    private var offersList: MutableList<OfferCoupon>? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var payGayType: String? = null
    private var payGayUrl: String? = null
    private var payMethodId: String? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentMethodList: MutableList<PayGayType>? = null
    private var paymentOptionList: MutableList<PayGayType>? = null
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    private var previousPnrUrl: String? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var razorPayPaymentSuccessUrl: String? = null
    private var resendOtpUrl: String? = null
    private var roundTripUrl: String? = null
    private var schedules: Result? = null
    private var schedulesReturn: Result? = null
    /**
     * Numeric total starting at 0.0; totalFare keeps a separate text value "0.0", and assigning
     * one does not change the other.
     */
    private var totalPayableFare = 0.0
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    private var voucherActivityPojo: VoucherActivityPojo? = null

    /**
     * Derived from the class name, so renaming the class also renames the log tag.
     */
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

    /**
     * These strings start as "" rather than null but are still declared nullable, so readers need
     * a null check anyway.
     */
    private var gstId: String? = ""
    private var gstName: String? = ""
    /**
     * Lists start empty and non-null, so they can be iterated or appended to before any data
     * arrives.
     */
    private var passengerList: MutableList<Seats> = ArrayList()
    private var passengerListReturn: MutableList<Seats> = ArrayList()
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()
    private var seatDetails = SeatDetails()
    private var contactDetails = Contacts()
    private var originId: String? = ""
    private var destinationId: String? = ""
    private var resId: String? = ""
    private var boardingAt: String? = ""
    private var boardingAtReturn: String? = ""
    private var dropOff: String? = ""
    private var dropOffReturn: String? = ""
    private var seats: String? = ""
    private var seatsReturn: String? = ""
    /**
     * Flags below are kept as text such as "true" or "false", not Boolean, so any check has to
     * compare strings; a null here matches neither value.
     */
    private var nativeAppType: String? = "10"
    private var isMobileApp: String? = "true"
    private var isRoundTrip: String? = "false"
    private var isSmartMiles: String? = "false"
    private var returnResId: String? = ""
    private var deviceId: String? = ""
    private var referralCode: String? = ""
    private var v_bank: String? = ""
    private var isEPhoneBooking: String? = "false"
    private var isWalletBooking: String? = "false"
    private var isWalletPromotional: String? = "false"
    private var authToken: String? = ""
    private var totalFare: String? = "0.0"
    /**
     * -1 marks "nothing selected" for these list positions; any real adapter position is 0 or
     * greater.
     */
    private var offerLastSelectedPosition = -1
    private var lastSelectedPositionOffers = -1
    private var lastSelectedPositionPaymentMethod = -1
    private var lastPositionOfferType = -1
    /**
     * Declared with val, so these values stay fixed for the life of the instance and cannot be
     * filled in later.
     */
    private val isPrimary = true
    private val idCardType: String? = ""
    private val idCardNumber: String? = ""
    private var htmlBody: String? = ""
    private var pnrNumber: String? = ""
    private var phoneNumber: String? = ""
    private var previousPnrNumber: String? = ""
    private var seatsWithComma: String? = ""

    /**
     * Also val: the coupon type and platform flag are constant for every request this instance
     * builds.
     */
    private val couponType: String? = "2"
    private val isAndroid: String? = "true"
    private var offerCoupon: String? = ""
    private var promoCoupon: String? = ""
    private var promoCouponUserID: String? = ""
    private var selectedOfferType: String? = ""
    private var couponCode: String? = ""
    private var otp: String? = ""
    private var key: String? = ""
    private var email: String? = ""
    private var responseFormat: String? = "json"
    private var privilegeCardNumber: String? = ""
    private var useEDiscount: String? = "false"
    private var offerCouponList: MutableList<OfferCoupon> = ArrayList()
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private var smartMilesList: MutableList<SmartMile> = ArrayList()
    private var returnDate = ""
    private var journeyDate = ""
    private var journeyDateReturn = ""
    private var isRoundTripForOffer: String? = "false"
    private var isAllTrip: String? = "false"
    private var excludeWallet: String? = "false"
    private var smartMilesDiscount: String? = ""
    private var isBima: String? = "false"
    private var taxStatus: String? = ""
    private var boardingDestination: String? = ""
    private var ticketDetailsModel = TicketDetailsModel()

    private var seatNumber: String? = null

    private var dealForReservation = DealForReservation()
    private var dialogType: String? = ""

    /**
     * Unlike the text flags above, which start as "false", this Boolean defaults to true.
     */
    private var isCancelProtect: Boolean = true
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var source: String? = ""
    private var destination: String? = ""

    private var payCharges: MutableList<PayGayType> = ArrayList()
    private var phoneBookHintList: MutableList<PhoneBookHint> = ArrayList()
    private var orderId: String? = ""
    /**
     * Evaluated once, when the activity object is constructed and before any lifecycle callback
     * runs; the result is held in a mutable list for this instance.
     */
    private var virtualBanksList: MutableList<rb_virtual_banks> = getRbVirtualBanks1()
    private var imgUrl: String? = ""
    private var serviceDetailsUrl: String? = ""
    private var paymentpagehtml: String? = ""
    private var paymentinnerpagehtml: String? = ""
    private var ppnnr: String? = ""

}
