package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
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
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG = "PaymentDetailsActivity"
    private var returnDate: String = ""

    private var promoCoupon: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var offerSelected: Boolean = false
    private lateinit var appliedCouponList: MutableList<AppliedCoupon>
    // Defaults to "2", so Continue opens the dialog without a gateway type unless the id becomes
    // "1" or the method section is hidden.
    private var payMethodId: String? = "2"
    private lateinit var phoneNumber: String
    private lateinit  var isSmartMiles: String
    private var payGayType: String? = null
    private var isAlreadyApplied = false
    private var isCancelProtect = false
    private var lastPositionOfferType = -1
    private var couponCode: String = ""
    private var email: String? = ""
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = ""

    override fun onClick(v: View?) {

        // A null view matches no branch, so the click does nothing.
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
            intent = Intent(this, TermsAndConditionActivity::class.java)
            startActivity(intent)
        } else if (v?.id == R.id.layout_payment_view_details) {
            // Toggles on the passenger list's visibility: expanded shows passengers and fare
            // breakup, collapsed shows the summary and the tax note.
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

                // The return traveller section needs both a round trip and a non-empty return
                // date.
                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    layout_traveller_details_return.visible()

                } else {
                    layout_traveller_details_return.gone()
                }
            }
        } else if (v?.id == R.id.btnPreviousPnr) {
            if (etPnrNumber.text!!.isEmpty()) {
                toast(this, "Please enter the pnr number")
            } else if (etMobileNumber.text!!.isEmpty()
                || etMobileNumber.text.toString().length < AppData.phoneNumCount
            ) {
                toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
            } else {
                // Stored only after both fields pass, so previousPnrApi runs with the validated
                // values.
                previousPnrNumber = etPnrNumber.text.toString()
                phoneNumber = etMobileNumber.text.toString()
                if (this.isNetworkAvailable()) {
                    previousPnrApi()
                } else {
                    noNetworkToast(this)
                }

            }
        }  else if (v?.id == R.id.btnValidateCoupon) {

            couponCode = etCouponCode.text.toString()
            // Trimmed so an email of only spaces counts as empty below.
            email = etEmail.text.toString().trim()

            // appliedCouponList is lateinit, so it must be assigned before this button is clicked
            // or this read throws.
            if (appliedCouponList.isNotEmpty()) {
                for (appliedCoupon in appliedCouponList) {
                    // Stop at the first match, or a later entry with a different code would reset
                    // the flag to false.
                    isAlreadyApplied = appliedCoupon.couponCode == couponCode
                    if (isAlreadyApplied) break
                }
            }

            // Checked in this order: empty code, missing email, already applied, then network, so
            // only the first failing check shows a toast.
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

            couponCode = ""
            email = ""
            etEmail.setText("")
            etCouponCode.setText("")
            etCardNumber.setText("")

            layout_privilege_card.gone()
            // Reset to its initial -1 before setOffersAdapter rebuilds the offer list.
            lastPositionOfferType = -1
            setOffersAdapter()


        } else if (v?.id == R.id.btnRemoveCoupon) {

            layout_cash_coupon.gone()
            layout_add_more_coupon.visible()
        }else if (v?.id == R.id.btnValidateCard) {

            if (etCardNumber.text!!.isEmpty()) {
                toast(this, "Please enter card number")
            } else {
                // The card number is kept even when offline, so a later fareBreakupApi call still
                // has it.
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
                // The promo code is kept even when offline, like the card number.
                promoCoupon = etPromoCoupon.text.toString()

                if (this.isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }else if (v?.id == R.id.imgRemovePnrDiscount) {
            // The PNR values are cleared before fareBreakupApi runs.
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
            // Clears every offer input; isSmartMiles and useEDiscount go back to the string
            // "false", not to an empty string.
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

            // The fare is refetched after the clear so it reflects no offer.
            if (this.isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast(this)
            }


        }
        else if(v?.id == R.id.chkCancelProtect)
        {
            isCancelProtect =  chkCancelProtect.isChecked
            //hitting api for refreshing fare details
            fareBreakupApi()
        }
        else if (v?.id == R.id.btnContinue) {

            Log.d(TAG, "payMethodId======> $payMethodId")
            // With the payment method section hidden, a gateway type is required whatever
            // payMethodId holds.
            if (layout_payment_method.visibility == View.GONE) {
                if (payGayType != null && payGayType!!.isNotEmpty()) {
                    showPopUpDetailsDialog()
                } else {
                    toast(this, "Please select payment option")
                }
            }
            //Payment Gateway Selection
            else if (payMethodId != null) {

                // Only method "1" requires a gateway type; any other non-null id goes straight to
                // the confirmation dialog.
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

}
