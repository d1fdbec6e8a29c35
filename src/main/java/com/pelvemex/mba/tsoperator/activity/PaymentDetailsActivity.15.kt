package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.io.Serializable

/**
 * One instance answers every dialog, API and payment callback, so the shared dialog and dialogType
 * fields decide what each callback does.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private lateinit var paymentMethodList: List<PayGayType>

    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private val TAG = "PaymentDetailsActivity"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var lastSelectedPositionPaymentMethod: Int = 0

    private lateinit var paymentMethodAdapter: PaymentMethodAdapter


    private var payMethodId: String? = null
    private var returnDate: String = ""

    /**
     * Kept as the strings "true"/"false", not Boolean; the EXCLUDE_WALLET cancel path resets both
     * to "false".
     */
    private var isEPhoneBooking = "false"
    private var isWalletBooking = "false"
    private var pnrNumber: String? = null
    private var boardingDestination: String = ""
    private var payGayType: String? = null
    /**
     * Only assigned when a dialog is built, so every use checks ::dialog.isInitialized first;
     * cancel() then runs only while it is showing.
     */
    private lateinit var dialog: AlertDialog
    private var alertDialog: AlertDialog? = null
    private lateinit var paymentOptionList: List<PayGayType>
    private var ticketDetailsModel: TicketDetailsModel? = null
    /**
     * Matched against string resources in okClick and cancelClick; a value that matches none of
     * them only closes the dialog.
     */
    private var dialogType: String? = null
    /**
     * A null message makes the !! throw; that is logged and skipped, and the coupon list reset and
     * fare refresh still run.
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
     * Only pay method ids "1", "2" and "3" report a failure event; any other id, or null, reports
     * nothing.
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
            // Any exception from closing the dialog is ignored here without logging.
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
     * Each branch chains to the next popup only if the dialog was still showing, so an already
     * closed dialog ends the chain.
     */
    override fun okClick() {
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
            // A round trip is booked only when a return date is set; otherwise a single e-ticket
            // is booked. This branch leaves the dialog open.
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

    override fun cancelClick() {
        if (dialogType == this@PaymentDetailsActivity.getString(R.string.CONFIRM_BOOKING)) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing()) {
                    dialog.cancel()
                }
            }
        }
        // These first two checks are separate ifs, so for CONFIRM_BOOKING and popupDetailsDialog
        // the final else below also runs; the isShowing check makes that second cancel a no-op.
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
            // Assigning intent replaces this activity's own intent as well, so later getIntent()
            // calls return this one.
            intent = Intent(this, WalletInfoActivity::class.java)
            startActivity(intent)
        } else if (dialogType == this@PaymentDetailsActivity.getString(R.string.EXCLUDE_WALLET)) {
            // Fall back to the first payment method and refresh the fare breakup
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            // payGayType comes from paymentOptionList but payMethodId from paymentMethodList. Both
            // are lateinit and must be set before this branch. If a list is empty, payGayType
            // becomes null and payMethodId keeps its old value.
            payGayType = if (paymentOptionList.isNotEmpty())
                paymentOptionList[0].payGayTypeId
            else
                null
            // The adapter is rebuilt with position 0 so the list shows the first method as
            // selected.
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
            // Without a network only a toast is shown, but the reset selection above still stands
            // and the dialog still closes.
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
     * Any button on a dialog using this listener just cancels that dialog.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    override fun onOkButtonClick() {
        intent = Intent(this, BookingDetailsActivity::class.java)

        intent.putExtra(
            this@PaymentDetailsActivity.getString(R.string.BOARDING_DESTINATION),
            boardingDestination.replace("\"", "")
        )

        // The cast throws at runtime if the model is not Serializable; a null model is passed as a
        // null extra.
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
     * Not cancelable, so only the save or cancel text closes it. It replaces the shared dialog
     * field, which the other callbacks then close.
     */
    fun showpromoDialog() {
        val dialogBuilderAddEmailId = AlertDialog.Builder(this@PaymentDetailsActivity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.alertdialog_with_edittext, null)
        val texteIDNumber = dialogView.findViewById<TextInputEditText>(R.id.etIDNumber)
        val textsave = dialogView.findViewById<TextView>(R.id.text_save)
        val textcanel = dialogView.findViewById<TextView>(com.mba.yogeshbus.R.id.text_cancel)
        dialogBuilderAddEmailId.setCancelable(false)
        dialogBuilderAddEmailId.setView(dialogView)
        textsave.setOnClickListener {
            showPromoSaveClick(this@PaymentDetailsActivity, texteIDNumber, it)
        }
        textcanel.setOnClickListener {
            showPromoCancelClick(this@PaymentDetailsActivity, it)
        }
        dialog = dialogBuilderAddEmailId.create()
        dialog.show()

    }

}
