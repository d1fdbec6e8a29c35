package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var resId: String? = null
    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var seatNumber: String? = null
    private var nativeAppType: String? = null
    private var isMobileApp: String? = null
    private var isRoundTrip: String? = null
    private var isSmartMiles: String? = null
    private var returnResId: String? = null
    private var deviceId: String? = null
    // Non-null with a default of "1", so fareBreakupApi always sends a value for it.
    private var isEPhoneBooking: String = "1"
    private var isWalletBooking: String? = null
    private var authToken: String? = null
    private lateinit var seats: String
    private var seatsReturn: String? = null
    private var previousPnrNumber: String? = null
    private var phoneNumber: String? = null
    private var offerCoupon: String? = null
    private lateinit var promoCoupon: String
    private var promoCouponUserID: String? = null
    private var privilegeCardNumber: String? = null
    private var useEDiscount: String? = null
    private lateinit var seatDetails: SeatDetails
    private lateinit var returnDate: String

    private var fareBreakupUrl: String? = null
    private var offerSelected: Boolean = false
    private var isBima: String? = null
    private var isCancelProtect: Boolean = false
    private var couponDetails: List<CouponDetails>? = null

    // Builds the fare breakup request from the activity's current booking fields and sends it
    // through ApiRepo. seats, promoCoupon, seatDetails and returnDate are lateinit and must be
    // assigned before this runs. Otherwise UninitializedPropertyAccessException is thrown.
    private fun fareBreakupApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val fareBreakupRequest = FareBreakupRequest()
        val seatNumbers: MutableList<String> = ArrayList()
        if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty()) {
            // Copies every seat number in order. The bound works out to size, so a list of 3 seats
            // adds indices 0, 1 and 2. A seat with a null seatNumber throws.
            for (i in 0 until (seatDetails.seats?.size?.minus(1) ?: 0) + 1) {
                    seatNumbers.add(seatDetails.seats!![i].seatNumber!!)
            }
        }
        fareBreakupRequest.seatNumbers = seatNumbers
        if (seats.isNotEmpty())
            // Integer.valueOf throws NumberFormatException if seats holds anything other than a
            // plain integer. An empty string skips this and leaves noOfSeats unset.
            fareBreakupRequest.noOfSeats = Integer.valueOf(seats)
        val returnSeatsSeatNumbers: MutableList<String> = ArrayList()
        // Return seat numbers are sent only for a round trip with a non-empty returnDate.
        // Otherwise returnSeatNumbers goes out as an empty list, not null.
        if (AppData.isRoundTrip && returnDate.isNotEmpty() && seatDetails.seatsReturn != null) {
            if (seatDetails.seatsReturn!!.isNotEmpty()) {
                for (i in 0 until seatDetails.seatsReturn?.size!!.minus(1) + 1) {
                        returnSeatsSeatNumbers.add(seatDetails.seatsReturn!![i].seatNumber!!)
                }
            }

        }
        fareBreakupRequest.returnSeatNumbers = returnSeatsSeatNumbers
        fareBreakupRequest.passengerTitles = PassengerTitles()
        val previousPnrDetails = PreviousPnrDetails()
        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber
        fareBreakupRequest.previousPnrDetails = previousPnrDetails
        fareBreakupRequest.boardingAt = boardingAt
        fareBreakupRequest.dropOff = dropOff
        // One-way bookings send empty strings for the return boarding and drop-off points rather
        // than null.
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
        val promoCoupon = PromoCoupon()
        // A PromoCoupon object is always attached. Its code and id proof are filled only when a
        // promo code was entered, so no code means an empty coupon.
        if (this.promoCoupon.isNotEmpty()) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = promoCouponUserID
        }

        // The stored flag is force-unwrapped below, so a missing preference throws here.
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

        var fromStationCode = ModelPreferencesManager.getString("pref source id copy")
        var toStationCode = ModelPreferencesManager.getString("pref destination id copy")

        // Station ids stored as "prefix:code" keep only the part after the first colon, e.g.
        // "12:HYD" becomes "HYD". A value ending in a colon yields an empty code.
        if (fromStationCode!!.contains(":")) {
            fromStationCode = fromStationCode.split(":")[1]
        }

        if (toStationCode!!.contains(":")) {
            toStationCode = toStationCode.split(":")[1]
        }

        // authToken is force-unwrapped here, so a null token throws before any request is built.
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

        // request() only builds the OkHttp request without sending it, so its string form can be
        // logged and passed to ApiRepo before the call runs.
        fareBreakupUrl = call.request().toString()

        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest ${Gson().toJson(fareBreakupRequest)}")

        ApiRepo.callRetrofit(call, this, fareBreakupUrl!!, this, progress_bar, this)
    }

    // Applies the server-supplied colours to the screen's views in sequence. The first failure
    // skips every later view and shows a generic toast. The one exception is item_seat_number,
    // which has its own catch.
    fun setColorTheme() {
        try {
            // Nothing is recoloured when no colour response is stored, so the layout's own colours
            // stay.
            ModelPreferencesManager.getAppColorResponse()?.run {
                changeColorCode(
                    bookingBgColor,
                    payment_toolbar,
                    4,
                    textTitleColor
                )
                // A failure on this view alone is swallowed so that the remaining views still get
                // themed.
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
                // parseColor throws IllegalArgumentException for an unparseable placeholder
                // colour. That lands in the outer catch and shows the toast after all views above
                // are already recoloured.
                Color.parseColor(textFieldPlaceholderColor)
            }
        }catch (e:Exception){
            toast(this@PaymentDetailsActivity, getString(R.string.something_went_wrong))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because init and setColorTheme reach views through
        // synthetic properties that need it inflated.
        setContentView(R.layout.activity_payment_details)

        // Reset on every entry to this screen so the first option starts out selected.
        AppData.selectFirstOption = true
        init()
        // Runs after init so theming works on the views in the state init leaves them.
        setColorTheme()
        updateFirebase("paymentpage", "paymentPage", this)
        // The reservation deals request is only made when a network is available. Offline, the
        // user gets a toast and nothing is fetched.
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else {
            noNetworkToast(this)
        }
    }

}
