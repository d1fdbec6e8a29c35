package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import java.util.ArrayList

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG: String = this::class.java.simpleName
    private val emergencyName = ""
    private var authToken = ""
    private var phoneNumber = ""
    private var emailAddress = ""
    private var returnDate = ""
    private var source = ""
    private var destination = ""
    private var isWakeupOn = false
    private var isWPSwitchOn = false
    /**
     * Must be assigned before savePassengerData runs. The loop below walks this list by index and
     * reads the matching row view at the same child index.
     */
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>
    

    /**
     * Validates the contact, GST and traveller inputs and, when every traveller is valid,
     * opens the payment screen with the collected seat details.
     */
    private fun savePassengerData() {
        // Missing config gives an empty string. This makes the isNotEmpty guards below skip that
        // traveller check entirely.
        val idNumber = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)
        val gstInfo = ModelPreferencesManager.getGSTValidation()
        val etEmail: TextInputEditText = findViewById(R.id.etEmail)
        val etMobileNumber: TextInputEditText = findViewById(R.id.etMobileNumber)
        val layout_gst: LinearLayout = findViewById(R.id.layout_gst)
        val etGst: TextInputEditText = findViewById(R.id.etGst)
        val etResistrationName: TextInputEditText = findViewById(R.id.etResistrationName)
        val etPincode: TextInputEditText = findViewById(R.id.etPincode)
        val etStateList: TextInputEditText = findViewById(R.id.etStateList)
        val etCity: TextInputEditText = findViewById(R.id.etCity)
        // Contact checks run in order, and the first failure shows one toast and stops. Traveller
        // rows are then not checked at all.
        if (etEmail.text!!.isEmpty() || !isEmailValid(etEmail.text.toString())) {
            toast(this, "Please enter a valid email id")
            return
        } else if (etMobileNumber.text!!.isEmpty() || etMobileNumber.text.toString().length < AppData.phoneNumCount) {
            toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
            return
        } else if (layout_gst.visibility == View.VISIBLE && etGst.text!!.isEmpty()) {
            toast(this, "Please enter GST number")
            return
        } else if (layout_gst.visibility == View.VISIBLE && etGst.text!!.length < 15) {
            toast(this, "Please enter valid GST ID")
            return
        } else if (layout_gst.visibility == View.VISIBLE && etResistrationName.text!!.isEmpty()) {
            toast(this, "Please enter Registration Name")
            return
        }
        // Each address field is required only when GST applies and its config value equals
        // "mandatory". A pincode needs at least 6 characters.
        if (getIsGSTApplicable() && gstInfo?.pinCode == "mandatory") {
            if (etPincode.text!!.isEmpty() || etPincode.text!!.length < 6) {
                toast(this, "Please enter valid pincode")
                return
            }
        }
        if (getIsGSTApplicable() && gstInfo?.state == "mandatory") {
            if (etStateList.text!!.isBlank()) {
                toast(this, "Please enter valid state name")
                return
            }
        }
        if (getIsGSTApplicable() && gstInfo?.city == "mandatory") {
            if (etCity.text!!.isBlank()) {
                toast(this, "Please enter valid city name")
                return
            }
        }
        // The phone number is saved to preferences before travellers are checked. It stays saved
        // even if a traveller later fails.
        phoneNumber = etMobileNumber.text.toString()
        ModelPreferencesManager.setPhoneNumber(phoneNumber)
        emailAddress = etEmail.text.toString()
        // Stays true unless any traveller fails a check; all travellers are checked.
        var isValidate = true

        val seatList = ArrayList<Seats>()
        val seatListReturn = ArrayList<Seats>()
        val contacts = Contacts()
        val seatDetails = SeatDetails()
        val travellerViews: RecyclerView = findViewById(R.id.rvTravellers)
        for (position in 0 until travellersList.size) {
            val childViews: View = travellerViews.getChildAt(position)
            val etName: TextInputEditText = childViews.findViewById(R.id.etFirstName)
            val etLastName: TextInputEditText = childViews.findViewById(R.id.etLastName)
            val etAge: TextInputEditText = childViews.findViewById(R.id.etAge)
            val etCard: TextInputEditText = childViews.findViewById(R.id.etCardNumber)
            val spinnerCardType: Spinner = childViews.findViewById(R.id.spinnerCardType)
            val tv_IssueDate: TextView = childViews.findViewById(R.id.tvIssueDate)
            val tv_ExpiryDate: TextView = childViews.findViewById(R.id.tvExpiryDate)
            val etPlace: TextInputEditText = childViews.findViewById(R.id.etPlace)
            // Only the first failing check in this chain is flagged for a row. Every row is still
            // visited, so each invalid traveller shows its own error.
            if (name.isNotEmpty() && name == "Mandatory" && etName.text!!.isEmpty()) {
                isValidate = false
                etName.error = "Please enter name"
            } else if (!childViews.findViewById<RadioButton>(R.id.rb_male).isChecked && !childViews.findViewById<RadioButton>(R.id.rb_female).isChecked) {
                isValidate = false
                childViews.findViewById<TextView>(R.id.text_gender).error = "Please select gender"
            } else if (age.isNotEmpty() && age == "Mandatory" && etAge.text!!.isEmpty()) {
                isValidate = false
                etAge.error = "Please enter age"
            } else if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString()
                    .equals("Select Card", true)
            ) {
                toast(this@TravellersActivity, "Please select card type")
                isValidate = false
            } else if (idNumber.isNotEmpty() && idNumber == "Mandatory" && etCard.text!!.isEmpty()) {
                isValidate = false
                etCard.error = "Please enter card number"
            } else {
                // Seat values come from travellersList, not from the row's text fields, which are
                // only checked here. So the list must already hold what was typed.
                val seats = Seats()
                seats.primary = true
                seats.seatNumber = travellersList!![position].seatNumber
                seats.sex = travellersList!![position].gender
                // Null parts become empty, so a missing first name gives a leading space, as in "
                // Smith".
                seats.name = "${travellersList!![position].firstName ?: ""} ${travellersList!![position].lastName ?: ""}"
                seats.age = travellersList!![position].age ?: ""
                seats.additionalFare = 0.0
                seats.discountAmount = 0.0
                seats.roundTripSeat = false
                // A null card type is sent as "1".
                seats.idCardType = (travellersList!![position].idCardType ?: "1").toString()
                seats.idCardNumber = travellersList!![position].idCardNumber ?: ""
                seats.nationality = ""
                seats.fare = 0.0

                seats.passportIssueDate = travellersList!![position].passportIssueDate?: ""


                seats.passportExpiryDate = travellersList!![position].passportExpiryDate?: ""


                seats.placeOfIssue = travellersList!![position].placeOfIssue?: ""


                seatList.add(seats)

                Log.d(TAG, "seatList ${seatList.size}")
            }
        }

        // The return list is validated only for a round trip with a return date set. Otherwise
        // seatListReturn stays empty but is still sent. Failures here also block the payment
        // screen.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            val travellerViewsReturn: RecyclerView = findViewById(R.id.rvTravellersReturn)
            for (position in 0 until travellersListReturn.size) {
                val childViews: View = travellerViewsReturn.getChildAt(position)
                val etName: TextInputEditText = childViews.findViewById(R.id.etFirstName)
                val etLastName: TextInputEditText = childViews.findViewById(R.id.etLastName)
                val etAge: TextInputEditText = childViews.findViewById(R.id.etAge)
                val etCard: TextInputEditText = childViews.findViewById(R.id.etCardNumber)
                val spinnerCardType: Spinner = childViews.findViewById(R.id.spinnerCardType)
                if (name.isNotEmpty() && name == "Mandatory" && etName.text!!.isEmpty()) {
                    isValidate = false
                    etName.error = "Please enter name"
                } else if (age.isNotEmpty() && age == "Mandatory" && etAge.text!!.isEmpty()) {
                    isValidate = false
                    etAge.error = "Please enter age"
                } else if (idType.isNotEmpty() && idType == "Mandatory" && spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString()
                        .equals("Select Card", true)
                ) {
                    toast(this@TravellersActivity, "Please select card type")
                    isValidate = false
                } else if (idNumber.isNotEmpty() && idNumber == "Mandatory" && etCard.text!!.isEmpty()) {
                    isValidate = false
                    etCard.error = "Please enter card number"
                } else {
                    val seats = Seats()
                    seats.primary = true
                    seats.seatNumber = travellersListReturn!![position].seatNumber
                    seats.sex = travellersListReturn!![position].gender
                    seats.name = "${travellersListReturn!![position].firstName ?: ""} ${travellersListReturn!![position].lastName ?: ""}"
                    seats.age = travellersListReturn!![position].age ?: ""
                    seats.additionalFare = 0.0
                    seats.discountAmount = 0.0
                    seats.roundTripSeat = false
                    seats.idCardType = (travellersListReturn!![position].idCardType ?: "1").toString()
                    seats.idCardNumber = travellersListReturn!![position].idCardNumber ?: ""
                    seats.nationality = ""
                    seats.fare = 0.0


                    // These three fields read travellersList at the same index, not
                    // travellersListReturn.
                    seats.passportIssueDate = travellersList!![position].passportIssueDate?: ""


                    seats.passportExpiryDate = travellersList!![position].passportExpiryDate?: ""


                    seats.placeOfIssue = travellersList!![position].placeOfIssue?: ""


                    seatListReturn.add(seats)
                }
            }
        }

        if (isValidate) {
            // The GST number and name are remembered only when authToken is set and the GST
            // section is shown.
            if(authToken.isNotEmpty() && layout_gst.visibility == View.VISIBLE){
                ModelPreferencesManager.putString("pref gst number",etGst.text.toString())
                ModelPreferencesManager.putString("pref registration name",etResistrationName.text.toString())
            }
            contacts.emergencyName = emergencyName
            contacts.mobileNumber = phoneNumber
            contacts.email = emailAddress
            seatDetails.seats = seatList
            seatDetails.seatsReturn = seatListReturn
            seatDetails.contacts = contacts

            // This assigns the activity's own intent property through setIntent, so later
            // getIntent calls return the payment intent.
            intent = Intent(this@TravellersActivity, PaymentDetailsActivity::class.java)
            intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails)
            intent.putExtra(getString(R.string.SOURCE), source)
            intent.putExtra(getString(R.string.DESTINATION), destination)
            intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
            // "gst_id" is added only when non-empty. "gst_name" is always added, even as an empty
            // string.
            if(etGst.text!!.isNotEmpty()){
                intent.putExtra("gst_id",etGst.text.toString())
            }
            intent.putExtra("gst_name",etResistrationName.text.toString())
            intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
            val pinCodeDetailsResponse = PinCodeDetailsResponse()

                pinCodeDetailsResponse.pinCode = etPincode.text.toString()
                pinCodeDetailsResponse.state = etStateList.text.toString()
                pinCodeDetailsResponse.city = etCity.text.toString()


            // The pincode, state and city are serialized with Gson and sent only when GST applies.
            val stringArr = Gson().toJson(pinCodeDetailsResponse)
            if(getIsGSTApplicable()){
                intent.putExtra("pin_code_info", stringArr)
            }
            startActivity(intent)
        }
    }


}
