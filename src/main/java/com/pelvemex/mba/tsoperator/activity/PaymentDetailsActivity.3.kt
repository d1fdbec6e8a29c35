package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String = PaymentDetailsActivity::class.java.simpleName

    private var authToken: String? = null

    private lateinit var seatDetails: SeatDetails
    private lateinit var contactDetails: Contacts
    private var passengerList: List<Seats> = ArrayList()
    private var gstId: String? = null
    private var gstName: String? = null
    private lateinit var schedules: Result
    private lateinit var boardingPoint: Stage
    private lateinit var dropOffPoint: Stage
    private var boardingAt: String? = null
    private var dropOff: String? = null
    private var phoneNumber: String? = null

    private var source: String = ""
    private var destination: String = ""

    private lateinit var paymentOptionList: List<PayGayType>
    private var returnDate: String = ""
    private var payCharges: List<PayGayType>? = null

    private var seats: String? = null
    private var boardingAtReturn: String? = null
    private var dropOffReturn: String? = null
    private var seatsReturn: String? = null
    private var returnResId: String? = null
    private var isRoundTrip: String? = null
    private var journeyDateReturn: String? = null
    private lateinit var schedulesReturn: Result
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPointReturn: Stage
    private var passengerListReturn: List<Seats> = ArrayList()
    private var isWhatsappEnabled: Boolean = false
    private var isBima: String? = null
    private var virtualBanksList: MutableList<rb_virtual_banks> = ArrayList()
    private var imgUrl: String? = null
    private var isWakeupOn: Boolean = false

    private fun init() {
        firebaseLogEvent(this, "payment_details", "payment_details", "payment details page")
        // The listener is registered before the preload so checkout results reach this activity.
        WLCheckoutActivity.Init.setPaymentResponseListener(this)
        WLCheckoutActivity.Init.preloadData(applicationContext)
        // hasExtra is true for an extra stored as null, in which case the !! throws.
        if (intent.hasExtra(getString(R.string.SOURCE))) source = intent.getStringExtra(getString(R.string.SOURCE))!!
        if (intent.hasExtra(getString(R.string.DESTINATION))) destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        if (intent.hasExtra(getString(R.string.IS_WAKEUP_ON))) {
            isWakeupOn = intent.getBooleanExtra(getString(R.string.IS_WAKEUP_ON), false)
        }
        if (intent.hasExtra(getString(R.string.SEAT_DETAILS))) {
            seatDetails = intent.getSerializableExtra(getString(R.string.SEAT_DETAILS)) as SeatDetails
            // contacts is required whenever seat details are passed; null throws.
            contactDetails = seatDetails.contacts!!
            // The counts are kept as text and stay null for an empty or absent list.
            if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty())
                seats = seatDetails.seats!!.size.toString()
            if (seatDetails.seatsReturn != null && seatDetails.seatsReturn!!.isNotEmpty())
                seatsReturn = seatDetails.seatsReturn!!.size.toString()
        }
        // The null check means the !! below cannot throw.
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
        // An exception here is only logged, leaving boardingAt or dropOff null.
        try {
            if (boardingPoint.id != null) boardingAt =
                boardingPoint.id!!
            if (dropOffPoint.id != null) dropOff =
                dropOffPoint.id!!
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

        // The stored preference values replace the stage ids read above; a missing preference
        // throws on the !!.
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        // Kept as the text "true" or "false", matching isRoundTrip.
        isBima = AppData.isBimaEnabled.toString()

        cancelProtectLayout()

        getPrefData()
        val bannerUrl = getPaymentPageBannerURL()
        if (!bannerUrl.isNullOrEmpty()) {
            paymentPageBanner.visible()
            Glide.with(this@PaymentDetailsActivity)
                .load(bannerUrl)
                .into(paymentPageBanner)
        } else {
            paymentPageBanner.gone()
        }
        // Schedule values take precedence, and the intent extras are only a fallback.
        text_dest.text = schedules.destination ?: destination
        text_source.text = schedules.origin ?: source
        // These preference times are replaced at the return-trip block below by the return
        // schedule's own times whenever the same condition holds.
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

        // A null phone number leaves the field empty.
        etMobileNumber.setText(phoneNumber)

        if (AppData.allowCashCouponValidationWithPhoneNumber) textInputEmail.hint = getString(R.string.emailOrPhoneNumber)
        try {
            // Dates show only when both boarding and dropping dates are known. An unrecognised
            // format gives the empty string, and a parse exception leaves the old text in place.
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
        setPaymentAdapter()

        setPassengerAdapter()
        setPassengerData(layout_passenger_name_view, passengerList)

        chkCoupon.setOnCheckedChangeListener { buttonView, isChecked ->
            onCouponCheckChanged(buttonView, isChecked)
        }
        chkPnr.setOnCheckedChangeListener { buttonView, isChecked ->
            onPnrCheckChanged(buttonView, isChecked)
        }

        // authToken must be set by this point (getPrefData runs above); a null token throws here.
        if (authToken!!.isEmpty()) {
            layout_coupon.visible()
            layout_payment_method.gone()
            layout_payment_option.visible()
        } else {
            layout_payment_method.visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }
        // This block runs after the one above and decides the final state: the method list stays
        // visible only with a non-empty token and wallet booking on, otherwise it is hidden again.
        if (authToken!!.isNotEmpty() && AppData.isWalletBooking) {
            layout_payment_method.visible()
            setPaymentMethodAdapter()
        } else {
            layout_payment_method.gone()
            layout_payment_option.visible()
        }

        // returnDate starts empty, so the return views stay hidden unless it is filled in before
        // this point.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()
        ) {
            layout_returnJ.visibility = View.VISIBLE
            layout_busDetailsReturn.visibility = View.VISIBLE
            layout_passengerReturn.visibility = View.VISIBLE
            // Stored as text, "true" here and "false" in the else branch.
            isRoundTrip = "true"
            layout_trip_details_return.visible()

            schedulesReturn = getScheduleReturn()
            text_source_r.text = schedulesReturn.origin
            text_dest_r.text = schedulesReturn.destination
            // Overrides the preference times shown earlier, so the return schedule wins.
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
            // The fallbacks are swapped on purpose: the return leg starts at the outbound
            // destination and ends at the outbound source.
            tvSourceDestReturn.text =
                (schedulesReturn.origin ?: destination) + " - " + (schedulesReturn.destination
                    ?: source)
            tvDeptTimeReturn.text = schedulesReturn.depTime
            tvArrivalTimeReturn.text = schedulesReturn.arrTime
            tvDateTimeReturn.text = journeyDateReturn

            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // Unlike the outbound ids, these are not guarded, so a null return stage id throws.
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

        // Only the first bank's image is used.
        if (virtualBanksList.size > 0) {
            imgUrl = "${virtualBanksList[0].imageUrl}"
        }
        // paymentOptionList must be initialised before this line, or reading it throws. The option
        // list is hidden when "Rb Pass" is offered and there is at most one option.
        if (AppData.payment_types?.contains("Rb Pass") == true && paymentOptionList.size <= 1) {
            layout_payment_option.gone()
        }

    }

}
