package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG = TravellersActivity::class.java.simpleName

    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var travellersList: List<Travellers>

    private lateinit var firstName: String
    private lateinit var age: String
    private lateinit var totalFare: String
    private lateinit var totalFareReturn: String
    private lateinit var returnDate: String
    private lateinit var gstNumber: String
    private lateinit var registrationName: String
    private lateinit var taxStatus: String
    private var isGstApplicable: Boolean = false

    private var stateListUrl: String? = ""

    private var authToken: String = ""
    private lateinit var emailAddress: String
    private lateinit var phoneNumber: String
    private lateinit var journeyDate: String
    private lateinit var journeyDateReturn: String
    private var colorCodes: AppColorCodes? = null

    // Copies the onward traveller details into the return-journey rows, or clears them when unchecked
    private fun onSameDetailsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        try {
            val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
            if (isChecked) {
                if (!travellersList.isNullOrEmpty()) {

                    // Child index i is a position among the currently laid-out rows, not an
                    // adapter position. It lines up with travellersList[i] only while the first
                    // row is attached, and rows with no attached view are skipped.
                    for (i in 0..travellersList.size - 1) {
                        if (rvTravellersReturn.getChildAt(i) != null) {

                            val etFirstname =
                                rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etFirstName)
                            val etLastName =
                                rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etLastName)
                            val etAge =
                                rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etAge)
                            val etCardNumber =
                                rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etCardNumber)
                            val spinnerCardType =
                                rvTravellersReturn.getChildAt(i).findViewById<Spinner>(R.id.spinnerCardType)
                            val radioButtonMale =
                                rvTravellersReturn.getChildAt(i).findViewById<RadioButton>(R.id.rb_male)
                            val radioButtonFemale =
                                rvTravellersReturn.getChildAt(i).findViewById<RadioButton>(R.id.rb_female)

                            etFirstname.setText(travellersList[i].firstName)
                            etLastName.setText(travellersList[i].lastName)
                            etAge.setText(travellersList[i].age)
                            etCardNumber.setText(travellersList[i].idCardNumber)
                            // The spinner is only moved when a card type is stored. Otherwise it
                            // keeps whatever it already showed.
                            travellersList[i].idCardType?.let { spinnerCardType.setSelection(it, true) }

                            Log.d(TAG, "travellersList====> " + travellersList[i].gender)

                            // A null gender throws here and the catch below ends the whole copy.
                            // The match ignores case, and any value without "Mr" selects female.
                            if ((travellersList[i].gender)!!.contains("Mr", true)) {
                                radioButtonMale.isChecked = (true)
                                radioButtonFemale.isChecked = (false)
                            } else {
                                radioButtonMale.isChecked = (false)
                                radioButtonFemale.isChecked = (true)
                            }


                            // Errors left on these fields by earlier validation are cleared now
                            // that they hold copied values.
                            etFirstname.error = null
                            etLastName.error = null
                            etAge.error = null
                            etCardNumber.error = null
                        }
                    }

                }
            } else {
                // This branch has no null check on getChildAt. A row without an attached view
                // throws, and the catch stops clearing the rows after it.
                for (i in 0..travellersList.size - 1) {
                    val etFirstname =
                        rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etFirstName)
                    val etLastName =
                        rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etLastName)
                    val etAge =
                        rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etAge)
                    val etCardNumber =
                        rvTravellersReturn.getChildAt(i).findViewById<TextInputEditText>(R.id.etCardNumber)

                    etFirstname.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                    etCardNumber.setText("")


                }
                // The adapter is only notified when details are cleared, not when they are copied.
                travellersAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * Each lateinit field is assigned only when its preference exists. A field left unset throws
     * UninitializedPropertyAccessException on first read.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse = ModelPreferencesManager.getLoginResponse()
                val customer = loginResponse!!.body!!.customer
                authToken = customer!!.authenticationToken!!
                emailAddress = customer.email!!.toString()
                phoneNumber = customer.mobileNumber!!.toString()
                // Age is the only login field with a fallback, R.string.empty. Every other null
                // login field throws.
                age = (customer.age?.toString() ?: getString(R.string.empty))
                firstName = customer.firstName!!.toString()
            }
            // Steps run in order inside one try. A failing !! here, for example an unparseable
            // date, skips every preference read after it.
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                val dateFormat = getDateEDMYY(
                    (ModelPreferencesManager.getString(
                        "pref journey date day"
                    ))!!
                )
                journeyDate = dateFormat!!
            }
            // Unlike the onward date, an empty return date is also skipped, so journeyDateReturn
            // stays unset.
            if (ModelPreferencesManager.getString("pref journey date day return") != null
                && (ModelPreferencesManager.getString("pref journey date day return"))!!.isNotEmpty()
            ) {
                val dateFormat = getDateEDMYY(
                    (ModelPreferencesManager.getString(
                        "pref journey date day return"
                    ))!!
                )
                journeyDateReturn = dateFormat!!
            }
            Log.d(TAG, "totalFare=====> " + ModelPreferencesManager.getString("pref total fare"))
            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = (ModelPreferencesManager.getString("pref total fare"))!!
                // An empty stored fare becomes "0.0" so the field always holds a numeric string.
                // Only a missing preference leaves it unset.
                if (totalFare.isEmpty()) {
                    totalFare = "0.0"
                }
            }
            if (ModelPreferencesManager.getString("pref total fare return") != null) {
                totalFareReturn = (ModelPreferencesManager.getString("pref total fare return"))!!
                if (totalFareReturn.isEmpty()) {
                    totalFareReturn = "0.0"
                }
            }
            if (ModelPreferencesManager.getString("pref return date") != null) {
                returnDate =
                    (ModelPreferencesManager.getString("pref return date"))!!
            }
            if (ModelPreferencesManager.getString("pref gst number") != null) {
                gstNumber =
                    (ModelPreferencesManager.getString("pref gst number"))!!
            }
            if (ModelPreferencesManager.getString("pref registration name") != null) {
                registrationName =
                    (ModelPreferencesManager.getString("pref registration name"))!!
            }
            if (ModelPreferencesManager.getString("pref tax status") != null) {
                taxStatus =
                    (ModelPreferencesManager.getString("pref tax status"))!!
            }
            if (ModelPreferencesManager.getBoolean("pref gst applicable") != null) {
                isGstApplicable =
                    (ModelPreferencesManager.getBoolean("pref gst applicable")!!)
            }
            // The business layout is only ever shown here, never hidden. When GST is not
            // applicable it keeps the visibility it already had.
            if (isGstApplicable)
                findViewById<LinearLayout>(R.id.layout_business).visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

    }

    private fun countryCodeSpinner() {
        try {

            val countryCodeList = ArrayList(getCountryCodes())
            val spinnerCountryArrayAdapter =
                ArrayAdapter(this, R.layout.spinner_layout, countryCodeList)
            val spinnerCountryCode = findViewById<Spinner>(R.id.spinnerCountryCode)
            spinnerCountryCode.adapter = spinnerCountryArrayAdapter
            // Override some Default Values
            if (AppData.subDomainName == getString(R.string.abc_subdomain) && countryCodeList.size > 1) {
                spinnerCountryCode.setSelection(1)
            }
            // The listener is attached after setSelection. Whether that preset also reaches
            // onItemSelected depends on when the spinner dispatches it.
            spinnerCountryCode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    Log.d(TAG, "spinnerCountryCode " + countryCodeList[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    private fun clickListener() {
        // All six views share this activity's onClick, so that handler has to tell them apart by
        // view.
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this@TravellersActivity)
        findViewById<LinearLayout>(R.id.proceed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomerReturn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etStateList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.gstInfoIV).setOnClickListener(this)
    }

    /**
     * authToken is still "" if getPrefData found no login response, and the request is sent with
     * that value.
     */
    private fun callStateListApi() {
        val call: Call<StateListResponse>
        val apiInterface =
            APIClient.getClient()!!
                .create(ApiInterface::class.java)
        call = apiInterface!!.getStateListWithGST(
            authToken,
            ":IN",
            true
        )
        // The URL is read from the built request before the call is handed to ApiRepo, and it is
        // passed along with the call.
        stateListUrl = call.request().toString()
        Log.d(TAG, "stateListCall: stateListUrl $stateListUrl")
        // This activity serves as the ApiListener, so the state list result comes back through its
        // callback methods.
        ApiRepo.callRetrofit(
            call,
            this,
            stateListUrl!!,
            this@TravellersActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this@TravellersActivity
        )
    }

}
