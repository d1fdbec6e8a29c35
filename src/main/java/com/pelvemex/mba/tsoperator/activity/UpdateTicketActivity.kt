/*
 * Collects a PNR, email and journey date, checks them, and looks up the matching ticket before
 * opening the ticket update screen. onCreate inflates the layout, then init sets labels and click
 * listeners and setColorTheme applies saved colors. Tapping the date opens CalendarActivity, whose
 * result is written back by onActivityResult. The submit tap copies the inputs into pnr, email and
 * journeyDate, which ticketDetailsApi then reads. ApiRepo receives this activity as its
 * ApiListener, so the outcome arrives in success, error or failure.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import retrofit2.Call

    class UpdateTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "UpdateTicketActivity"
    private var journeyDate = ""
    private var pnr = ""
    private var email = ""
    /**
     * Assigned only in ticketDetailsApi, so reading it before the first lookup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ticketDetailUrl: String

    /**
     * Does nothing when no color response is saved, leaving the layout's own colors; it looks up
     * views, so it must run after setContentView.
     */
    fun setColorTheme() {
        val appColorCodeSelected: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodeSelected != null) {
            val accentColor = appColorCodeSelected.iconsAndButtonsColor
            val btnModifyTicketCommon: Button = findViewById(R.id.btnModifyTicketCommon)
            changeColorCode(accentColor, btnModifyTicketCommon, 11,
                appColorCodeSelected.textTitleColor
            )

            val btn_back: Toolbar =  findViewById(R.id.toolbar);
            changeColorCode(appColorCodeSelected?.navBgColor, btn_back, 3,
                appColorCodeSelected?.textTitleColor
            )

            val primaryColor = appColorCodeSelected.textFieldPlaceholderColor
            val tv_back: TextView = findViewById(R.id.tv_back)
            changeColorCode(primaryColor, tv_back, 0,
                appColorCodeSelected.textFieldPlaceholderColor
            )

            // Color.parseColor throws IllegalArgumentException on text it cannot parse, so the
            // saved placeholder color must be valid color text.
            val tool_icon_color = Color.parseColor(appColorCodeSelected?.textFieldPlaceholderColor)
            val toolbar_image_back: ImageView =  findViewById(R.id.toolbar_image_back);
            toolbar_image_back.setColorFilter(tool_icon_color, PorterDuff.Mode.SRC_IN)
        }
    }

        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init and setColorTheme, since both find views in this layout.
        setContentView(R.layout.activity_modify_ticket_common)
        init()
        setColorTheme()
    }

    // Initialization of required views
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.updateTicket)
        findViewById<Button>(R.id.btnModifyTicketCommon).text = getString(R.string.updateTicket)
        clickListener()
    }

    // Sets Today's date on tvJourneyDate
    private fun setTodayDate(){
        findViewById<TextView>(R.id.tvJourneyDate).text = getTodayDate()
    }

    // Views click listening (onClick override)
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnModifyTicketCommon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvJourneyDate).setOnClickListener(this)
    }

    // Handling onClick view override function
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnModifyTicketCommon -> {
                // The inputs are read fresh on each tap and kept in fields because
                // ticketDetailsApi takes no arguments.
                journeyDate = findViewById<TextView>(R.id.tvJourneyDate).text.toString()
                pnr = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()
                // The checks run in this order and only the first failing one is shown; an empty
                // PNR plus a malformed email yields only the PNR message.
                if (pnr.isEmpty()) {
                    toast(this, "Please enter PNR Number")
                } else if (email.isEmpty()) {
                    toast(this, "Please enter email address")
                } else if (!isEmailValid(email)) {
                    toast(this, "Please enter valid email address")
                } else if (journeyDate.isEmpty()) {
                    toast(this, "Please enter journey date")
                } else {
                    // The event is logged before the network check, so it is recorded even when no
                    // request is sent.
                    updateFirebase("updateticket", "updateTicket", this)
                    if (isNetworkAvailable(this))
                        ticketDetailsApi()
                    else
                        noNetworkToast(this)
                }
            }
            R.id.tvJourneyDate -> {
                val intent =
                    Intent(this, CalendarActivity::class.java)
                intent.putExtra(
                    getString(R.string.MODIFY_TICKETS),
                    getString(R.string.MODIFY_TICKETS)
                )
                // The result is matched in onActivityResult by the SCREEN_TAG extra, not by this
                // request code.
                startActivityForResult(intent, 1006)

            }
        }
    }


    private fun ticketDetailsApi() {
        // The !! throws NullPointerException if getClient returns null.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val ticketCall: Call<TicketDetailsModel> =
            apiInterface.ticketDetails(pnr, email, journeyDate)
        // The request's text form serves as the URL passed to ApiRepo and is also logged.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        // This activity is passed both as the Context and as the ApiListener; ApiRepo also
        // receives the progress bar.
        ApiRepo.callRetrofit(ticketCall, this, ticketDetailUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if ApiRepo delivers any other type.
        val ticketDetailsModel: TicketDetailsModel = response as TicketDetailsModel
        // A ticket number that is neither null nor empty counts as a found ticket; otherwise the
        // server message, if any, is shown.
        if (!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {
            Log.d(
                TAG,
                "ticketNumber ${ticketDetailsModel.ticketNumber}"
            )
            // The comparison ignores case, so "CANCELLED" also blocks the update.
            if (ticketDetailsModel.ticketStatus.equals("Cancelled", true)) {
                toast(this, getString(R.string.alreadyCancelled))
            } else {
                // passengerDetails!! throws if the list is null; an empty list gives "", otherwise
                // the first passenger's mobile, or R.string.empty when it is null.
                val phNumber = if (ticketDetailsModel.passengerDetails!!.isNotEmpty())
                    ticketDetailsModel.passengerDetails?.get(0)?.mobile ?: getString(R.string.empty)
                else
                    ""
                val intent = Intent(this, UpdateTicketDataActivity::class.java)
                intent.putExtra("DATA", Gson().toJson(ticketDetailsModel))
                intent.putExtra("PHNUMBER", phNumber)
                // The templates turn a null id into the text "null", so a missing originId is sent
                // as "null".
                intent.putExtra("CITYID", "${ticketDetailsModel.originId}")
                intent.putExtra("RESID", "${ticketDetailsModel.reservationId}")
                startActivity(intent)
            }
        } else if (ticketDetailsModel.message != null) {
            toast(this, ticketDetailsModel.message!!)
        } else {
            // With neither a ticket number nor a message, the user sees no feedback, only this log
            // line.
            Log.d(TAG, "Response error 03")
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    /**
     * Both error and failure show their text as a toast; the url is not used.
     */
    override fun failure(message: String, url: String) {
        toast(this@UpdateTicketActivity, message)
    }

        override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled
        if (resultCode == RESULT_OK) {
            // If data is null the when matches nothing, so the date stays unchanged.
            when (data?.getStringExtra(getString(R.string.SCREEN_TAG))) {
                CalendarActivity.TAG -> {
                    // If the CALENDER_DATE extra is missing, the template writes the text "null"
                    // into the date field, which then passes the empty-date check.
                    findViewById<TextView>(R.id.tvJourneyDate).text = "${
                        data?.getStringExtra(
                            getString(
                                R.string.CALENDER_DATE
                            )
                        )
                    }"
                }
            }
        }
    }

}
