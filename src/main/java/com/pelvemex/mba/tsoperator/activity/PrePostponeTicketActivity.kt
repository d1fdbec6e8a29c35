/*
 * Collects a PNR, an email and a journey date, checks them, then looks up the ticket through the
 * API and opens the prepone/postpone detail screen only when the returned travel date and first
 * passenger email match what was typed. Tapping the submit button runs the checks in a fixed
 * order, checks the network, and hands the request to ApiRepo with this activity as the
 * ApiListener, so the result comes back through success, error or failure. The journey date is
 * picked in CalendarActivity, started for a result, and written into tvJourneyDate by
 * onActivityResult. The pnr field is captured at click time and reused when the detail screen is
 * started.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_modify_ticket_common.*
import kotlinx.android.synthetic.main.dialog_feedback.view.*

class PrePostponeTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    // journeyDate, pnr and email are read again from the inputs on every submit tap, so they hold
    // the values from the latest attempt.
    private var journeyDate = ""
    private val TAG = "PrePostponeTicketActivity"
    // Set in ticketDetailsApi just before the request is sent; reading it before the first request
    // throws UninitializedPropertyAccessException.
    private lateinit var ticketDetailUrl: String
    private var pnr:String = ""
    private var email:String = ""

    // Does nothing when no colour response is stored, because of the safe call before let.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(
                it.iconsAndButtonsColor, btnModifyTicketCommon, 11,
                it.textTitleColor
            )
            changeColorCode(it.navBgColor, toolbar, 3,it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0,it.textFieldPlaceholderColor)
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed.
            val colorCode: Int = Color.parseColor(it.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(colorCode, PorterDuff.Mode.SRC_IN)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_ticket_common)
        init()
        // Runs after setContentView and init because the synthetic view properties need the
        // inflated layout.
        setColorTheme()
    }
    private fun init() {
        tv_back.text = getString(R.string.preponePostpone)
        btnModifyTicketCommon.text = getString(R.string.preponePostpone)
        clickListener()
    }

    private fun setTodayDate() {
        tvJourneyDate.text = getTodayDate()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        tvJourneyDate.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btnModifyTicketCommon -> {
                journeyDate = tvJourneyDate.text.toString()
                pnr = etPnrNumber.text.toString()
                email = etEmail.text.toString()
                // The analytics event is sent on every tap, including taps that then fail the
                // checks.
                updateFirebase("prepostponeticket", "prepostPoneTicket", this)

                // The first failing check shows its toast and stops, so with both PNR and email
                // empty only the PNR message appears.
                when {
                    pnr.isEmpty() -> {
                        toast(this, "Please enter PNR Number")
                    }

                    email.isEmpty() -> {
                        toast(this, "Please enter email address")
                    }

                    !isEmailValid(email) -> {
                        toast(this, "Please enter valid email address")
                    }

                    journeyDate.isEmpty() -> {
                        toast(this, "Please enter journey date")
                    }

                    else -> {

                        if (isNetworkAvailable(this)) {
                            ticketDetailsApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            }

            R.id.tvJourneyDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.MODIFY_TICKETS), getString(R.string.MODIFY_TICKETS))
                // The result is matched by the SCREEN_TAG extra in onActivityResult, not by this
                // request code.
                startActivityForResult(intent, 1005)
            }
        }
    }

    private fun ticketDetailsApi() {
        val callClassApiRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        // Only the PNR goes to the server with an empty second argument; date and email are
        // compared locally in success.
        val apiCall = callClassApiRetrofit.checkPrePostPoneTicket(pnr, "")

        // The string form of the OkHttp request is used both as the log text and as the url value
        // passed to ApiRepo.
        ticketDetailUrl = apiCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(apiCall, this, ticketDetailUrl, this, progress_bar, this)
    }


    override fun success(url: String, response: Any) {
        // Throws ClassCastException if ApiRepo delivers any other response type.
        response as TicketDetailsModel
        val ticketNumber = response.ticketNumber

        // A null or empty ticket number is treated as a failed lookup and handled in the else
        // branch.
        if (ticketNumber != null && ticketNumber.isNotEmpty()) {


            Log.d(TAG, "ticketNumber ${response.ticketNumber}")
            // Both dates are brought to the server's date format before comparing
            val dformat =
                SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
            // Each date is parsed with the pattern that getServerDateFormat returns for that same
            // string, then reformatted with the stored server pattern, so both sides are compared
            // as text in one format; a parse mismatch throws ParseException.
            val travel_date = SimpleDateFormat(
                getServerDateFormat(
                    (response.travelDate!!)
                )
            ).parse(
                response.travelDate!!
            )
            val server_travel_date = dformat.format(travel_date)

            val new_server =
                SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
            val tvJourney_date = SimpleDateFormat(
                getServerDateFormat(
                    tvJourneyDate.text.toString()
                )
            ).parse(
                tvJourneyDate.text.toString()
            )
            // This local value shadows the synthetic tvJourneyDate view, so below this line the
            // name means the formatted date string.
            val tvJourneyDate = new_server.format(tvJourney_date)
            // Only the first passenger's email is checked, by exact case-sensitive equality; a
            // null or empty passenger list throws here.
            if (server_travel_date == tvJourneyDate && response.passengerDetails!![0].email
                    == etEmail.text.toString()
            ) {
                // Status matching ignores case, so "cancelled" and "CANCELLED" both stop the flow.
                if (response.ticketStatus.equals("Cancelled",true)) {
                    toast(this,getString(R.string.alreadyCancelled))
                } else {
                    val intent = Intent(this, PrePostponeTicketDetail::class.java)
                    val data = Gson().toJson(response)
                    // The whole response travels as JSON under "DATA" so the detail screen can
                    // rebuild the model.
                    intent.putExtra("DATA", data)
                    intent.putExtra("PNR", pnr)
                    startActivity(intent)
                }
            } else if (server_travel_date != tvJourneyDate) {
                showDialog("Failed", "Please check the date")
            } else if (response.passengerDetails!![0].email != etEmail.text.toString()) {
                showDialog("Failed", "Please check the email Id ")
            }
        } else {

            // A server message is shown when present, otherwise the failure is only logged.
            if (response.message != null) {
                toast(this, response.message!!)
            }
            else {
                Log.d(TAG, "Response error 03")
            }

        }
    }

    // Both error and failure only show the text they receive; no retry is attempted.
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The date is updated only on RESULT_OK with a SCREEN_TAG equal to CalendarActivity.TAG;
        // the request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            var tag = data?.getStringExtra(getString(R.string.SCREEN_TAG))

            if (tag != null) {
                if (CalendarActivity.TAG == tag) {
                    val date = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    tvJourneyDate.text = date
                }
            }
        }
    }

    private fun cancelDialog() {
        val alertDialog = AlertDialog.Builder(this).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)
        dialogView.tvContent.text = getString(R.string.VIEW_TICKET_CONTENT)
        dialogView.btn_okay.setOnClickListener {
            alertDialog.cancel()
            finish()
        }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }
    private fun showDialog(title: String, message: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // The dialog can be dismissed by back or outside touch, and the OK handler is empty, so OK
        // only closes it.
        builder.setCancelable(true)
        builder.setPositiveButton(
            "OK"
        ) { _, _ ->
        }
        builder.show()
    }

}
