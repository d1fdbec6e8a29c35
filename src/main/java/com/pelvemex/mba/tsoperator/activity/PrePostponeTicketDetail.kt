/*
 * Lets the user pick either a prepone/postpone or an open-ticket change for the PNR passed in the
 * launching intent, and sends that choice to the server. onCreate loads the layout, init fills
 * labels and reads the PNR, and setColorTheme applies stored colors. Taps go through onClick; the
 * submit button calls update_prepostType, which builds a Retrofit call, keeps its request string
 * in ticketDetailUrl and passes it to ApiRepo.callRetrofit with this activity as listener. success
 * matches that string, then either swaps the type selection for a details list or shows a failure
 * dialog; error and failure toast, log and record an analytics event.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call

class PrePostponeTicketDetail : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = PrePostponeTicketDetail::class.java.simpleName
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var ticketDetailAdapter: TicketDetailAdapter? = null
    private var pnr: String = ""
    /**
     * Assigned only in update_prepostType when one of the two radios is checked; the guard in
     * onClick ensures that before the call is made, so the lateinit read below does not fail.
     */
    lateinit var ticketCall: Call<TicketDetailsModel>
    /**
     * Serves as the key that success compares against, so only the response to this request
     * updates the screen.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * Needs the content view already set because every lookup uses findViewById; with no stored
     * color response nothing is changed and the layout defaults stay.
     */
    fun setColorTheme() {
        val appColorCodes =
            ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            val iconsBgColor = appColorCodes.iconsAndButtonsColor
            val textTitle = appColorCodes.textTitleColor
            var btnUpgrade = findViewById<Button>(R.id.btnModifyTicketCommon)
            changeColorCode(iconsBgColor, btnUpgrade,11, textTitle)

            val toobar = findViewById(R.id.toolbar) as Toolbar
            var navBgColor = appColorCodes.navBgColor
            changeColorCode(navBgColor, toobar,3, textTitle)
            var bgColorTabel = appColorCodes.textFieldPlaceholderColor

            val headerTxt = findViewById<TextView>(R.id.tv_back)
            changeColorCode(bgColorTabel , headerTxt, 0, bgColorTabel)
            val bckImg = findViewById<ImageView>(R.id.toolbar_image_back)
            // Color.parseColor throws IllegalArgumentException if the stored placeholder color is
            // not a parsable color string.
            val color = Color.parseColor(bgColorTabel)
            bckImg.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_prepostpone)
        init()
        // init and setColorTheme both look views up, so they must follow setContentView.
        setColorTheme()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.preponePostpone)
        findViewById<Button>(R.id.btnModifyTicketCommon).text = "Pre/Postpone ticket"
        clickListener()
        // The PNR extra is required; the non-null assertion throws NullPointerException if the
        // launching intent omits it.
        pnr = intent.getStringExtra("PNR")!!
        // Pre/postpone starts selected, and the terms text set next matches that choice.
        findViewById<RadioButton>(R.id.radio_prepostpone).isChecked = true
        // If no terms string is stored, the let yields null and the text view ends up empty.
        findViewById<TextView>(R.id.text_ticket_info).text =
            ModelPreferencesManager.getString("pref pre_post_tnc")
                ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
    }

    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnModifyTicketCommon).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio_prepostpone).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio_openticket).setOnClickListener(this)
    }

    /**
     * Each radio branch sets both buttons explicitly so only one type is checked at a time, and
     * swaps the terms text and button label to match.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> {
                onBackPressed()
            }
            R.id.radio_prepostpone -> {
                findViewById<TextView>(R.id.text_ticket_info).text =
                    ModelPreferencesManager.getString("pref pre_post_tnc")
                        ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                findViewById<Button>(R.id.btnModifyTicketCommon).text = "Pre/Postpone ticket"
                findViewById<RadioButton>(R.id.radio_prepostpone).isChecked = true
                findViewById<RadioButton>(R.id.radio_openticket).isChecked = false
            }
            R.id.radio_openticket -> {
                findViewById<TextView>(R.id.text_ticket_info).text =
                    ModelPreferencesManager.getString("pref open_tic_tnc")
                        ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                findViewById<Button>(R.id.btnModifyTicketCommon).text = "Open ticket"
                findViewById<RadioButton>(R.id.radio_prepostpone).isChecked = false
                findViewById<RadioButton>(R.id.radio_openticket).isChecked = true
            }
            R.id.btnModifyTicketCommon -> {
                // Submitting requires a selected type; since init pre-checks a radio and the
                // branches keep one checked, the Select Type toast is only a fallback.
                if (findViewById<RadioButton>(R.id.radio_openticket).isChecked || findViewById<RadioButton>(
                        R.id.radio_prepostpone
                    ).isChecked
                ) {
                    if (isNetworkAvailable()) {
                        update_prepostType()
                    } else {
                        noNetworkToast()
                    }
                } else {
                    toast("Select Type")
                }

            }
        }
    }

    /**
     * The second argument carries the chosen type, "pre_post" or "open_ticket"; the third is
     * always passed empty here.
     */
    private fun update_prepostType() {
        val api = APIClient.getClient()!!.create(ApiInterface::class.java)
        if (findViewById<RadioButton>(R.id.radio_prepostpone).isChecked) {
            ticketCall = api.updatePrePostType(pnr,"pre_post","");
        } else if (findViewById<RadioButton>(R.id.radio_openticket).isChecked) {
            ticketCall = api.updatePrePostType(pnr, "open_ticket","");
        }
        // The request's string form is stored so the listener callback can tell which call a
        // result belongs to.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG,"ticketCall: ticketDetailUrl $ticketDetailUrl")
        // The progress bar is handed over with the call; the outcome arrives later through
        // success, error or failure on this activity.
        ApiRepo.callRetrofit(ticketCall, this, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    override fun success(url: String, response: Any) {
        // Results whose URL differs from the last submitted request are ignored.
        if (url == ticketDetailUrl) {
            response as TicketDetailsModel
            // A non-null pnrNumber is the only sign of success checked; a null one is handled as a
            // failure even if other fields are present.
            if (response.pnrNumber != null){
                findViewById<LinearLayout>(R.id.layout_ticket_type_selection).gone()
                findViewById<LinearLayout>(R.id.layout_refund_detail).visible()
                ticketDataSetAdapter(response)
                updateFirebase("prepostponeticket", "prepostponeticketsuccess", this)
            } else {
                updateFirebase("prepostponeticket", "prepostPoneTicketFailure", this)
                Log.d(TAG,"openETicket ${response.message}")
                if (response.message !=null){
                    // The server message is shown when present, otherwise a fixed fallback text.
                    showDialog("Failed", "${response.message}")
                } else {
                    showDialog("Failed","Server Response null")
                }

            }
        }
    }

    /**
     * Builds five rows in fixed order: ticket number, seats, total fare, refund amount,
     * cancellation charges. A null field keeps its label but gets no value. Money rows prefix
     * AppData.currencyType, so a currencyType of "INR" with netAmount 450.0 gives "INR 450.0". A
     * null response leaves the list empty.
     */
    private fun ticketDataSetAdapter(response: TicketDetailsModel?) {
        val datalist = arrayListOf<TicketData>()
        if (response != null) {
            val item = TicketData()
            if (response.pnrNumber != null) {
                item.name = "Ticket Number"
                item.value = response.pnrNumber.toString()
            } else {
                item.name = "Ticket Number"
            }
            datalist.add(item)

            val ticketNoSet = TicketData()
            if (response.seatNumber != null) {
                ticketNoSet.name = "Seat Numbers"
                ticketNoSet.value = response.seatNumber.toString()
            } else {
                ticketNoSet.name = "Seat Numbers"
            }
            datalist.add(ticketNoSet)

            val totalFare = TicketData()
            if (response.netAmount != null) {
                totalFare.name = "Total fare"
                totalFare.value = AppData.currencyType + " " + response.netAmount.toString()
            } else {
                totalFare.name = "Total fare"
            }
            datalist.add(totalFare)

            val refundAmount = TicketData()
            if (response.refundAmount != null) {
                refundAmount.name = "Refund Amount"
                refundAmount.value = AppData.currencyType + " " + response.refundAmount.toString()
            } else {
                refundAmount.name = "Refund Amount"
            }
            datalist.add(refundAmount)

            val cancellationChrg = TicketData()
            if (response.cancelledFare != null) {
                cancellationChrg.name = "Cancellation Charges"
                cancellationChrg.value = AppData.currencyType + " " + response.cancelledFare.toString()
            } else {
                cancellationChrg.name = "Cancellation Charges"
            }
            datalist.add(cancellationChrg)
        }

        // A new layout manager and adapter are attached on each call, replacing whatever the list
        // showed before.
        layoutManager = LinearLayoutManager(this@PrePostponeTicketDetail, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.ticket_detail_list).layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this@PrePostponeTicketDetail, datalist)
        findViewById<RecyclerView>(R.id.ticket_detail_list).adapter = ticketDetailAdapter
    }

    override fun error(error: String) {
        // The "00" suffix here and "01" in failure tell the two error paths apart in the toast.
        toast("$error 00")
        Log.d(TAG, "error $error")
        updateFirebase("prepostponeticket", "prepostPoneTicketFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast("$message 01")
        Log.d(TAG, "message $message")
        updateFirebase("prepostponeticket", "prepostPoneTicketFailure", this)
    }

    // funtion to show failed dialog
    private fun showDialog(title: String, content: String) {
        // The dialog can be dismissed by back or outside tap, and the OK button only closes it.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(content)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { _, _ ->

        }
        builder.show()
    }

}
