package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.LinearLayout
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
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener,
    ApiListener, AlertOTPDialogListener {
    private val TAG = javaClass.simpleName
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>

    private var firstName: String = ""
    private var phoneNumber: String = ""
    private var emailAddress: String = ""
    private var returnDate = ""


    /**
     * Validates contact fields, then every traveller row, builds one Seats per valid row, and
     * opens the signup dialog only when all rows pass. Only "Auto" and "Forced" open a dialog; any
     * other loginType ends silently after validation.
     */
    private fun savePassengerDataAutoSignup(loginType: String) {
                // A field is required only when its flag equals exactly "Mandatory", compared
                // case-sensitively. Any other value, or a null config, leaves the field optional.
                var idNo: String = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
                var idType: String = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
                var name: String = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
                var age: String = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

                val etEmail = findViewById<TextInputEditText>(R.id.etEmail)
                val etMobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber)
                val etGst = findViewById<TextInputEditText>(R.id.etGst)
                val etResistrationName = findViewById<TextInputEditText>(R.id.etResistrationName)
                val layoutGst = findViewById<LinearLayout>(R.id.layout_gst)

                // The else-if chain shows one toast at a time, and the first failing check wins,
                // in the order email, mobile, GST, registration name. Row checks run only after
                // all contact fields pass.
                if (etEmail.text!!.isEmpty() || !isEmailValid(etEmail.text.toString())) {
                    toast(this, "Please enter a valid email id")
                } else if (etMobileNumber.text!!.isEmpty() || etMobileNumber.text.toString().length < AppData.phoneNumCount) {
                    toast(this, "Please enter ${AppData.phoneNumCount} digit mobile number")
                } else if (layoutGst.visibility == View.VISIBLE && etGst.text!!.isEmpty()) {
                    toast(this, "Please enter GST number")
                } else if (layoutGst.visibility == View.VISIBLE && etGst.text!!.length < 15) {
                    toast(this, "Please enter valid GST ID")
                } else if (layoutGst.visibility == View.VISIBLE && etResistrationName.text!!.isEmpty()) {
                    toast(this, "Please enter Registration Name")
                }
                else {
                    // The validated phone and email are stored in the fields passed to the dialog
                    // below. firstName is passed as it stands and is not set here.
                    phoneNumber = etMobileNumber.text.toString()
                    emailAddress = etEmail.text.toString()

                    // Starts at 1 and is set to 0 by any failing row in either list. It is never
                    // set back within a call, so one bad row blocks the dialog.
                    var isValidForm = 1
                    val seatList: MutableList<Seats> = ArrayList<Seats>()
                    val seatListRoundTrip: MutableList<Seats> = ArrayList<Seats>()
                    val listContacts = Contacts()
                    val listSeats = SeatDetails()

                    val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
                    // Row i is read from the RecyclerView's child at position i. The views are
                    // only checked for emptiness, and the seat values come from travellersList[i],
                    // not from the fields' text.
                    for (i in 0..travellersList.size - 1) {
                        val itemView = rvTravellers.getChildAt(i)
                        val etFirstName =
                            itemView.findViewById<TextInputEditText>(R.id.etFirstName) as TextInputEditText
                        val etLastName =
                            itemView.findViewById<TextInputEditText>(R.id.etLastName) as TextInputEditText
                        val etAge =
                            itemView.findViewById<TextInputEditText>(R.id.etAge) as TextInputEditText
                        val etCardNumber =
                            itemView.findViewById<TextInputEditText>(R.id.etCardNumber) as TextInputEditText
                        val spinnerCardType =
                            itemView.findViewById<Spinner>(R.id.spinnerCardType) as Spinner
                        val tvIssueDate =
                            itemView.findViewById<TextView>(R.id.tvIssueDate) as TextView
                        val tvExpiryDate =
                            itemView.findViewById<TextView>(R.id.tvExpiryDate) as TextView
                        val etPlace =
                            itemView.findViewById<TextInputEditText>(R.id.etPlace) as TextInputEditText


                        // validation; a row that fails is skipped and the remaining rows are still checked
                        if (name.isNotEmpty() && name.equals("Mandatory")) {
                            if (etFirstName.text!!.isEmpty()) {
                                etFirstName.error = "Please enter name"
                                isValidForm = 0
                                continue
                            }
                        }
                        // Check for age
                        if (age.isNotEmpty() && age.equals("Mandatory")) {
                            if (etAge.text!!.isEmpty()) {
                                etAge.error = "Please enter age"
                                isValidForm = 0
                                continue
                            }
                        }
                        if (idType.isNotEmpty() && idType.equals("Mandatory")) {
                            // With no selection, the spinner returns null and the card-type check
                            // passes.
                            if (spinnerCardType.selectedItem != null) {
                                // "Select Card" is the placeholder entry, matched ignoring case.
                                if (spinnerCardType.selectedItem.toString()
                                        .equals("Select Card", true)
                                ) {
                                    toast(this, "Please select card type")
                                    isValidForm = 0
                                    continue
                                }
                            }
                        }
                        if (idNo.isNotEmpty() && idNo.equals("Mandatory")) {
                            if (etCardNumber.text!!.isEmpty()) {
                                etCardNumber.error = "Please enter card number"
                                isValidForm = 0
                                continue
                            }
                        }

                        // A seat is added only for a row that passed every check. With failures,
                        // seatList can be shorter than travellersList.
                        val seats = Seats()
                        seats.setPrimary(true)
                        seats.setSeatNumber(travellersList[i].seatNumber)
                        seats.setSex(travellersList[i].gender)
                        // Null name parts become "" and are joined by one space. A first name
                        // alone therefore ends with a trailing space.
                        seats.setName(
                            (travellersList[i].firstName.let { it } ?: "")
                                    + " " + (travellersList[i].lastName.let { it } ?: "")
                        )
                        seats.setAge(travellersList[i].age.let { it } ?: "")
                        // Fare, additional fare and discount are all 0.0 at this point, and every
                        // seat is marked primary.
                        seats.setAdditionalFare(0.0)
                        seats.setDiscountAmount(0.0)
                        seats.setRoundTripSeat(false)
                        // A null card type defaults to "1". toString() turns a non-String value
                        // into text.
                        seats.setIdCardType((travellersList[i].idCardType.let { it } ?: "1").toString())
                        seats.setIdCardNumber(travellersList[i].idCardNumber.let { it } ?: "")
                        seats.setNationality("")
                        seats.setFare(0.0)
                        seats.setPassportIssueDate(travellersList[i].passportIssueDate.let { it }
                            ?: "")
                        seats.setPassportExpiryDate(travellersList[i].passportExpiryDate.let { it }
                            ?: "")
                        seats.setPlaceOfIssue(travellersList[i].placeOfIssue.let { it } ?: "")

                        seatList.add(seats)
                        Log.d(TAG, "seatList " + seatList.size)

                    }

                    // Return rows are read only for a round trip with a non-empty returnDate.
                    // Otherwise seatListRoundTrip stays empty and cannot affect isValidForm.
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                        val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
                        // The same rules as the outbound loop apply here, against the
                        // rvTravellersReturn children and travellersListReturn.
                        for (i in 0..travellersListReturn.size - 1) {
                            val itemView =
                                rvTravellersReturn.getChildAt(i)
                            val etFirstName =
                                itemView.findViewById<TextInputEditText>(R.id.etFirstName) as TextInputEditText
                            val etLastName =
                                itemView.findViewById<TextInputEditText>(R.id.etLastName) as TextInputEditText
                            val etAge =
                                itemView.findViewById<TextInputEditText>(R.id.etAge) as TextInputEditText
                            val etCardNumber =
                                itemView.findViewById<TextInputEditText>(R.id.etCardNumber) as TextInputEditText
                            val spinnerCardType =
                                itemView.findViewById<Spinner>(R.id.spinnerCardType) as Spinner


                            // validation; a row that fails is skipped and the remaining rows are still checked
                            if (name.isNotEmpty() && name.equals("Mandatory")) {
                                if (etFirstName.text!!.isEmpty()) {
                                    etFirstName.error = "Please enter name"
                                    isValidForm = 0
                                    continue
                                }
                            }
                            // Check for age
                            if (age.isNotEmpty() && age.equals("Mandatory")) {
                                if (etAge.text!!.isEmpty()) {
                                    etAge.error = "Please enter age"
                                    isValidForm = 0
                                    continue
                                }
                            }
                            if (idType.isNotEmpty() && idType.equals("Mandatory")) {
                                if (spinnerCardType.selectedItem != null) {
                                    if (spinnerCardType.selectedItem.toString()
                                            .equals("Select Card", true)
                                    ) {
                                        toast(this, "Please select card type")
                                        isValidForm = 0
                                        continue
                                    }
                                }
                            }
                            if (idNo.isNotEmpty() && idNo.equals("Mandatory")) {
                                if (etCardNumber.text!!.isEmpty()) {
                                    etCardNumber.error = "Please enter card number"
                                    isValidForm = 0
                                    continue
                                }
                            }

                            val seats = Seats()
                            seats.setPrimary(true)
                            seats.setSeatNumber(travellersListReturn[i].seatNumber)
                            seats.setSex(travellersListReturn[i].gender)
                            seats.setName(
                                (travellersListReturn[i].firstName.let { it } ?: "")
                                        + " " + (travellersListReturn[i].lastName.let { it } ?: "")
                            )
                            seats.setAge(travellersListReturn[i].age.let { it } ?: "")
                            seats.setAdditionalFare(0.0)
                            seats.setDiscountAmount(0.0)
                            seats.setRoundTripSeat(false)
                            seats.setIdCardType(
                                (travellersListReturn[i].idCardType.let { it } ?: "1").toString()
                            )
                            seats.setIdCardNumber(travellersListReturn[i].idCardNumber.let { it }
                                ?: "")
                            seats.setNationality("")
                            seats.setFare(0.0)
                            seats.setPassportIssueDate(travellersList[i].passportIssueDate.let { it }
                                ?: "")
                            seats.setPassportExpiryDate(travellersList[i].passportExpiryDate.let { it }
                                ?: "")
                            seats.setPlaceOfIssue(travellersList[i].placeOfIssue.let { it }
                                ?: "")

                            seatListRoundTrip.add(seats)

                        }

                    }

                    if (isValidForm == 1) {
                        // "Auto" opens the dialog with ic_right and true. "Forced" uses ic_alert,
                        // false, and a message that joins two strings with a blank line between
                        // them.
                        if (loginType == "Auto") {
                            DialogUtils.autoSignupDialog(
                                this, R.drawable.ic_right, true, getString(R.string.createLogin),
                                getString(R.string.autoSignupMessage1) + " " + getString(R.string.app_name) + " " + getString(
                                    R.string.autoSignupMessage2
                                ), firstName, phoneNumber, emailAddress, getString(R.string.skip),
                                getString(R.string.login), getString(R.string.signUpAndProceed), this
                            )
                        } else if (loginType == "Forced") {

                            DialogUtils.autoSignupDialog(
                                this, R.drawable.ic_alert, false, getString(R.string.login_signup),
                                getString(R.string.please_login) + " \n \n " + getString(R.string.no_login),
                                firstName, phoneNumber, emailAddress, getString(R.string.skip),
                                getString(R.string.login), getString(R.string.signUpAndProceed), this
                            )
                        }
                    }

                }
    }
}
