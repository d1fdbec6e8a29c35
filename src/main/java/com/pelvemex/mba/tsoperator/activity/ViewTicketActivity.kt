/*
 * Looks up a booked ticket from a PNR, an email and a journey date, and opens its booking details
 * when the server's record matches what was entered. onCreate sets the layout, wires the click
 * handlers and applies the saved colour theme. Tapping the date opens CalendarActivity, and
 * onActivityResult writes the picked date back into tvJourneyDate. Tapping the main button checks
 * the fields, copies them into pnr, email and journeyDate, and sends the ticketDetails call to
 * ApiRepo with this activity as its ApiListener. The success, error and failure callbacks then
 * handle the outcome.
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
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_modify_ticket_common.*

class ViewTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "ViewTicketActivity"

    // Assigned only in ticketDetailsApi, just before the call is made, so it is uninitialised
    // until the first lookup.
    private lateinit var ticketDetailUrl: String

    // These three fields are copied from the form when the main button is tapped and hold empty
    // strings until then. ticketDetailsApi reads them.
    private var journeyDate = ""
    private var pnr = ""
    private var email = ""

    // Changes nothing when no colour response has been saved. Color.parseColor throws
    // IllegalArgumentException if the stored placeholder colour is not a valid colour string.
    fun setColorTheme(){

        val colorCodeResponse = ModelPreferencesManager.getAppColorResponse()

        if (colorCodeResponse != null) {
            val iconsAndButtonsColor = colorCodeResponse.iconsAndButtonsColor
            val textTitleColor =colorCodeResponse.textTitleColor
            val button= findViewById<Button>(R.id.btnModifyTicketCommon)
            changeColorCode(iconsAndButtonsColor,button,11,textTitleColor)

            val navBgColor=colorCodeResponse.navBgColor
            val toolbar=findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(navBgColor,toolbar,3,textTitleColor)

            val textFieldPlaceholderColor=colorCodeResponse.textFieldPlaceholderColor
            val tvBack=findViewById<TextView>(R.id.tv_back)
            changeColorCode(textFieldPlaceholderColor,tvBack,0,textFieldPlaceholderColor)

            // Uses the same placeholder colour as tv_back, applied with SRC_IN, so the back arrow
            // matches the back label.
            val backNavColor = Color.parseColor(textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(backNavColor, PorterDuff.Mode.SRC_IN)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_ticket_common)

        // init and setColorTheme both look up views, so they must run after setContentView.
        init()

        setColorTheme()

    }



    private fun init() {
        tv_back.text = getString(R.string.viewTicket)
        btnModifyTicketCommon.text = getString(R.string.viewTicket)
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

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.tvJourneyDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra(this.getString(R.string.viewTicket), this.getString(R.string.viewTicket))
                // The request code is never checked on return. onActivityResult identifies the
                // calendar's reply by its SCREEN_TAG extra.
                startActivityForResult(intent, 1004)
            }

            R.id.btnModifyTicketCommon -> {
                journeyDate = tvJourneyDate.text.toString()
                pnr = etPnrNumber.text.toString()
                email = etEmail.text.toString()
                // The checks run in order, and the first one that fails shows its toast and stops.
                // An empty PNR is reported even if the email is also bad, and the date is checked
                // last.
                if (pnr.isEmpty()) {
                    toast(this, getString(R.string.enterPNR))
                } else if(email.isEmpty()) {
                    toast(this, getString(R.string.enterEmail))
                } else if(!isEmailValid(email)){
                    toast(this, getString(R.string.enterValidEmail))
                }
                else if (journeyDate.isEmpty()) {
                    toast(this, getString(R.string.enterJourneyDate))
                } else {
                    // The analytics event is logged before the network check, so it is recorded
                    // even when the device is offline.
                    updateFirebase("viewticket","viewTicket",this)
                    if (isNetworkAvailable(this)) {
                        ticketDetailsApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
        }
    }

    private fun ticketDetailsApi() {

        val ticketDetailsCall = APIClient.getClient()!!.create(ApiInterface::class.java)
            .ticketDetails(pnr, email,journeyDate)

        // The request's text form serves as the url for logging and is passed to ApiRepo with the
        // call.
        ticketDetailUrl = ticketDetailsCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(ticketDetailsCall, this, ticketDetailUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {

        // This is an unchecked cast, so any response that is not a TicketDetailsModel throws
        // ClassCastException.
        val ticketDetailsModel = response as TicketDetailsModel
        if (ticketDetailsModel.ticketNumber != null &&!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {
            Log.d(TAG, "ticketNumber ${ticketDetailsModel.ticketNumber}")

            // Both dates are parsed with a pattern chosen from their own text, then reformatted
            // with the stored server pattern. Two strings in different input formats for the same
            // day therefore compare equal.
            val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
            val sdf = SimpleDateFormat(serverDateFormat)
            val dateServer = sdf.format(
                SimpleDateFormat(getServerDateFormat(ticketDetailsModel.travelDate!!))
                    .parse(ticketDetailsModel.travelDate))


            val jouneyDate = sdf.format(
                SimpleDateFormat(getServerDateFormat(tvJourneyDate.text.toString()))
                    .parse(tvJourneyDate.text.toString()))

            if (dateServer == jouneyDate && ticketDetailsModel.passengerDetails!![0].email == etEmail.text.toString()) {
                if(!ticketDetailsModel.ticketStatus.equals("Cancelled",true)){
                    updateFirebase("viewticket","viewTicketSuccess",this)
                    intent = Intent(this, BookingDetailsActivity::class.java)
                    // The PNR is read from the field again here, not from the pnr captured when
                    // the button was tapped.
                    intent.putExtra(getString(R.string.PNR_NUMBER), etPnrNumber.text.toString())
                    startActivity(intent)
                }else{
                    toast(this, getString(R.string.alreadyCancelled))
                    updateFirebase("viewticket","viewTicketFailure",this)
                }
            } else {
                // In this branch at least one of the two checks failed. A date mismatch is
                // reported first, so only one dialog appears even when the email also differs.
                if (dateServer != jouneyDate) {
                    showDialog("Failed", "Please check the date")
                } else if(ticketDetailsModel.passengerDetails!![0].email != etEmail.text.toString()) {
                    showDialog("Failed", "Please check the email Id ")
                }
            }
        } else {
            // A missing or empty ticket number counts as a failed lookup, and the server's message
            // is shown when one is present.
            updateFirebase("viewticket","viewTicketFailure",this)
            if (ticketDetailsModel.message != null) {
                toast(this, ticketDetailsModel.message!!)
            } else {
                Log.d(TAG, "Response error 03")
            }
        }
    }

    // Reports the error text and logs the same failure event as a lookup without a ticket.
    override fun error(error: String) {
        toast(this, error)
        updateFirebase("viewticket","viewTicketFailure",this)

    }

    // Same handling as error, and the url argument is not used.
    override fun failure(message: String,url: String) {
        toast(this, message)
        updateFirebase("viewticket","viewTicketFailure",this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from any request code are accepted. Only a RESULT_OK reply whose SCREEN_TAG
        // equals CalendarActivity.TAG updates the date.
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                val tag = data.getStringExtra(getString(R.string.SCREEN_TAG))
                if (CalendarActivity.TAG == tag) {
                    // If the date extra is absent, toString() turns the null into the text "null",
                    // which is then shown as the date.
                    val selectedDate = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    tvJourneyDate.text = selectedDate
                }
            }
        }
    }

    // Shows a cancelable dialog whose OK button only dismisses it.
    private fun showDialog(title: String, Message: String) {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(title)
        dialog.setMessage(Message)
        dialog.setCancelable(true)
        dialog.setPositiveButton(getString(R.string.ok)) { _, _ ->
        }
        dialog.show()
    }


}
