/*
 * Lets the user change a ticket's boarding stage, phone number and country code. On creation it
 * reads the ticket from the "DATA" extra, fills the country code spinner and requests boarding
 * stages for the RESID and CITYID extras. Both requests go through ApiRepo.callRetrofit with this
 * activity as the listener. success tells the two responses apart by ticketDetailUrl, which each
 * request overwrites before sending: the stages response builds the stage spinner and spinnerRows,
 * and any other response is read as the update result. Picking a stage sets cityCode, which must
 * be above zero before the modify button sends the update.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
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
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.countryCodes
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_update_ticket_detail.*

class UpdateTicketDataActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = "CancelTicketActivity"
    // Request string of the most recent call; success checks this, not its url argument, to decide
    // which response arrived.
    private lateinit var ticketDetailUrl: String
    // Filled in init from the "DATA" extra; its ticketNumber is sent as the pnr and passed on
    // after a successful update.
    private lateinit var ticketDetails: TicketDetailsModel
    // Holds whichever response success last cast, either the stage list or the update result.
    private lateinit var boardingPointData: BoardingStageDetail
    // Rows of boardingListData in the same order as the boarding stage spinner entries.
    private val spinnerRows = ArrayList<Any?>()
    // Stage id of the chosen spinner row, read from column 1 as a Double and truncated to Int; 0
    // means no stage has been chosen, which blocks the update.
    private var cityCode = 0
    // Address of the ticket's current boarding stage, compared with column 0 of each stage row to
    // preselect the spinner.
    var currentBoardingPoint = ""

    //set theme colour
    fun setColorTheme() {
        // When no colour codes are saved in preferences, the default layout colours stay
        // unchanged.
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            //for button
            val iconsAndButtonsColor = appColorCodes.iconsAndButtonsColor
            val button = findViewById<View>(R.id.btnModifyTicketCommon) as Button
            changeColorCode(
                iconsAndButtonsColor,
                button,
                11,
                appColorCodes.textTitleColor
            )
            val toolbar = findViewById<View>(R.id.toolbar) as Toolbar?
            changeColorCode(
                appColorCodes.navBgColor,
                toolbar!!,
                3, appColorCodes.textTitleColor
            )
            //toolbar icons colour
            val textFieldPlaceholderColor = appColorCodes.textFieldPlaceholderColor
            val textView = findViewById<View>(R.id.tv_back) as TextView
            changeColorCode(
                textFieldPlaceholderColor,
                textView, 0, appColorCodes.textFieldPlaceholderColor
            )
            // parseColor throws on a string it cannot parse; SRC_IN fills the back icon's shape
            // with this colour.
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            val iconBack = findViewById<View>(R.id.toolbar_image_back) as ImageView
            iconBack.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_ticket_detail)
        // init runs first, so the stage request is already sent before the views are recoloured.
        init()
        setColorTheme()
    }

    private fun init() {
        tv_back.text = "Update Ticket";
        val argArray = ArrayList<String>()
        // The selected text of this spinner is sent as the country code with the update.
        argArray.addAll(countryCodes)
        // Creating adapter for spinner
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, argArray)
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        spinner.adapter = dataAdapter
        if (intent.getStringExtra("DATA") != null) {
            ticketDetails = Gson()
                .fromJson(intent.getStringExtra("DATA"), TicketDetailsModel::class.java)
        }
        etphNumber.setText(intent.getStringExtra("PHNUMBER"))
        clickListener()
        // The current stage address is stored only when both the boarding details and their
        // address are non-null; otherwise no stage is preselected.
        if(ticketDetails.boardingDetails != null){
            if(ticketDetails.boardingDetails!!.address != null) {
                currentBoardingPoint = ticketDetails.boardingDetails!!.address.toString()
            }
        }
        // Both extras must be present, because !! throws otherwise.
        val resId: String = intent.getStringExtra("RESID")!!
        val cityId: String = intent.getStringExtra("CITYID")!!
        boardingPointApi(resId, cityId)
        spinner_boarding_point.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            // Position 0 is the placeholder row, which is null in spinnerRows, so it is skipped
            // and the previous cityCode stays. For a row like [name, 42.0, "07:30 AM"], cityCode
            // becomes 42; Gson reads untyped numbers as Double, hence the cast.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // the header row holds "Stage_id" instead of a numeric stage id
                if (position > 0 && (spinnerRows[position] as List<Any>)[1] != "Stage_id") {
                    cityCode =
                        ((spinnerRows[position] as List<Any>)[1] as Double).toInt()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

    }

    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> {
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.btnModifyTicketCommon -> {
                // The update is sent only when a real stage is chosen, the phone field is
                // non-empty and cityCode is positive.
                if (!(spinner_boarding_point.selectedItem.toString() == "Select Boarding Stage") && etphNumber.text.toString().isNotEmpty() && cityCode > 0) {
                    updateTicketData(
                        spinner.selectedItem.toString(), ticketDetails.ticketNumber!!,
                        etphNumber.text.toString(), cityCode.toString()
                    )
                } else {
                    toast(this, "Check the Data")
                }
            }
        }
    }

    private fun boardingPointApi(
        resId: String, cityId: String
    ) {
        val apiService =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val ticketCall =
            apiService.getBoardingPoints(
                resId,
                cityId
            )
        // success uses this string to route the response, so it must be set before the call is
        // queued.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            progress_bar as ProgressBar, this
        )
    }

    // The arguments are passed to the API in a different order: pnr, phone, city id, then country
    // code.
    private fun updateTicketData(countryCode: String, pnr: String, phNUmber: String, cityId: String) {
        val apiService =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val ticketCall =
            apiService.updateTicketDetails(
                pnr, phNUmber, cityId, countryCode
            )
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            progress_bar as ProgressBar, this
        )
    }

    override fun success(url: String, response: Any) {
        // Only the stages request URL contains this file name; every other response is taken as
        // the update result.
        if (ticketDetailUrl.contains("get_boarding_stages.json")) {
            boardingPointData = response as BoardingStageDetail
            val arrayList = ArrayList<String>()
            spinnerRows.clear()
            // Row 0 of boardingListData is a header, so the loop starts at 1. With only the
            // header, the spinner gets just the placeholder.
            if (boardingPointData.boardingListData.size > 1) {
                val arrayListAm = ArrayList<String>()
                val arrayListPm = ArrayList<String>()
                for (i in 1 until boardingPointData.boardingListData.size) {
                    // A row goes into the AM list when its time text (column 2) contains "AM",
                    // otherwise into the PM list. Each list is then sorted as text, with the AM
                    // times first: "09:15 AM", "07:30 AM", "01:00 PM" become 07:30 AM, 09:15 AM,
                    // 01:00 PM.
                    if (boardingPointData.boardingListData[i]!![2].toString().contains("AM")) {
                        arrayListAm.add(boardingPointData.boardingListData[i]!![2].toString())
                    } else {
                        arrayListPm.add(boardingPointData.boardingListData[i]!![2].toString())
                    }
                }
                var arrayListTime = ArrayList<String>()
                // toSortedSet drops repeated times, so each time is looked up once below.
                arrayListTime.addAll(arrayListAm.toSortedSet())
                arrayListTime.addAll(arrayListPm.toSortedSet())
                for (i in 0 until arrayListTime.size) {
                    // Every row whose time equals this time is added, so rows that share a time
                    // each get an entry. Labels and spinnerRows grow together and stay
                    // index-aligned.
                    for (item in boardingPointData.boardingListData) {
                        if (arrayListTime[i] == item!![2]) {
                            // The label is column 0 and column 2 joined by three spaces.
                            arrayList.add(item!![0].toString() + "   " + item!![2].toString())
                            spinnerRows.add(item)
                        }
                    }
                }

            }
            // The placeholder goes in at index 0 of both lists, so spinner positions still match
            // spinnerRows.
            arrayList.add(0, "Select Boarding Stage")
            spinnerRows.add(0, null)
            val dataAdapter = ArrayAdapter(this, R.layout.spinner_layout, arrayList)
            spinner_boarding_point.adapter = dataAdapter
            if(currentBoardingPoint.isNotEmpty()){
            if (boardingPointData.boardingListData != null) {
                if (boardingPointData.boardingListData.size > 1) {
                    try {
                    // The search starts at 1 to skip the placeholder; the first row whose column 0
                    // equals the current address is selected.
                    for (i in 1 until spinnerRows.size) {
                        val row = spinnerRows[i] as List<Any?>?
                        if(row != null){
                            if(row[0] != null) {
                                if (row[0].toString() == currentBoardingPoint) {
                                    // Selecting the row lets the item-selected listener set
                                    // cityCode from it, so the current stage can be submitted
                                    // without picking it again.
                                    spinner_boarding_point.setSelection(i)
                                    break
                                }
                            }
                        }
                    }
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }
                }
            }
            }
        } else{
            // The update response is parsed as the same model, and only its message is checked.
            // Success needs the exact text "Updated Successfully"; any other message only logs a
            // failure event.
            boardingPointData = response as BoardingStageDetail
            if (boardingPointData.message == "Updated Successfully") {
                updateFirebase("updateticket", "updateTicketSuccess", this)
                Log.d(TAG, boardingPointData.message!!)
                // This reassigns the activity's own intent property before starting the booking
                // details screen.
                intent = Intent(this, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), ticketDetails.ticketNumber)
                intent.putExtra("UPDATE", "update")
                startActivity(intent)
                finish()
            }else{
                updateFirebase("updateticket", "updateTicketFailure", this)
            }
        }
    }

    override fun error(error: String) {
        // The " 00" and " 01" suffixes tell the error and failure paths apart in the toast. Both
        // paths log the same update-failure event, even when the stages request failed.
        toast(this, "$error 00")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast(this, "$message 01")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }

}
