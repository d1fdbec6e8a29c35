package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Payment gateway results from both Razorpay and WLCheckout are delivered to this activity through
 * the listener interfaces it implements, alongside the dialog and API callbacks.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName

    private var originId = ""
    private var destinationId = ""
    private var resId = ""
    private var boardingAt = ""
    private var dropOff = ""
    private var returnResId = ""
    private var authToken: String? = ""
    private var totalFare = ""
    private var phoneNumber = ""
    private var seatsWithComma = ""
    private var returnDate = ""
    private var journeyDate = ""
    private var journeyDateReturn = ""
    private var isBima = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()

    // Cash coupon checkbox: unchecking drops all applied coupons and reloads the fare breakup
    private fun onCashCouponCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked)
            findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
        else {
            // Both coupon lists are cleared before the fare breakup call, so the request carries
            // no coupons. When offline, the lists stay cleared but the fare is not reloaded.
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
            // Unlike the cash coupon path, unchecking only hides the PNR sections. No state is
            // cleared and no fare is reloaded.
            findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
            findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
        }
    }

    fun setPassengerData(layout_passenger: LinearLayout, pArray: List<Seats>) {
        // Old rows are removed first, so an empty list leaves the container empty.
        layout_passenger.removeAllViews()
        if (pArray.isNotEmpty()) {
            for (i in 0 until pArray.size) {
                // With a null parent, the layout params from the item's root are not applied.
                // addView then gives the row the default params.
                val view = layoutInflater.inflate(R.layout.item_passenger_name_view, null)
                val itemPassengerName = view.findViewById<TextView>(R.id.item_passenger_name)
                val itemSeatNumber = view.findViewById<TextView>(com.mba.yogeshbus.R.id.item_seat_number)
                // Colours are applied only when an app colour response is stored. Otherwise the
                // layout defaults stay.
                ModelPreferencesManager.getAppColorResponse()?.let {
                    changeColorCode(it.iconsAndButtonsColor, itemSeatNumber, 0, it.textTitleColor)
                }
                itemPassengerName.text = pArray[i].name
                itemSeatNumber.text = pArray[i].seatNumber
                layout_passenger.addView(view)
            }
        }
    }

    private fun checkBimaEnableCase() {
        // Only the exact string "true" takes this branch. Any other value, including the empty
        // default, shows the payment method list.
        if (isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            findViewById<LinearLayout>(R.id.layout_payment_option).visible()

        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            // The payment method adapter is set only on this path.
            setPaymentMethodAdapter()
        }
    }

    private fun getPrefData() {
        // Any exception stops the remaining reads, so fields assigned before the failure keep
        // their new values and later ones keep their defaults.
        try {
            if (ModelPreferencesManager.getLoginResponse() != null)
                // The !! throws whenever body, customer or mobileNumber is null, even if a login
                // response exists. The catch below then handles it.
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
                // A null result from getDateEDMY throws here and skips every later preference.
                journeyDate = getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            // An empty return date leaves journeyDateReturn as "" instead of trying to parse it.
            if (ModelPreferencesManager.getString("pref journey date day return") != null &&
                ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()
            )
                journeyDateReturn =
                    getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
            if (ModelPreferencesManager.getLoginResponse() != null)
                // The result stays nullable because the whole chain is safe-called, so authToken
                // can become null even when a login response exists.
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
     * Every view below shares this activity's single onClick handler, which has to tell them apart
     * by view id.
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
        // A click listener fires only on user taps. A programmatic setChecked does not reach
        // onClick.
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
    }
}
