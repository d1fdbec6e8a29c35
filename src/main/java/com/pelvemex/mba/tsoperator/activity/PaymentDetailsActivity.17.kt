package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Handles the payment gateway's response: sends the processed payment to the server and
// shows the result dialog.
// Members used here but declared elsewhere in the class:
//   private fun encryptToBase64(str: String): String
class PaymentDetailsActivity : AppCompatActivity(),
    OnItemClickListener,
    View.OnClickListener,
    ApiListener,
    AlertDialogListener,
    DialogInterface.OnClickListener,
    DialogButtonListener,
    DialogMultiButtonListener,
    PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var dialog: android.app.AlertDialog? = null
    private var pnrNumber: String? = null

    /**
     * The gateway reports its result in "msg" as one pipe-delimited string. Field 0 holds the
     * status code and field 3 the value sent to the server as the PNR.
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons",response.toString())
        val originalInput = response.get("msg").toString()
        // Kotlin's split with a String delimiter treats "|" literally, not as a regex. With fewer
        // than four fields, split[3] throws IndexOutOfBoundsException.
        val split = originalInput.split("|")
        // The whole unsplit message is encoded, so the server receives every field, not only the
        // PNR.
        val encodedString = encryptToBase64(originalInput)
        val retrofit = APIClient.getClient()!!
        val service = retrofit.create(ApiInterface::class.java)
        // Kept in a field so other members of the class can read it after this callback returns.
        pnrNumber = split[3]

        val call = service.conPayTechProcess3Api(split[3], encodedString, true)

        // request() builds the request without sending it. It is used here only to log the URL.
        val conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl $conPayTechProcess3ApiUrl"
        )

        // enqueue runs asynchronously, so the dialog below is chosen from the gateway status alone
        // and shown without waiting for this call.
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
            val alertDialog = AlertDialog.Builder(this).create()
            val inflater =
                LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
            // Not cancelable, so only the Okay button closes the dialog.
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

    override fun onLeftButtonClick() {
    }
}
