/*
 * Shows the signed-in user's personal details and reloads them from the server each time the
 * screen resumes. onCreate reads stored color settings and the auth token, then wires the
 * date-of-birth row and the edit button. onResume builds the personal-info request with that
 * token, saves its string form in personalInfoUrl and passes it to ApiRepo.callRetrofit with this
 * activity and the progress bar. success matches the returned url against that string and, on code
 * 200, copies the fields into text views and rebuilds each spinner from a one-entry list. The date
 * dialog writes the picked date into tvDob as day-month-year.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.city_list.City
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_personal_details.*
import kotlinx.android.synthetic.main.dialog_send_otp.view.*
import kotlinx.android.synthetic.main.dialog_validate_otp.view.*

import retrofit2.Call

class PersonalDetails : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = PersonalDetails::class.java.simpleName
    /**
     * Backing lists for the spinners; success clears and refills each one before calling the
     * matching DropDown method, which builds a new adapter over it.
     */
    private val titleList = mutableListOf<String>()
    private val idCardList = mutableListOf<IdCardTypePersonalInfo>()
    private val nationalityList = mutableListOf<Nationality>()
    private val stateList = mutableListOf<State>()
    private val cityList = mutableListOf<City>()
    /**
     * Keeps a default-constructed value when no color response is stored; showCalendar reads its
     * button color from here.
     */
    private var colorCodes: AppColorCodes = AppColorCodes()
    /**
     * String form of the last personal-info request; success compares each incoming url with it to
     * pick how to handle the response.
     */
    private var personalInfoUrl: String = ""
    /**
     * Sent with the personal-info request; it keeps its previous value when no login response or
     * token is stored.
     */
    private var authToken: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_details)
        // Must run before onResume issues the request, because callPersonalInfoApi reads
        // authToken; the lifecycle calls onCreate first.
        getPref()
        clickListener()
    }

    private fun getPref() {
        if(ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
        if(ModelPreferencesManager.getLoginResponse() != null){
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            // The token is copied only when every link of the chain is non-null.
            if(loginResponse?.body?.customer?.authenticationToken != null){
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    private fun clickListener(){
        layoutDob.setOnClickListener(this)
        btnEdit.setOnClickListener(this)
    }

    /**
     * Creates a fresh adapter over titleList on each call; the listener only logs the chosen
     * entry, and position always falls within the list the adapter shows.
     */
    private fun titleDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, titleList)
        spinnerTitle.adapter = adapter
        spinnerTitle.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Log.d(TAG,"spinnerTitle "+titleList[position])
            }

        }
    }

    /**
     * success clears idCardList and adds nothing before calling this, so the spinner is bound with
     * no items.
     */
    private fun idCardDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, idCardList)
        spinnerIdCardNo.adapter = adapter
        spinnerIdCardNo.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Log.d(TAG,"IdCardSpinnerTitle "+idCardList[position])
            }

        }
    }

    /**
     * The spinner's text for each entry comes from the item's toString, because ArrayAdapter
     * renders items that way.
     */
    private fun nationalityDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, nationalityList)
        spinnerNationality.adapter = adapter
        spinnerNationality.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Log.d(TAG,"nationalitySpinnerTitle "+nationalityList[position])
            }

        }
    }

    private fun stateDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, stateList)
        spinnerState.adapter = adapter
        spinnerState.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Log.d(TAG,"stateSpinnerTitle "+stateList[position])
            }

        }
    }

    private fun cityDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, cityList)
        spinnerCity.adapter = adapter
        spinnerCity.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                Log.d(TAG,"citySpinnerTitle "+cityList[position])
            }

        }
    }

    /**
     * Opens a bottom-anchored date picker; Done writes the date into tvDob and Cancel just closes
     * the dialog.
     */
    private fun showCalendar(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)


        // Caps the picker at the current moment, so no future birth date can be chosen.
        dialog.findViewById<DatePicker>(R.id.datePicker).maxDate = System.currentTimeMillis()
        val window1 = dialog.window
        val wlp = window1!!.attributes
        wlp.gravity = Gravity.BOTTOM
        // Clears only the FLAG_DIM_BEHIND bit by and-ing with its inverse, so the screen behind
        // stays undimmed while other flags are kept.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window1.attributes = wlp

        if (colorCodes != null) {
            // Color.parseColor throws on a string it cannot read; the catch then leaves both
            // buttons in their layout color.
            try {
                dialog.findViewById<TextView>(R.id.cancel_button)
                    .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                dialog.findViewById<TextView>(R.id.done_button)
                    .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.findViewById<TextView>(R.id.done_button).setOnClickListener(View.OnClickListener {
            // DatePicker months are zero-based, so 1 is added: March comes back as 2, becomes 3,
            // then is padded to "03".
            var m = (dialog.findViewById<View>(R.id.datePicker) as DatePicker).month + 1
            var month=m.toString()
            if(month.length==1){ month="0$month" }
            var d = (dialog.findViewById<View>(R.id.datePicker) as DatePicker).dayOfMonth
            var day=d.toString()
            // Single-digit days get a leading zero, so day 5 in March 1990 gives "05-03-1990".
            if(day.length==1){ day="0$day" }
            tvDob.text =  "${day}-${month}-${ (dialog.findViewById<View>(R.id.datePicker) as DatePicker).year}"
            dialog.cancel()
        })
        dialog.findViewById<TextView>(R.id.cancel_button).setOnClickListener(View.OnClickListener {
            dialog.cancel()
        })
        dialog.show()

    }
    /**
     * Dispatches by view id; a null view or any other id does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.layoutDob -> {
                showCalendar()
            }
            R.id.btnEdit ->{
                // On return from the edit screen this activity resumes, and onResume fetches the
                // details again.
                startActivity(Intent(this,EditPersonalDetails::class.java))
            }
        }
    }

    private fun sendOtpDialog(){
        // create() returns the AlertDialog itself; tapping the send button only closes it.
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_send_otp, null)
        dialogBuilder.setCancelable(true)
        dialogView.btnSendOtp.setOnClickListener {
            dialogBuilder.cancel()
        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
    }

    private fun validateOtpDialog(){
        // Same pattern as sendOtpDialog: the okay button only closes the dialog.
        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_validate_otp, null)
        dialogBuilder.setCancelable(true)
        dialogView.btn_okay.setOnClickListener {
            dialogBuilder.cancel()
        }
        dialogBuilder.setView(dialogView)
        dialogBuilder.show()
    }

    private fun callPersonalInfoApi(){
        // The !! throws if APIClient.getClient() returns null.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val personalInfoCall: Call<PersonalInfoResponse> = apiService.getPersonalInfoApi(authToken)
        // This string is the key success uses to recognise the personal-info response, so it must
        // be set before the call is handed to ApiRepo.
        personalInfoUrl = personalInfoCall.request().toString()
        Log.d(TAG,"personalInfoCall: personalInfoUrl "+personalInfoUrl)
        ApiRepo.callRetrofit(personalInfoCall,this,personalInfoUrl,this,progress_bar,this)

    }

    /**
     * Only a url equal to personalInfoUrl is handled; others are logged and ignored. The response
     * is cast without a check, so a different type would throw ClassCastException.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG,"API Call: "+ Gson().toJson(response))

        when(url){
            personalInfoUrl -> {
                val personalInfoResponse = response as PersonalInfoResponse
                Log.d(TAG,"personalInfoCall: personalInfoResponse "+ Gson().toJson(personalInfoResponse))
                // Any code other than 200 leaves the views as they were.
                if(personalInfoResponse.code == 200){
                    titleList.clear()
                    // String templates render a null field as the text "null", and this applies to
                    // every field copied below.
                    titleList.add("${personalInfoResponse.title}")
                    titleDropDown()
                    etName.setText("${personalInfoResponse.name}")
                    etLastName.setText("${personalInfoResponse.lastName}")
                    tvDob.text="${personalInfoResponse.dob}"
                    etPhoneNumber.setText("${personalInfoResponse.mobileNumber}")
                    etEmergencyPhone.setText("${personalInfoResponse.emergencyPhone}")
                    etEmail.setText("${personalInfoResponse.email}")
                    idCardList.clear()
                    idCardDropDown()
                    nationalityList.clear()
                    // Each location spinner gets exactly one entry built from the response, so it
                    // shows only the stored value rather than a full list.
                    nationalityList.add(Nationality().apply {
                        code = "${personalInfoResponse.nationalityId}"
                        country = "${personalInfoResponse.nationality}"
                    })
                    nationalityDropDown()
                    stateList.clear()
                    stateList.add(State().apply {
                        code = "${personalInfoResponse.stateCode}"
                        name = "${personalInfoResponse.state}"
                    })
                    stateDropDown()
                    cityList.clear()
                    cityList.add(City().apply {
                        id = "${personalInfoResponse.cityId}"
                        name = "${personalInfoResponse.city}"
                    })
                    cityDropDown()
                    etAddress.setText("${personalInfoResponse.address}")
                }
            }
        }
    }

    /**
     * Errors are only logged; views keep their previous contents.
     */
    override fun error(error: String) {
        Log.d(TAG,error)
    }

    /**
     * Failures are logged by url and message; nothing on screen changes.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG,url)
        Log.d(TAG,message)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first after onCreate, so the screen refreshes
        // whenever the user comes back to it.
        callPersonalInfoApi()
    }

}
