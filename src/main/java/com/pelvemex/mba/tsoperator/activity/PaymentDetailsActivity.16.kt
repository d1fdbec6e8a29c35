package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentDetailsActivity : AppCompatActivity(), View.OnClickListener,
    AlertDialogListener, OnItemClickListener, DialogButtonListener, ApiListener,
    DialogMultiButtonListener, DialogInterface.OnClickListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var pnrNumber: String = ""
    private var isCancelProtect = false
    private var promoCouponUserID: String? = null
    private var orderId: String = ""
    private var promoCoupon: String? = null
    private var offerSelected: Boolean = false
    private var alertBuilder: AlertDialog? = null
    private var isEPhoneBooking: String = ""
    private var isFareBreakupFail: Boolean = false
    private var useEDiscount = "use_eticket"
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private val TAG: String = this::class.java.simpleName
    private lateinit var dialog: AlertDialog
    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null

    private fun showpromoDialog(promoCoupons: MutableList<PromotionCoupon>) {
        val builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogView.findViewById<View>(R.id.etIDNumber) as TextInputEditText
        val btnYes = dialogView.findViewById<View>(R.id.text_save) as TextView
        val btnNo = dialogView.findViewById<View>(R.id.text_cancel) as TextView

        builder.setCancelable(false)
        builder.setView(dialogView)

        btnYes.setOnClickListener {
            // When offline, nothing is stored, so the typed ID and the offer flags stay as they
            // were.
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

        // Choosing not to enter an ID clears the selected coupon, restores the coupon list or the
        // empty message, and resets the e-ticket discount choice before fares are fetched again.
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
            // An empty string, not null, marks that no coupon is applied.
            promoCoupon = ""
            useEDiscount = getUseETicket()
            if(isNetworkAvailable(this)) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }

            // The dialog closes even when offline, unlike the confirm button, which keeps it open.
            dialog.dismiss()
        }

        // The click handlers call dialog.dismiss(), which is safe only because dialog is assigned
        // here before show() makes the buttons reachable.
        dialog = builder.create()
        dialog.show()
    }

    override fun onCenterButtonClick(name: String, email: String, phone: String) {
            if(isNetworkAvailable(this)) {
                resendOtpApi()
            } else {
                noNetworkToast()
            }
    }

    override fun onRightButtonClick(
        otp: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
            // The OTP dialog is kept so it can be reached after validation; it is stored even when
            // the OTP is empty.
            alertBuilder = builder
            // An empty OTP never reaches the API.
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

    fun showPaymentConfirmDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etIDNumber = dialogView.findViewById<View>(R.id.etIDNumber) as TextInputEditText
        val btnYes = dialogView.findViewById<View>(R.id.text_save) as TextView
        val btnNo = dialogView.findViewById<View>(com.mba.yogeshbus.R.id.text_cancel) as TextView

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
            // The dialog closes here even when offline, while the confirm button keeps it open.
            dialog.dismiss()
        }

        dialog = builder.create()
        dialog.show()
    }

    private fun cancelProtectLayout() {
        // Phone bookings never offer cancel protection, whatever the app setting says.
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

                // When the feature is mandatory, the box stays checked and the user cannot clear
                // it.
                if (AppData.isCancelProtectMandatory()) {
                    findViewById<CheckBox>(R.id.chkCancelProtect).isEnabled = false
                }
            }
        }
    }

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

        // The request's string form is kept and passed to callRetrofit as the URL for this call.
        razorPayPaymentSuccessUrl = razorPaySuccessCall.request().toString()

        Log.d(
            TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl " +
                    razorPayPaymentSuccessUrl
        )

        ApiRepo.callRetrofit(
            razorPaySuccessCall, this, razorPayPaymentSuccessUrl!!,
            this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
        // The view-ticket dialog is shown at once; it does not wait for the success call to
        // return.
        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessage),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this
        )
    }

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
        // This is not cancelable; only the okay button dismisses it.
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
        val data = str.toByteArray(Charsets.UTF_8)
        // Base64.decode throws IllegalArgumentException on input that is not valid Base64.
        return Base64.decode(data, Base64.DEFAULT).toString(Charsets.UTF_8)
    }

    /**
     * encodes the input string to Base64 format
     * */
    private fun encryptToBase64(str: String): String {
        val data = str.toByteArray(Charsets.UTF_8)
        // With Base64.DEFAULT, the result carries line breaks and a trailing newline, so callers
        // trim it when comparing.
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
        // Example: a sub domain of "abc" and a server date of "1-2" give "abc12"; dashes are
        // removed before the date is joined to the sub domain.
        val toRemove =(  AppData.getSubDomainName().trim() + AppData.getServerDate().replace("-", "") .trim())
        // Base64.DEFAULT output wraps long lines and ends with a newline, so trim() is needed
        // before the text is used as a search string.
        val decodedString = encryptToBase64(toRemove).trim()
        val merchantId = decryptToBase64(receivedMerchantId).trim()
        // If the removed text is not found, the decoded value is returned unchanged. Every
        // occurrence is removed, not only a prefix.
        return merchantId.replace(decodedString, "")
    }

    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons" , response.toString())
        // The response must hold a "msg" key, or JSONObject.get throws before any call is made.
        val text: String = response.get("msg").toString()

        // The message must split on "|" into at least four fields; index 3 is read as the PNR, and
        // fewer fields throw.
        val decodeText = text.split("|")
        // The whole message, not a single field, is Base64-encoded and sent as the merchant ID
        // argument.
        val merchantID = encryptToBase64(text)
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        // This overwrites any PNR already held by the activity with the one taken from the gateway
        // message.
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

                // Network failures are ignored, and the failure dialog below is shown whether or
                // not this call succeeds.
                override fun onFailure(call: Call<String>, t: Throwable) {

                }

            })

        // The dialog is not cancelable, so only the okay button closes it.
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

}
