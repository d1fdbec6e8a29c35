/*
 * Cancels some seats of one ticket. init parses the ticket and builds a check box per seat. The
 * cancel button joins the checked seats, and cancelTicketApi sends them with the login token
 * through ApiRepo. success acts only on the response to the stored cancel URL. Code "200" hands
 * the server's message and amounts to the refund screen and closes this one; any other code shows
 * the message as a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_cancel_ticket_details.*

/**
 * Shows the seats of the ticket passed as Gson JSON in "DATA", cancels the checked ones and opens
 * RefundStatusDetailActivity with the server's refund figures.
 */
class CancelTicketDetailsActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = CancelTicketDetailsActivity::class.java.simpleName
    private lateinit var ticket: TicketDetailsModel
    // The boxes are kept in split order, so the joined selection follows the ticket's seat order.
    private var seatCheckBoxes: MutableList<CheckBox> = mutableListOf()
    // This is rebuilt on each cancel tap and sent both to the server and to the refund screen.
    private var selectedSeats = ""
    // This is the URL of the last cancel request; success compares against it to skip other
    // responses.
    private var cancelTicketUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_ticket_details)
        init()
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, btnCancelTicket, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, toolbar_image_back, 7, it.textFieldPlaceholderColor)
        }
    }

    // seatNumbers is used first, and seatNumber only when it is null; if both are null, no boxes
    // are made. Splitting "U1, ,U2," gives boxes U1 and U2 after trimming and dropping blanks.
    private fun init() {
        tv_back.text = getString(R.string.cancelTicket)
        ticket = Gson().fromJson(intent.getStringExtra("DATA"), TicketDetailsModel::class.java)
        tvTicketNumber.text = "Ticket Number : ${ticket.ticketNumber ?: ""}"
        tvJourney.text = "${ticket.origin ?: ""} - ${ticket.destination ?: ""}  ${ticket.travelDate ?: ""}"
        // The seats come as one comma-separated text, e.g. "U1, U2"; each gets a check box.
        (ticket.seatNumbers ?: ticket.seatNumber?.toString() ?: "").split(",").map { it.trim() }
            .filter { it.isNotEmpty() }.forEach { seat ->
                val checkBox = CheckBox(this)
                checkBox.text = seat
                layoutSeats.addView(checkBox)
                seatCheckBoxes.add(checkBox)
            }
        btn_back.setOnClickListener(this)
        btnCancelTicket.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnCancelTicket -> {
                // The seats are joined without spaces, so checked boxes U1 and U2 give "U1,U2".
                selectedSeats = seatCheckBoxes.filter { it.isChecked }.joinToString(",") { it.text.toString() }
                // The empty check comes first, so without a seat there is no network check and no
                // request.
                if (selectedSeats.isEmpty()) {
                    toast("Select the seats to cancel")
                } else if (isNetworkAvailable()) {
                    cancelTicketApi()
                } else {
                    noNetworkToast()
                }
            }
        }
    }

    private fun cancelTicketApi() {
        // With no saved login, an empty token is sent and the request still goes out.
        val authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        val cancelCall = APIClient.getClient()!!.create(ApiInterface::class.java)
            .cancelTicket(ticket.ticketNumber ?: "", selectedSeats, authToken)
        // request() builds the OkHttp Request without running the call. Its text is passed to
        // ApiRepo and matched in success.
        cancelTicketUrl = cancelCall.request().toString()
        Log.d(TAG, "cancelTicketCall: cancelTicketUrl $cancelTicketUrl")
        ApiRepo.callRetrofit(cancelCall, this, cancelTicketUrl, this, progress_bar, this)
    }

    // A JSON null or a missing key gives null, which RefundStatusDetailActivity shows as an empty value.
    private fun JsonObject.text(key: String): String? =
        get(key)?.takeUnless { it.isJsonNull }?.asString

    override fun success(url: String, response: Any) {
        if (url != cancelTicketUrl) return
        // A response of any other type throws ClassCastException here.
        response as JsonObject
        // asString turns a JSON number 200 into "200" as well, so either form passes.
        if (response.text("code") == "200") {
            val intent = Intent(this, RefundStatusDetailActivity::class.java)
            intent.putExtra("REFUNDSTATUS", response.text("message"))
            intent.putExtra("TICKETNUMBER", ticket.ticketNumber)
            intent.putExtra("SEATNUMBER", selectedSeats)
            intent.putExtra("REFUNDAMOUNT", response.text("refund_amount"))
            intent.putExtra("CANCELLATIONCHARGE", response.text("cancellation_charges"))
            startActivity(intent)
            // Finishing means back from the refund screen does not return to this ticket.
            finish()
        } else {
            toast(response.text("message") ?: getString(R.string.server_error))
        }
    }

    // Errors only toast; the checked boxes stay, so the user can tap cancel again.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
