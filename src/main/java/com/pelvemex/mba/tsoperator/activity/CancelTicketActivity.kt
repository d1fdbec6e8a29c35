/*
 * Collects a PNR, an email and a journey date, checks them locally, then asks the server for that
 * ticket's details and opens a cancellation details screen only when the returned ticket matches
 * the entered date and email. The journey date arrives from CalendarActivity through
 * onActivityResult into tvJourneyDate. The button handler copies the three inputs into fields
 * before ticketDetailsApi rewrites the date and sends the request. The activity implements
 * ApiListener and passes itself to ApiRepo.callRetrofit, so results come back through success,
 * error and failure. Theme colours from saved preferences are applied after init, and only when a
 * colour response is stored.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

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
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_modify_ticket_common.*

import java.text.SimpleDateFormat

import retrofit2.Call

class CancelTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    /**
     * Refilled from the form on each button press; ticketDetailsApi then overwrites journeyDate
     * with the date rewritten in the stored server format.
     */
    private var journeyDate = ""
    private var pnr = ""
    private var email = ""
    /**
     * Assigned in ticketDetailsApi just before the request is handed to ApiRepo, so reading it
     * before any request would throw UninitializedPropertyAccessException.
     */
    private lateinit var ticketDetailUrl: String
    private val TAG = CancelTicketActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_ticket_common)
        init()
        setColorTheme()
    }

    fun setColorTheme() {
        var appRole = ModelPreferencesManager.getAppColorResponse();
        if (appRole != null) {
            var iconsAndButtonsColor = appRole.iconsAndButtonsColor
            val btnModifyTicketCommon = findViewById<Button>(R.id.btnModifyTicketCommon)
            changeColorCode(iconsAndButtonsColor, btnModifyTicketCommon, 11, appRole.textTitleColor)


            var navBgColor = appRole.navBgColor
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(navBgColor,toolbar,3,appRole.textTitleColor)




            changeColorCode(appRole.textFieldPlaceholderColor,findViewById<TextView>(R.id.tv_back),0,
                appRole.textFieldPlaceholderColor)

            // Color.parseColor throws IllegalArgumentException if the stored placeholder colour is
            // not a valid colour string.
            val color = Color.parseColor(appRole.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun init() {
        tv_back.text = getString(R.string.cancelTicket)
        btnModifyTicketCommon.text = getString(R.string.cancelTicket)
        clickListener()
    }

    private fun setTodayDate() {
        val date = getTodayDate()
        tvJourneyDate.text = date
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        tvJourneyDate.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnModifyTicketCommon -> {
                // Checks run in order and only the first failure is reported, so an empty PNR
                // together with a bad email shows only the PNR message.
                journeyDate = tvJourneyDate.text.toString()
                pnr = etPnrNumber.text.toString()
                email = etEmail.text.toString()
                // The analytics event is sent on every press, before validation, so it is recorded
                // even when no request follows.
                updateFirebase("cancelticket", "cancelTicket", this)
                if (pnr.isEmpty()) {
                    toast(this, "Please enter PNR Number")
                } else if (email.isEmpty()) {
                    toast(this, "Please enter email address")
                } else if (journeyDate.isEmpty()) {
                    toast(this, "Please enter journey date")
                } else if (!isEmailValid(email)) {
                    toast(this, "Please enter valid email address")
                } else if (isNetworkAvailable(this)) {
                    ticketDetailsApi()
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.tvJourneyDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                // The extra uses the same string resource as both key and value.
                intent.putExtra(getString(R.string.MODIFY_TICKETS), getString(R.string.MODIFY_TICKETS))
                // onActivityResult ignores this request code and tells results apart by the
                // SCREEN_TAG extra instead.
                startActivityForResult(intent, 1005)
            }
        }
    }

    private fun ticketDetailsApi() {
        try {
            val dateFormat  = ModelPreferencesManager.getServerDateFormat();
            Log.d(TAG, "dateFormat=> $dateFormat journeyDate $journeyDate")
            // The input pattern is picked by getServerDateFormat from the date text itself, and
            // the result is written in the stored server format. If parsing fails, the catch below
            // only logs, so no request is sent and the user sees no message.
            journeyDate = SimpleDateFormat(dateFormat).format(SimpleDateFormat(getServerDateFormat(journeyDate)).parse(journeyDate))

            var apiInterface: ApiInterface? = null
            val apiClient = APIClient.getClient()!!

            apiInterface = apiClient.create(ApiInterface::class.java)


            val urlCall: Call<TicketDetailsModel> = apiInterface!!.ticketDetails(pnr, email, journeyDate)
            // The request's string form serves as the URL key passed to ApiRepo and written to the
            // log.
            ticketDetailUrl = urlCall.request().toString()
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
            ApiRepo.callRetrofit(urlCall, this, ticketDetailUrl, this, progress_bar, this)

        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    override fun success(url: String, response: Any) {
        // Throws ClassCastException if ApiRepo delivers anything other than a TicketDetailsModel.
        response as TicketDetailsModel
        if (!response.ticketNumber.isNullOrEmpty()) {
            Log.d(TAG, "ticketNumber ${response.ticketNumber}")
            var apiDate = ""
            var selectedDate = ""
            try{
                val dateFormat = ModelPreferencesManager.getServerDateFormat();
                // Both dates are rewritten into the same server format, so the comparison below
                // works whatever pattern each side arrived in. A failure here clears apiDate,
                // which leads to the mismatch toast.
                apiDate = SimpleDateFormat(dateFormat).format(SimpleDateFormat(getServerDateFormat(response.travelDate!!)).parse(response.travelDate))
                try {
                    // This reads the field's text rather than journeyDate, because journeyDate was
                    // already reformatted. If this parse fails, selectedDate stays empty while
                    // apiDate does not, so the dates never match.
                    selectedDate = SimpleDateFormat(dateFormat).format(SimpleDateFormat(getServerDateFormat(tvJourneyDate.text.toString())).parse(tvJourneyDate.text.toString()))
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }catch (e: Exception){
                e.printStackTrace()
                apiDate = ""
            }
            // Requires at least one passenger; a passenger without an email never matches. The
            // email match is exact and case-sensitive, against the field's current text.
            if (apiDate.isNotEmpty() && apiDate == selectedDate && response.passengerDetails!![0].email == etEmail.text.toString()) {
                // Compared ignoring case, so "cancelled" or "CANCELLED" also counts.
                if (response.ticketStatus.equals("Cancelled",true)){
                    toast(this,getString(R.string.alreadyCancelled))
                }else{
                    val intent = Intent(this, CancelTicketDetailsActivity::class.java)
                    // The whole response is passed to the next screen as JSON under the "DATA"
                    // key.
                    intent.putExtra("DATA", Gson().toJson(response))
                    startActivity(intent)
                }

            } else {
                toast(this, "Check the date and Email ")
            }

        } else if (response.message!=null){
            toast(this,response.message!!)
        }else{
            Log.d(TAG, "Response error 03")
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results that carry a SCREEN_TAG equal to CalendarActivity.TAG update the
        // date.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null && data.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {

                val screenTag = data.getStringExtra(getString(R.string.SCREEN_TAG))
                when {
                    CalendarActivity.TAG == screenTag -> {
                        // If the date extra is absent, toString() on null yields the text "null",
                        // and that text fills the field.
                        val calendarDate = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                        tvJourneyDate.text = calendarDate
                    }
                }
            }
        }
    }

    private fun cancelDialog() {
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_feedback, null)
        dialogBuilder.setCancelable(false)
        dialogView.findViewById<TextView>(R.id.tvContent).text = getString(R.string.VIEW_TICKET_CONTENT)
        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialogBuilder.cancel();
            finish()
        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
    }


}
