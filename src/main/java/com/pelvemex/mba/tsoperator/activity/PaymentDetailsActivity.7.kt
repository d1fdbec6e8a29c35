package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    // region variables
    private val TAG = ""

    /**
     * Holds the picked virtual bank as "id,s_Id"; it is empty until a bank is chosen.
     */
    private var v_bank: String = ""

     /**
      * Flags in this block are kept as the strings "true" or "false" and are compared as text, not
      * as Booleans.
      */
     var payMethodId: String? = null
     var payGayType: String? = null
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var isWalletPromotional: String? = null

    private var isSmartMiles: String? = null
    private var isRoundTripForOffer: String? = null
    private var isAllTrip: String? = null
    /**
     * -1 means no offer row is selected.
     */
    private var lastSelectedPositionOffers = -1
    /**
     * -1 means no promotion row is selected.
     */
    private var offerLastSelectedPosition = -1
    private var couponCode: String? = null
    private var offerCoupon: String? = null
    private var promoCoupon: String? = null
    private var useEDiscount: String? = null
    private var previousPnrNumber: String? = null
    private var phoneNumber: String? = null

    private var dialog: AlertDialog? = null

    private var alertDialog: AlertDialog? = null
    private var dialogType: String? = null
    private var excludeWallet: String? = null
    /**
     * Reading this before it is assigned throws, and the onClick catch only logs it.
     */
    private lateinit var paymentOptionList: List<com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType>
    private lateinit var paymentMethodList: List<PayGayType>
    /**
     * Starts empty, so the isNotEmpty checks work before any data arrives.
     */
    private var virtualBanksList: List<rb_virtual_banks> = ArrayList()
    private lateinit var layoutManagerPhoneBooking: RecyclerView.LayoutManager

    private lateinit var offerTypeList: List<OffersDropdown>
    private var offerCouponList: List<OfferCoupon> = ArrayList()

    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    var selectedOfferType: String? = null

    private var smartMilesList: List<SmartMile> = ArrayList()

    private lateinit var phoneBookingHintAdapter: PhoneBookingHintAdapter
    private var phoneBookHintList: MutableList<PhoneBookHint> = mutableListOf()
    private var returnDate: String = ""

    private var isAlreadyPopShowing: Boolean = false

    private var appliedCouponList: MutableList<AppliedCoupon> = mutableListOf()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter

    /**
     * Set true before the fare request when a promotion coupon is applied. Switching payment
     * method resets it to false.
     */
    private var isFareBreakupFail = false
    /**
     * Kept in the same order as appliedCouponList, one entry per applied coupon.
     */
    private var couponDetails = mutableListOf<CouponDetails>()
    private var offerSelected:Boolean = false
    private var imgUrl: String? = null
    // endregion

    override fun onClick(view: View, position: Int) {
        // Any exception in a branch is logged and the rest of that branch is skipped. Flags and
        // views already changed before the throw keep their new values.
        try {
            // Dispatches on the clicked view's tag. Adapter rows are matched by their adapter TAG
            // constant and buttons by string resources. Branches are tested in order and the first
            // equal one wins, so a resource string equal to an adapter TAG would be handled by the
            // earlier branch.
            when (view.tag) {

                PaymentOptionsAdapter.TAG -> {
                    // Changing the payment option drops the coupon details built for the earlier
                    // option.
                    couponDetails.clear()
                    payGayType = paymentOptionList[position].payGayTypeId
                }
                VirtualPaymentBankAdapter.TAG -> {
                    couponDetails.clear()
                    // Stores the bank as "id,s_Id". For example, id 12 and s_Id 7 give "12,7".
                    v_bank = virtualBanksList[position].id.toString() + "," + virtualBanksList[position].s_Id.toString()
                    imgUrl = virtualBanksList[position].imageUrl.toString()
                }

                PaymentMethodAdapter.TAG -> {
                    AppData.setSelectFirstOption(false)
                    payMethodId = paymentMethodList[position].payGayTypeId
                    when (payMethodId) {

                        "1" -> {
                            isAlreadyPopShowing = false
                            isEPhoneBooking = "false"
                            isWalletBooking = "false"
                            isWalletPromotional = "false"
                            // Online payment falls back to the first payment option. An empty list
                            // leaves payGayType null until the user picks one.
                            payGayType = if (paymentOptionList.isNotEmpty()) {
                                paymentOptionList[0].payGayTypeId
                            } else {
                                null
                            }
                            // Showing a dialog while the activity is finishing has no valid window
                            // and can throw. In that case the dialog is skipped but the rest of
                            // the switch still runs.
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
                            // String?.equals returns false for a null receiver, so the warning
                            // only appears once a coupon has set excludeWallet to "true", and only
                            // while the promotion coupon block is visible. dialogType records
                            // which alert is open for the dialog callback.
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
                            // Wallet and phone modes send an empty payGayType. The
                            // promotional-info path below sends "3" instead.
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
                    // The flags above are already changed when the network is missing. Only the
                    // fare request is skipped, and a toast is shown.
                    if (isNetworkAvailable(this)) {
                        cancelProtectLayout()
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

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
                    // Unlike the other payment paths, this one loads the customer balance instead
                    // of requesting the fare breakup.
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

                    // Inflated without a parent because the bottom sheet becomes its container.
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
                    phoneHint.pbhColor = colorStruct?.iconsAndButtonsColor!!

                    phoneBookHintList.add(phoneHint)

                    val phoneHint1 = PhoneBookHint()
                    phoneHint1.pbhBanner = R.drawable.ic_sms
                    phoneHint1.pbhText = getString(R.string.phoneBookB)
                    phoneHint1.pbhColor = colorStruct?.iconsAndButtonsColor!!
                    phoneBookHintList.add(phoneHint1)

                    val phoneHint2 = PhoneBookHint()
                    phoneHint2.pbhBanner = R.drawable.ic_confirmation
                    phoneHint2.pbhText = getString(R.string.phoneBookC)
                    phoneHint2.pbhColor = colorStruct?.iconsAndButtonsColor!!
                    phoneBookHintList.add(phoneHint2)

                    val phoneHint3 = PhoneBookHint()
                    phoneHint3.pbhBanner = R.drawable.ic_auto_cancel
                    phoneHint3.pbhText = getString(R.string.phoneBookD)
                    phoneHint3.pbhColor = colorStruct?.iconsAndButtonsColor!!
                    phoneBookHintList.add(phoneHint3)

                    // The hint cards scroll sideways as a carousel.
                    layoutManagerPhoneBooking = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
                    view.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager = layoutManagerPhoneBooking

                    phoneBookingHintAdapter = PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
                    view.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter = phoneBookingHintAdapter
                    dialog.show()
                    // Colours are applied after show, and only when a colour response is stored.
                    colorStruct?.let { colorCode ->
                        changeColorCode(
                            colorCode.iconsAndButtonsColor,
                            tvClose,
                            10,
                            colorCode.textTitleColor
                        )
                    }
                    // The fare request starts right after the sheet is shown, without waiting for
                    // it to be closed.
                    if (isNetworkAvailable(this)) {
                        cancelProtectLayout()
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

                OfferTypeAdapter.TAG -> {

                    Log.d(TAG, "position=> ${offerTypeList[position].name.toString()}")

                    findViewById<TextView>(R.id.offer_clear).visible()
                    // Matches the offer type by its exact display name. A name that differs in
                    // spelling or case falls to else, which hides every offer layout. Every branch
                    // first clears the smart-miles flag, offer coupon, PNR, phone number and
                    // e-discount, so only the newly picked offer kind can be sent with the fare
                    // request.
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
                            // Smart miles stay off here. They are only switched on by APPLY_OFFER.
                            isSmartMiles = "false"
                            offerCoupon = ""
                            previousPnrNumber = ""
                            phoneNumber = ""
                            useEDiscount = "false"
                            Log.d(TAG,"smartMilesList ${smartMilesList.size}")

                            // Set so a later APPLY_OFFER or REMOVE_OFFER knows that smart miles
                            // are selected.
                            selectedOfferType = offerTypeList[position].name.toString()
                            if(smartMilesList.isNotEmpty()) {
                                // Smart miles entries are listed through the offer coupon adapter
                                val smartCouponDummyList = mutableListOf<OfferCoupon>()
                                for (smartMile in smartMilesList) {
                                    val model = OfferCoupon()
                                    // Each smart-mile entry is shown through an OfferCoupon whose
                                    // description is its used points. For example, usedPoints 150
                                    // gives the description "150".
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
                            // Set so a later APPLY_OFFER or REMOVE_OFFER knows that offer coupons
                            // are selected.
                            selectedOfferType = offerTypeList[position].name.toString()
                            findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                            findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()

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
                            // Set so a later APPLY_OFFER or REMOVE_OFFER knows that promotion
                            // coupons are selected.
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

                // APPLY_OFFER is routed by selectedOfferType, which only the "Offer Coupons",
                // "Smart Miles" and "Promotion Coupons" picks set. Picking any other offer type
                // leaves the earlier value in place.
                getString(R.string.APPLY_OFFER) -> {
                    when (selectedOfferType) {
                        "Offer Coupons" -> {
                            // rootView is the window root, so this lookup searches the whole
                            // screen for the first view with these ids, not only inside
                            // offerCouponsNew.
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).setText("")
                            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = offerCouponList[position].couponCode
                            offerCoupon = offerCouponList[position].couponCode.toString()
                            // isRoundTrip.toString() turns a null field into "null", which is not
                            // "true". Such a coupon is treated as not valid for round trips and
                            // valid for one-way trips.
                            isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                            // A trip counts as round only when AppData reports one and a return
                            // date has been set. A round-trip flag with an empty returnDate takes
                            // the one-way path.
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
                                    // -1 clears the highlighted row, and rebuilding the adapter
                                    // redraws the list without a selection. The fare is still
                                    // refreshed afterwards.
                                    lastSelectedPositionOffers = -1
                                    if (offerCouponList.isNotEmpty())
                                        offerTypeList[position].name?.let {
                                            setOfferCouponAdapter(offerCouponList, it)
                                        }
                                    if (isNetworkAvailable(this)) {
                                        fareBreakupApi()
                                    } else {
                                        noNetworkToast(this)
                                    }

                                }
                            } else {
                                // Errors on the one-way path are logged here, so they do not reach
                                // the outer catch.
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
                            // "true" here is what sends the smart-miles redemption with the fare
                            // request.
                            isSmartMiles = "true"
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    }

                    // This is a separate check after the when, which has no "Promotion Coupons"
                    // branch. So this block is the only handler for that offer type. position
                    // indexes promoCouponList here, not offerTypeList.
                    if(selectedOfferType == "Promotion Coupons")
                    {
                       try {
                            // The lookup is scoped to promotionalCouponsNew.
                            // appliedCouponLinearLayout and tvPromotionCouponCode are also looked
                            // up under offerCouponsNew, and scoping picks this block's copies.
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).visible()
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).setText("")
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = promoCouponList[position].couponCode
                            Log.d(TAG, "promoCouponList==> ${promoCouponList.size}")
                            promoCoupon = promoCouponList[position].couponCode.toString()
                            isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                            // excludeWallet and isAllTrip are only overwritten when this coupon
                            // supplies a value. A null field keeps whatever the previously applied
                            // coupon set, and the wallet checks and the one-way check below read
                            // that value.
                            if (promoCouponList[position].excludeWallet != null)
                                excludeWallet = promoCouponList[position].excludeWallet.toString()
                            if (promoCouponList[position].isAllTrip != null)
                                isAllTrip = promoCouponList[position].isAllTrip!!.toString()
                            if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                                if (isRoundTripForOffer == "true") {
                                    // When the stored "promotion coupon" preference is true, the
                                    // fare is not requested here and showpromoDialog runs instead.
                                    // A missing preference makes the !! throw, and the catch below
                                    // logs it.
                                    if (ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!) {
                                        showpromoDialog()
                                    } else {
                                        // offerSelected and isFareBreakupFail are both set before
                                        // the request so the fare breakup result can tell that a
                                        // promotion coupon was just applied.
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
                                    // -1 clears the highlighted promotion row before the list is
                                    // redrawn.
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
                                // On a one-way trip, a round-trip coupon is refused only when
                                // isAllTrip is exactly "false". If isAllTrip was never set it
                                // stays null, so the coupon is accepted.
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

                // Removing an offer clears only the value of the selected kind, resets
                // useEDiscount from getUseETicket, and requests the fare again.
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
                            // Cleared after the request is started, and also when there is no
                            // network.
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

                // Removes the same index from appliedCouponList and couponDetails, so the two
                // lists must be added to in step and stay the same length. If either is shorter
                // than position, removeAt throws and the outer catch only logs it.
                AppliedCouponAdapter.TAG -> {
                    if(appliedCouponList.isNotEmpty())
                    {
                        appliedCouponList.removeAt(position)
                        couponDetails.removeAt(position)
                        appliedCouponAdapter.notifyData(appliedCouponList)
                    }
                    // After the last coupon is removed, the screen returns to the cash coupon
                    // entry and unchecks the coupon box.
                    if (appliedCouponList.size == 0) {
                        findViewById<LinearLayout>(R.id.layout_applied_coupon).gone()
                        findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
                        findViewById<LinearLayout>(R.id.btnRemoveCoupon).gone()
                        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
                        findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
                    }
                   // The fare is refreshed on every click here, even when the list was already
                   // empty.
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
}
