package com.pelvemex.mba.tsoperator.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

/**
 * Passenger details screen for the onward leg and, on round trips, the return leg.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener
{
    private val TAG = TravellersActivity::class.java.name
    private var authToken: String = ""
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var totalFare: String = ""
    private var totalFareReturn: String = ""
    private var phoneNumber: String? = null
    private var emailAddress: String? = null
    private var registrationName: String? = null
    private var gstNumber: String? = null


    private val idCardList = mutableListOf<FeedbackType>()
    private val idCardNames = mutableListOf<String>()


    private var isWPSwitchOn: Boolean = false
    private var isWakeupOn: Boolean = false
    private var source: String = ""
    private var destination: String = ""
    private var journeyDate: String? = null
    private var journeyDateReturn: String?=null
    private var returnDate: String = ""



    // Reads intent and saved data, fills the trip summary, and wires the form listeners before the
    // ID card list and state list are loaded.
    private fun init(){

        firebaseLogEvent(
            this, "passenger_details", "passenger_details",
            "passenger details page"
        )

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        // Cleared on every entry so a value left from an earlier visit is not carried into this
        // screen.
        ModelPreferencesManager.removeString("pref journey date changed")

        getPrefData()

        schedules = getSchedule()
        // Schedule fields win; the intent's source and destination are used only when those are
        // null.
        findViewById<TextView>(R.id.tvSourceDest).text =
            "${schedules.origin ?: source} - ${schedules.destination ?: destination}"
        findViewById<TextView>(R.id.tvDeptTime).text = schedules.depTime
        findViewById<TextView>(R.id.tvArrivalTime).text = schedules.arrTime
        // Shows two decimals, e.g. 450.5 becomes "450.50".
        findViewById<TextView>(R.id.tvFare).text =
            AppData.currencyType + " " + "%.2f".format(totalFare.toDouble())

        findViewById<TextView>(R.id.tvDateTime).text = journeyDate

        findViewById<TextView>(R.id.tvTotalFare).text =
            AppData.currencyType + " " + "%.2f".format(totalFare.toDouble())


        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)

        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)

        clickListener()

        Log.d(TAG, "sendBookingViaWhatsapp " + AppData.sendBookingViaWhatsapp)
        if (AppData.sendBookingViaWhatsapp) {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).visible()
        } else {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).gone()
        }
        // The switches only record their state here; nothing else reacts to them in this method.
        findViewById<Switch>(R.id.switchWhatsapp).setOnCheckedChangeListener { _,isChecked ->
            isWPSwitchOn = isChecked
        }
        findViewById<Switch>(R.id.switchWakeup).setOnCheckedChangeListener { _, isChecked ->
            isWakeupOn = isChecked
        }

        // Logged-in users get their saved GST number and registration name, guests get empty
        // fields; unchecking clears both so the hidden block carries no values.
        findViewById<CheckBox>(R.id.chkBusinessTravel).setOnCheckedChangeListener{ _, isChecked->
            if (isChecked){
                findViewById<LinearLayout>(R.id.layout_gst).visible()
                if (authToken.isNotEmpty()){
                    findViewById<TextInputEditText>(R.id.etGst).setText(gstNumber)
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText(registrationName)
                }else{
                    findViewById<TextInputEditText>(R.id.etGst).setText("")
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                }
            }else{
                findViewById<TextInputEditText>(R.id.etGst).setText("")
                findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                findViewById<LinearLayout>(R.id.layout_gst).gone()
            }
        }

        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Six characters is a full pincode; every edit that brings the field back to
                    // six triggers another lookup.
                    if (s!!.length == 6){
                        getPinCodeDetailAPI(s,true)

                    }
                }
            })

        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(text: CharSequence?,start: Int,count: Int, after: Int){}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int){}

                override fun afterTextChanged(s: Editable?) {
                    // Looks up details once the field reaches 15 characters, the GSTIN length; the
                    // false flag tells the lookup this is a GST number rather than a pincode.
                    if (s!!.length == 15){
                        getPinCodeDetailAPI(s,false)
                    }
                }
            })

        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                // Copying needs a return journey date; without one the return block stays hidden
                // and a message is shown.
                if (!journeyDateReturn.isNullOrEmpty()){
                    if (AppData.isIdProofEnabled()){
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()){
                            findViewById<EditText>(R.id.etName).setText(edtName.text.toString())
                            findViewById<EditText>(R.id.etMobile).setText(edtMobile.text.toString())
                            findViewById<EditText>(R.id.etEmailReturn).setText(edtEmail.text.toString())

                            findViewById<EditText>(R.id.etAge).setText(edtAge.text.toString())
                            findViewById<EditText>(R.id.etGender).setText(edtGender.text.toString())
                            findViewById<EditText>(R.id.etId).setText(edtId.text.toString())
                            // Selects the first return-side position whose card type equals the
                            // onward selection, so both legs use the same ID type.
                            for (i in idCardTypes.indices){
                                if (idCardTypes[idType.selectedItemPosition].cardType==idCardTypes[i].cardType){
                                    findViewById<Spinner>(R.id.spIdType).setSelection(i)
                                    break
                                }
                            }
                            findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
                        }
                    }
                    findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
                    findViewById<EditText>(R.id.etName).setText(edtName.text.toString())
                    findViewById<EditText>(R.id.etMobile).setText(edtMobile.text.toString())
                    findViewById<EditText>(R.id.etEmailReturn).setText(edtEmail.text.toString())
                }else{
                    findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
                    showToast("Return date is emply")
                }

            }else{
                // Unchecking undoes the copy and hides the return traveller block.
                findViewById<EditText>(R.id.etName).setText("")
                findViewById<EditText>(R.id.etMobile).setText("")
                findViewById<EditText>(R.id.etEmailReturn).setText("")
                findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
            }
        }


        // Without GST, the business travel, tax status and pincode sections are hidden together.
        if (!getIsGSTApplicable()){
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
        }else{
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        }

        // A return leg needs both the round-trip flag and a non-empty returnDate. schedulesReturn
        // is only assigned inside this branch, so reading it on a one-way trip throws
        // UninitializedPropertyAccessException.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()){
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
            schedulesReturn = getScheduleReturn()
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            findViewById<TextView>(R.id.tvDeptTimeReturn).text = schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text = schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvFareReturn).text =
                AppData.currencyType + " " + totalFareReturn

            findViewById<TextView>(R.id.tvDateTimeReturn).text = journeyDateReturn

            // Replaces the one-way total set earlier with the sum of both legs, e.g. 450.0 + 500.5
            // shows as "950.50".
            val d1 = totalFare.toDouble() + totalFareReturn.toDouble()
            findViewById<TextView>(R.id.tvTotalFare).text =
                AppData.currencyType + " " + "%.2f".format(d1)

            findViewById<TextView>(R.id.tv_back).text = "${schedules.origin?: destination} - ${schedules.destination?: source} (Round Trip)"

        }else{
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
            findViewById<TextView>(R.id.tv_back).text = "${schedules.origin?: source} - ${schedules.destination?: destination}"
        }

        // Logged-in customers see the existing customer hint
        if(authToken.isNotEmpty()){
            findViewById<TextView>(R.id.tvExistingCustomer).visible()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()

        }else{
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        }

        // Position 0 is a placeholder with id 0, so spinner positions sit one ahead of the
        // matching entries in AppData.idCardTypes.
        idCardList += FeedbackType().apply {
            id =0
            name = "Select Card"
        }
        if (AppData.idCardTypes.isNotEmpty()) {
            for (item in AppData.idCardTypes) {
                idCardList.add(FeedbackType().apply {
                    id = item.cardId
                    name = item.cardType
                })
            }
        }

        for (item in idCardList) {
            // Every entry needs a non-null name; a card type without one throws here.
            idCardNames.add(item.name!!)
        }
        // Tick business travel when a GST number is known
        if (!gstNumber.isNullOrEmpty()){
            // Setting the box to true fires the listener registered above, which shows the GST
            // block and fills it when logged in, so this must stay after that listener is set;
            // setting false on an unchecked box fires nothing.
            findViewById<CheckBox>((R.id.chkBusinessTravel)).isChecked = true
        }else{
            findViewById<CheckBox>((R.id.chkBusinessTravel)).isChecked = false
        }

        callStateListApi()
    }

}
