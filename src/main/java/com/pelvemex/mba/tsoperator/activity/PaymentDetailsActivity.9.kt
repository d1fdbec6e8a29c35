package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.util.Patterns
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
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.GsonBuilder
import com.razorpay.Checkout
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import org.json.JSONObject

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private var responseFormat: String?=null
    private var dialogType: String? = null
    private var contactDetails: Contacts?=null
    private var deviceId: String? = null
    private var couponCode: String? = null
    private var key: String?=null
    private var email: String?=null

    private var couponUrl: String?=null
    private var couponOtpUrl: String?=null
    private var resendOtpUrl: String?=null

    private var dialog: AlertDialog?=null

    private val TAG = PaymentDetailsActivity::class.java.simpleName

    /**
     * The dialogs run as a chain: popup details, then round-trip popup, then booking confirmation.
     * A popup that is shown stops the chain here. When popups are disabled, the flow goes straight
     * to confirmation.
     */
    private fun showPopUpDetailsDialog() {
        if (AppData.isPopUpEnabled) {
            // Gson returns null for a missing preference, so an absent or empty entry falls
            // through to the round-trip popup rather than throwing.
            if (GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("popupDetails", null), PopupDetails::class.java) != null) {
                val popupDetails = GsonBuilder().create().fromJson(ModelPreferencesManager.getPreferences().getString("popupDetails", null), PopupDetails::class.java)
                if (popupDetails?.id != null) {
                    // All dialogs report to this activity, so dialogType tells the click callback
                    // which dialog was answered.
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

    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.isPopUpEnabled) {
            // The same fall-through applies, but here every miss goes straight to the confirmation
            // dialog.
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
            // paymentId is sent as the Razorpay order id, and the amount goes unchanged as a
            // string. It must already be in the currency's smallest unit.
            options.put("order_id", paymentId)
            options.put("amount", totalAmount)


            val preFill = JSONObject()
            preFill.put("email", email)
            preFill.put("contact", mobile)


            options.put("prefill", preFill)

            // The result arrives through this activity's PaymentResultWithDataListener callbacks,
            // not as a return value.
            co.open(this, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    private fun showDialog() {
        var dialogMsg = getString(R.string.paymentConfirmText)
        // The hold time is fixed text. A missing email or mobile is replaced with the empty-string
        // resource.
        dialogMsg = dialogMsg.replace("{TIME}", "10 min")
        dialogMsg = dialogMsg.replace("{EMAILID}", (contactDetails?.email ?: getString(R.string.empty)).toString())
        dialogMsg = dialogMsg.replace("{CONTACTNO}", (contactDetails?.mobileNumber ?: getString(R.string.empty)).toString())

        dialogType = getString(R.string.CONFIRM_BOOKING)
        dialog =
            DialogUtils.alertFunction(this, getString(R.string.CONFIRMATION), dialogMsg.toString(), getString(R.string.ok), getString(R.string.cancel), this)

    }

    private  fun validateCouponOtpApi(otpp: String) {
        val call = (APIClient.client!!.create(ApiInterface::class.java)).validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")
        ApiRepo.callRetrofit(call, this, couponOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private  fun resendOtpApi() {
        val call = (APIClient.client!!.create(ApiInterface::class.java)).resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")
        ApiRepo.callRetrofit(call, this, resendOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private  fun validateCouponApi() {
        // This email-only request is sent only when phone validation is off. With the flag on, the
        // inner call below replaces it.
        val call = (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, email, responseFormat, null)
        if(AppData.allowCashCouponValidationWithPhoneNumber) {
          // Phone is tested before email, so a value matching both patterns goes out as the phone
          // argument with email null. The field named email holds whichever one the user typed.
          val call =   if(Patterns.PHONE.matcher(email!!).matches()){
                (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, null, responseFormat,email)
            }else if(Patterns.EMAIL_ADDRESS.matcher(email!!).matches()){
                (APIClient.client!!.create(ApiInterface::class.java)).validateCoupon(couponCode, email, responseFormat, null)
            }else{
                // Invalid input stops here with a toast, so no request is sent and couponUrl keeps
                // its previous value.
                toast(this,getString(R.string.pleaseEnterValidEmailOrMobileNumber))
                return
            }
            couponUrl = call.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(call, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }else {
            // With phone validation off, only an email address is accepted, even if a valid phone
            // number was entered.
            if(!Patterns.EMAIL_ADDRESS.matcher(email!!).matches()){
                toast(this,getString(R.string.pleaseEnterValidEmail))
                return
            }
            couponUrl = call.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(call, this, couponUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }
    }
}
