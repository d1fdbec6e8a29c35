/*
 * Lets a signed-in user view and edit their profile: name and contact fields, a gender title,
 * nationality, state and city, a phone number confirmed by OTP, and a profile picture. onCreate
 * reads the auth token and colours, wires the clicks and requests the profile. Every server reply
 * comes back through success, which picks its branch by comparing the url argument with the
 * request string stored in one of the *Url fields when that call was sent. Location loads as a
 * chain: the profile reply requests states for the profile's nationality, the state reply
 * preselects a state and requests its cities, and the city reply fills the last spinner. Choices
 * land in the update* fields, which callUpdatePersonalInfo sends along with the text fields, and a
 * phone change runs send-number, then verify-OTP with the key the first reply returned.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.IdCardTypesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.city_list.City
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request.UploadRequestBody
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getFileName
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import kotlin.io.copyTo
import okhttp3.MultipartBody
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.DecimalFormat

/**
 * Acts as its own click listener, API listener and upload-progress callback, which is why the same
 * instance is passed several times to ApiRepo.callRetrofit and once to UploadRequestBody.
 */
class EditPersonalDetails : AppCompatActivity(), View.OnClickListener,
    ApiListener, UploadRequestBody.UploadCallback  {

    private val TAG = EditPersonalDetails::class.java.simpleName
    private var personalInfoTitle: String?=null
    private val titleList: MutableList<String> = ArrayList()
    /**
     * Title sent by callUpdatePersonalInfo; starts as the server's trimmed title and is
     * overwritten with Mr or Mrs whenever the gender radio group changes.
     */
    private var updateTitle: String?=null

    /**
     * Replaced wholesale by the profile reply's id card details and then shown by idCardDropDown.
     */
    private var idCardList: MutableList<IdCardTypePersonalInfo> = ArrayList()
    private var updateIdCardTypeId: Int?=null

    /**
     * Filled from AppData in nationalityDropDown; spinner positions index straight into this list.
     */
    private var nationalityList: MutableList<Nationality?> = ArrayList()
    /**
     * Both lists are first seeded with the profile's single state or city, then replaced by the
     * fetched lists; the spinner listeners read these fields at selection time, so they index
     * whichever list the latest reply stored.
     */
    private var cityList: MutableList<City> = ArrayList()
    private var stateList: MutableList<State> = ArrayList()

    private var colorCodes: AppColorCodes = AppColorCodes()

    /**
     * Stays empty until getPref finds a login token; sent with every request on this screen.
     */
    private var authToken = ""
    /**
     * Query inputs for the state and city list calls: countryCode comes from the profile's
     * nationality id or the chosen nationality, stateCode from the preselected or chosen state.
     */
    private var countryCode = ""
    private var stateCode = ""
    /**
     * Each *Url field holds the request string of the latest call of its kind; success compares
     * its url argument against these to decide how to cast and read the response.
     */
    private var personalInfoUrl = ""
    private var phoneNumber = ""
    private var newPhoneNumber = ""
    private var updatePhoneUrl = ""
    /**
     * Returned by the phone-update reply and sent back with the OTP; a resend reply replaces it.
     */
    private var key: String? = null
    private var verifyOTPUrl = ""
    private var stateListUrl = ""
    private var cityListUrl = ""
    private var updatePersonalInfoUrl = ""
    private var profilePicUpdateUrl = ""
    private var OTPfromApi: String? = null
    private var OTPfromUser: String? = null
    /**
     * startTimer cancels the previous countdown before starting another, and both the verify
     * dialog's dismissal and onDestroy cancel it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * The profile's current location, used to preselect spinner entries; resetLocation nulls
     * nationality, state and city so later lists fall back to their first entry.
     */
    private var personalInfoIdCardType: IdCardType? = IdCardType()
    private var personalInfoNationality: Nationality? = Nationality()
    private var personalInfoState: State? = State()
    private var personalInfoCity: City? = City()

    /**
     * Values sent as nationalityId, stateCode and cityId on update; empty strings until a list has
     * loaded, and the state and city ones are blanked again when a state reply comes back empty.
     */
    private var updateNationalityId: String = ""
    private var updateStateCode: String = ""
    private var updateCityId: String = ""
    /**
     * The address the profile reply returned; sent instead of the field's text when the user
     * leaves the email box blank.
     */
    private var email = ""

    private var verifyOTPDialogBuilder: android.app.AlertDialog? = null
    /**
     * True from verifyOtpDialog until that dialog is dismissed, so a resend reply does not open a
     * second verify dialog.
     */
    private var isverifyOTPDialogBuilderVisible = false

    private var sendOTPDialogBuilder: android.app.AlertDialog? = null

    /**
     * Set from the gallery result in onActivityResult; the upload copies it into the cache before
     * sending.
     */
    private var selectedImage: Uri? = null

    /**
     * getPref must run before callPersonalInfoApi because the request uses authToken, and the
     * radio listener is bound before the profile reply checks a radio button, so that check also
     * sets updateTitle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_personal_details)

        getPref()
        setColorTheme()

        titleList.add("Mr")
        titleList.add("Mrs")

        clickListener()
        callPersonalInfoApi()
    }

    /**
     * Tints the phone-edit and update buttons with the saved button colour and title text colour;
     * when no colour response is stored the layout's own colours stay.
     */
    private fun setColorTheme(){
        val colorCodes = ModelPreferencesManager.getAppColorResponse()
        if (colorCodes != null) {
            val primaryColor = colorCodes.iconsAndButtonsColor
            val secondaryColor = colorCodes.textTitleColor

            val layoutPrimaryObj  = findViewById<Button>(R.id.btnEditPhoneNumber)
            changeColorCode(primaryColor, layoutPrimaryObj,11, secondaryColor)

            val layoutPrimaryObj1  = findViewById<Button>(R.id.btnUpdate)
            changeColorCode(primaryColor, layoutPrimaryObj1,11, secondaryColor)
        }
    }

    /**
     * Copies the saved colour codes and the login token into fields; if either is missing the
     * field keeps its default, a fresh AppColorCodes or an empty token.
     */
    private fun getPref(){
        if (ModelPreferencesManager.getAppColorResponse() != null){
            ModelPreferencesManager.getAppColorResponse()?.let {
                colorCodes = it
            }
        }
        if (ModelPreferencesManager.getLoginResponse() != null) {
            if (ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken != null){
                authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken.toString()
            }
        }
    }

    /**
     * Routes the back, date, phone-edit, update and picture taps to onClick, and maps the gender
     * radio buttons to titles.
     */
    private fun clickListener(){
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.tvDob).setOnClickListener(this)
        findViewById<Button>(R.id.btnEditPhoneNumber).setOnClickListener(this)
        findViewById<Button>(R.id.btnUpdate).setOnClickListener(this)
        // Checking a radio button from code also fires this listener, so a server title of F
        // becomes Mrs in updateTitle as soon as the profile loads.
        findViewById<RadioGroup>(R.id.rg_gender).setOnCheckedChangeListener { _, _ ->
            when {
                findViewById<RadioButton>(R.id.rb_male).isChecked -> {
                    updateTitle = "Mr"
                }
                findViewById<RadioButton>(R.id.rb_female).isChecked -> {
                    updateTitle = "Mrs"
                }
            }

        }
        findViewById<RelativeLayout>(R.id.layoutProfilePic).setOnClickListener(this)
    }

    /**
     * Hides the whole id card block when the profile has no cards; otherwise lists them in a
     * vertical RecyclerView through IdCardTypesAdapter.
     */
    private fun idCardDropDown() {
        if (idCardList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layoutIdCard).gone()
        }else {
            val arrayAdapter = this@EditPersonalDetails.let {
                IdCardTypesAdapter(
                    it,
                    idCardList,
                    IdCardDropDownAdapterListener()
                )
            }
            findViewById<RecyclerView>(R.id.spinnerIdCardNo).layoutManager = this@EditPersonalDetails.let { LinearLayoutManager(it) }
            findViewById<RecyclerView>(R.id.spinnerIdCardNo).adapter = arrayAdapter
        }

    }

    inner class IdCardDropDownAdapterListener : IdCardTypesAdapter.CardNumberClickListener {
        override fun onEtCardNumberClick(text: String, position: Int) {
        }
    }

    /**
     * Fills the nationality spinner from AppData and preselects the profile's nationality by code.
     * A match at index 0 and no match (index -1) both put the first entry's code into
     * updateNationalityId; a profile code found at index 4 selects position 4 and stores that
     * entry's code.
     */
    private fun nationalityDropDown(){
        nationalityList = AppData.nationalityList
        val arrayAdapter = ArrayAdapter(
            this@EditPersonalDetails,
            R.layout.spinner_layout,
            nationalityList
        )
        findViewById<Spinner>(R.id.spinnerNationality).adapter = arrayAdapter

        if (nationalityList.isNotEmpty()) {
            val pos = nationalityList.indexOfFirst{it?.code == personalInfoNationality?.code}
            if (pos>0) {
                updateNationalityId = nationalityList[pos]?.code.toString()
                findViewById<Spinner>(R.id.spinnerNationality).setSelection(pos, true)
            }else{
                updateNationalityId = nationalityList[0]?.code.toString()
            }
        }


        // Picking a nationality makes it both the value to send and the query country, then
        // reloads its states; the state reply rebuilds the state spinner in turn.
        findViewById<Spinner>(R.id.spinnerNationality).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?,
                position: Int, id: Long
            ) {
                // resetLocation clears the profile's state and city only when another nationality
                // is selected; then the next state and city lists fall back to their first entry.
                updateNationalityId = nationalityList[position]?.code.toString()
                countryCode = nationalityList[position]?.code.toString()
                if (nationalityList[position]?.code != personalInfoNationality?.code) resetLocation()
                callStateListApi()

            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }



    }

    /**
     * Rebuilds the state spinner, preselects the profile's state (or the first state when none
     * matches or after resetLocation) and immediately requests that state's cities, so every
     * non-empty state reply leads to a city request.
     */
    private fun stateDropDown(){
        val arrayAdapter = ArrayAdapter(
            this@EditPersonalDetails,
            R.layout.spinner_layout,
            stateList
        )
        findViewById<Spinner>(R.id.spinnerState).adapter = arrayAdapter

        if (stateList.isNotEmpty()) {
            // For example, a profile state code found at index 3 selects position 3, sets
            // stateCode and updateStateCode to it and fetches its cities; a code found nowhere
            // gives -1 and the first state is used the same way.
            val pos = stateList.indexOfFirst{it.code == personalInfoState?.code}
            if (pos>0) {
                stateCode = stateList[pos].code.toString()
                findViewById<Spinner>(R.id.spinnerState).setSelection(pos, true)
                updateStateCode = stateList[pos].code.toString()
                callCityListApi()
            }else{
                stateCode = stateList[0].code.toString()
                updateStateCode = stateList[0].code.toString()
                callCityListApi()
            }
        }


        // The state listener is attached once; a chosen state reloads its cities
        if (findViewById<Spinner>(R.id.spinnerState).onItemSelectedListener == null) {
            findViewById<Spinner>(R.id.spinnerState).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long
                ) {
                    // Reads the stateList field at selection time, so it indexes the list from the
                    // latest reply even though the listener was attached while an earlier list was
                    // current.
                    stateCode = stateList[position].code.toString()
                    updateStateCode = stateList[position].code.toString()
                    if (stateList[position].code != personalInfoState?.code) resetLocation()
                    callCityListApi()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        }

    }

    /**
     * Rebuilds the city spinner from the latest reply and puts the profile's city id, or the first
     * city's id, into updateCityId; the listener keeps updateCityId in step with later picks.
     */
    private fun cityDropDown(){
        val arrayAdapter = ArrayAdapter(
            this@EditPersonalDetails,
            R.layout.spinner_layout,
            cityList
        )
        findViewById<Spinner>(R.id.spinnerCity).adapter = arrayAdapter

        val pos = cityList.indexOfFirst{it.id == personalInfoCity?.id}
        findViewById<Spinner>(R.id.spinnerCity).setSelection(pos)


        // With an empty city list updateCityId keeps whatever value it held before this reply.
        if (cityList.isNotEmpty()) {
            val pos = cityList.indexOfFirst{it.id == personalInfoCity?.id}
            if (pos>0) {
                updateCityId = cityList[pos].id.toString()
            }else{
                updateCityId = cityList[0].id.toString()
            }
        }

        findViewById<Spinner>(R.id.spinnerCity).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?,
                position: Int, id: Long
            ) {
                updateCityId = cityList[position].id.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

    }

    /**
     * Shows a bottom-anchored date picker over an undimmed activity, capped at today so no future
     * birth date can be picked, and writes the choice into the date field as dd/MM/yyyy.
     */
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<DatePicker>(R.id.datePicker).maxDate = System.currentTimeMillis()
        val window = dialog.window!!
        val wlp = window.attributes

        wlp.gravity = Gravity.BOTTOM
        // Clears only the dim flag and leaves every other window flag as it was.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window.attributes = wlp

        // Color.parseColor throws on a colour string it cannot parse, so a bad saved colour leaves
        // the default button text colours instead of crashing the dialog.
        colorCodes.let {
            try {
                dialog.findViewById<TextView>(R.id.cancel_button).setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                dialog.findViewById<TextView>(R.id.done_button).setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.findViewById<TextView>(R.id.done_button).setOnClickListener {
            // DatePicker months run 0 to 11, hence the +1, and single digits get a leading zero: 3
            // February 2000 gives month 1+1=2 as 02 and day 03, so the field reads 03/02/2000.
            var month = (dialog.findViewById<DatePicker>(R.id.datePicker).month + 1).toString()
            month = if (month.length == 1) "0$month" else month

            var date = (dialog.findViewById<DatePicker>(R.id.datePicker).dayOfMonth).toString()
            date = if (date.length == 1) "0$date" else date

            val dob = "$date/$month/${dialog.findViewById<DatePicker>(R.id.datePicker).year}"
            findViewById<TextInputEditText>(R.id.tvDob).setText(dob)

            dialog.cancel()
        }

        dialog.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dialog.cancel()
        }

        dialog.show()

    }

    /**
     * Dispatches the taps registered in clickListener; any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_back -> onBackPressed()

            R.id.tvDob -> {
                showCalendar()
            }

            R.id.btnEditPhoneNumber ->{
                sendOtpDialog()
            }

            R.id.btnUpdate -> {
                callUpdatePersonalInfo()
            }

            R.id.layoutProfilePic -> {
                getImageFromGallery()
            }
        }

    }

    /**
     * Asks for the new number; the dialog stays open until an OTP is verified or the user cancels
     * it, so Send can be tapped again with a different number.
     */
    private fun sendOtpDialog() {

        val dialogBuilder = AlertDialog.Builder(this).create()
        sendOTPDialogBuilder = dialogBuilder
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_send_otp, null)
        sendOTPDialogBuilder!!.setCancelable(true)

        val colorCodes = ModelPreferencesManager.getAppColorResponse()
        if (colorCodes != null) {
            val primaryColor = colorCodes.iconsAndButtonsColor
            val secondaryColor = colorCodes.iconsAndButtonsColor

            val layoutPrimaryObj  = dialogView.findViewById<Button>(R.id.btnSendOtp)
            changeColorCode(primaryColor, layoutPrimaryObj,11, secondaryColor)
        }

        sendOTPDialogBuilder!!.setView(dialogView)
        dialogView.findViewById<Button>(R.id.btnSendOtp).text = getString(R.string.send_otp)

        dialogView.findViewById<Button>(R.id.btnSendOtp).setOnClickListener {

            // The number is read at tap time, and the same value is later sent with the OTP by
            // callVerifyOTPApi.
            newPhoneNumber = dialogView.findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()

            callUpdatePhoneInfo()

        }


        sendOTPDialogBuilder!!.show()


    }


    /**
     * Opened by the phone-update reply. Verify sends the typed code; Resend clears it, restarts
     * the five-minute countdown and asks the server again, and that reply updates key without
     * opening another dialog because isverifyOTPDialogBuilderVisible is still true.
     */
    private fun verifyOtpDialog() {

        val dialogBuilder = AlertDialog.Builder(this).create()
        verifyOTPDialogBuilder = dialogBuilder
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_verify_otp, null)
        verifyOTPDialogBuilder!!.setCancelable(true)

        val colorCodes = ModelPreferencesManager.getAppColorResponse()
        if (colorCodes != null) {
            val primaryColor = colorCodes.iconsAndButtonsColor
            val secondaryColor = colorCodes.iconsAndButtonsColor

            val layoutPrimaryObj  = dialogView.findViewById<Button>(R.id.btnVerifyOtp)
            changeColorCode(primaryColor, layoutPrimaryObj,11, secondaryColor)

            val layoutPrimaryObj1  = dialogView.findViewById<Button>(R.id.btnResendOtp)
            changeColorCode(primaryColor, layoutPrimaryObj1,11, colorCodes.textTitleColor)
        }

        dialogView.findViewById<Button>(R.id.btnVerifyOtp).setOnClickListener {

            OTPfromUser = dialogView.findViewById<TextInputEditText>(R.id.etOtp).text.toString()

            callVerifyOTPApi()

        }

        dialogView.findViewById<Button>(R.id.btnResendOtp).setOnClickListener {

            OTPfromUser = null
            startTimer(dialogView)
            callUpdatePhoneInfo()
        }

        // Closing the dialog by any route stops the countdown and lets the next phone-update reply
        // open a fresh verify dialog.
        verifyOTPDialogBuilder!!.setOnDismissListener {
            isverifyOTPDialogBuilderVisible = false
            countDownTimer?.cancel()
        }


        verifyOTPDialogBuilder!!.setView(dialogView)
        verifyOTPDialogBuilder!!.show()

        // The flag is set only after show, so it is true just while this dialog is up.
        startTimer(dialogView)
        isverifyOTPDialogBuilderVisible = true

    }

    private fun validateOtpDialog() {

        val dialogBuilder = AlertDialog.Builder(this).create()
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_validate_otp, null)
        dialogBuilder.setCancelable(true)

        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialogBuilder.cancel()
        }

        dialogBuilder.setView(dialogView)
        dialogBuilder.show()

    }


    /**
     * Builds the profile request, records its request string in personalInfoUrl for success to
     * match, and hands the call to ApiRepo.callRetrofit with the page's progress bar; the other
     * call* methods follow the same pattern with their own url field.
     */
    private fun callPersonalInfoApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val response = apiService.getPersonalInfoApi(authToken)

        personalInfoUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            personalInfoUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Collects the form into one update request: text fields as typed, title and location ids from
     * the update* fields, which still hold empty strings if their lists never loaded.
     */
    private fun callUpdatePersonalInfo() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val updatePersonalInfoRequest = UpdatePersonalInfoRequest()
        updatePersonalInfoRequest.authToken = authToken
        updatePersonalInfoRequest.title = updateTitle
        updatePersonalInfoRequest.name = findViewById<TextInputEditText>(R.id.etName).text.toString()
        updatePersonalInfoRequest.lastName = findViewById<TextInputEditText>(R.id.etLastName).text.toString()
        updatePersonalInfoRequest.dob = findViewById<TextInputEditText>(R.id.tvDob).text.toString()
        updatePersonalInfoRequest.emergencyPhone = findViewById<TextInputEditText>(R.id.etEmergencyPhone).text.toString()
        // A blank email box sends the address the profile load returned, so a placeholder address
        // cleared from the field is sent back unchanged when the user types nothing.
        if(findViewById<TextInputEditText>(R.id.etEmail).text!!.isBlank()) {
            updatePersonalInfoRequest.email = email
        }else {
            updatePersonalInfoRequest.email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()
        }
        updatePersonalInfoRequest.nationalityId = updateNationalityId
        updatePersonalInfoRequest.stateCode = updateStateCode
        updatePersonalInfoRequest.cityId = updateCityId
        updatePersonalInfoRequest.address = findViewById<TextInputEditText>(R.id.etAddress).text.toString()

        val response = apiService.updatePersonalInfoApi(authToken, updatePersonalInfoRequest)

        updatePersonalInfoUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            updatePersonalInfoUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Requests an OTP for newPhoneNumber; used for the first send and for every resend, and its
     * reply is what opens the verify dialog.
     */
    private fun callUpdatePhoneInfo() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val updatePhoneNoRequest = UpdatePhoneNoRequest()
        updatePhoneNoRequest.authToken = authToken
        updatePhoneNoRequest.phoneNo = newPhoneNumber

        val response = apiService.updatePhoneNoApi(authToken, updatePhoneNoRequest)

        updatePhoneUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            updatePhoneUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Sends the typed OTP together with the number and the key from the latest phone-update reply;
     * key stays null until such a reply sets it.
     */
    private fun callVerifyOTPApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val verifyOTPRequest = VerifyOTPRequest()
        verifyOTPRequest.authToken = authToken
        verifyOTPRequest.phoneNo = newPhoneNumber
        verifyOTPRequest.otp = OTPfromUser
        verifyOTPRequest.key = key

        val response = apiService.verifyOTPApi(authToken, verifyOTPRequest)

        verifyOTPUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            verifyOTPUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Fetches states for countryCode; called after the profile loads and after each nationality
     * pick.
     */
    private fun callStateListApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val response = apiService.getStateListApi(authToken, countryCode)

        stateListUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            stateListUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Fetches cities for the current stateCode and countryCode pair; stateDropDown and the state
     * listener set stateCode before calling this.
     */
    private fun callCityListApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val response = apiService.getCityListApi(authToken, stateCode, countryCode)

        cityListUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            cityListUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Each branch checks for code 200 before reading data and otherwise toasts the server's
     * message; a failed cast or any other exception shows the generic server-error toast. When no
     * url field matches, the reply is ignored.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url == personalInfoUrl) {
                try {
                    val rm: PersonalInfoResponse = response as PersonalInfoResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {

                        // The trimmed title is kept for matching the radio buttons and as the
                        // default title to send; Mr or M checks male, Mrs or F checks female,
                        // ignoring case, and any other title checks neither.
                        personalInfoTitle = rm.title.toString().trim()
                        updateTitle = rm.title.toString().trim()

                        if (personalInfoTitle.equals("Mr",true) || personalInfoTitle.equals("M",true)){
                            findViewById<RadioButton>(R.id.rb_male).isChecked = true
                        }else if (personalInfoTitle.equals("Mrs",true) || personalInfoTitle.equals("F",true)){
                            findViewById<RadioButton>(R.id.rb_female).isChecked = true
                        }
                        findViewById<TextInputEditText>(R.id.etName).setText(rm.name.toString())
                        findViewById<TextInputEditText>(R.id.etLastName).setText(rm.lastName.toString())
                        findViewById<TextInputEditText>(R.id.tvDob).setText(rm.dob.toString())
                        findViewById<TextInputEditText>(R.id.etPhoneNumber).setText(rm.mobileNumber.toString())
                        phoneNumber = rm.mobileNumber.toString()
                        findViewById<TextInputEditText>(R.id.etEmergencyPhone).setText(rm.emergencyPhone.toString())
                        // Placeholder addresses are cleared so the user can enter a real one
                        if (rm.email!!.contains("@ticketsimply-tmp.com")){
                            findViewById<TextInputEditText>(R.id.etEmail).setText("")
                            findViewById<TextInputEditText>(R.id.etEmail).isFocusable = true
                            findViewById<TextInputEditText>(R.id.etEmail).isFocusableInTouchMode = true
                            findViewById<TextInputEditText>(R.id.etEmail).isCursorVisible = true
                        }else {
                            findViewById<TextInputEditText>(R.id.etEmail).isFocusable = false
                            findViewById<TextInputEditText>(R.id.etEmail).isFocusableInTouchMode = false
                            findViewById<TextInputEditText>(R.id.etEmail).isCursorVisible = false
                            findViewById<TextInputEditText>(R.id.etEmail).setText(rm.email.toString())
                        }
                        email = rm.email!!
                        idCardList.clear()
                        idCardList = rm.idCardDetails
                        idCardDropDown()

                        // The profile's nationality is rebuilt from its id and name so
                        // nationalityDropDown can find it in the AppData list by code.
                        val nationality = Nationality()
                        nationality.code = rm.nationalityId.toString()
                        nationality.country = rm.nationality.toString()
                        personalInfoNationality = nationality
                        nationalityDropDown()

                        // personalInfoState and personalInfoCity keep the profile's location for
                        // preselection once the fetched lists arrive; the one-entry lists
                        // themselves are replaced by those replies.
                        stateList.clear()
                        val state = State()
                        state.code = rm.stateCode.toString()
                        state.name = rm.state.toString()
                        stateList.add(state)
                        personalInfoState = state


                        cityList.clear()
                        val city = City()
                        city.id = rm.cityId.toString()
                        city.name = rm.city.toString()
                        cityList.add(city)
                        personalInfoCity = city


                        findViewById<TextInputEditText>(R.id.etAddress).setText(rm.address.toString())

                        // countryCode has to be set before callStateListApi below, which sends it
                        // as the query country.
                        countryCode = rm.nationalityId.toString()

                        val requestOptions = RequestOptions().error(R.drawable.ic_profile).placeholder(
                            R.drawable.ic_profile
                        )
                        // Glide shows the default profile icon while loading and when the picture
                        // url cannot be loaded.
                        Glide.with(this).load(rm.profilePic.toString()).apply(requestOptions).circleCrop().into(findViewById<ImageView>(R.id.ivProfilePic))

                        callStateListApi()


                        // The stored login response is read, patched with the profile's names and
                        // number, and written back, so later reads of it see the same values as
                        // this form.
                        if (ModelPreferencesManager.getLoginResponse() != null) {
                            val loginResponse = ModelPreferencesManager.getLoginResponse()
                            loginResponse?.body?.customer?.
                                firstName = rm.name
                            loginResponse?.body?.customer?.
                                lastName = rm.lastName
                            loginResponse?.body?.customer?.
                                mobileNumber = rm.mobileNumber

                            loginResponse?.let { it1 ->
                                ModelPreferencesManager.putLoginResponse(
                                    it1
                                )
                            }

                        }


                    } else {
                        toast(this, rm.message.toString())
                    }

                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }
            else if (url == stateListUrl) {
                try {
                    val rm: StateListResponse = response as StateListResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {
                        // The fetched list replaces the seeded one. The spinner is rebuilt only
                        // when at least one state came back. An empty result leaves the
                        // previous list in place and clears the chosen state and city.
                        if (stateList.size > 0) stateList.clear()
                        // A null states list makes this cast throw, which lands in the catch below
                        // and shows the server-error toast.
                        stateList = rm.states as MutableList<State>
                        if (stateList.size > 0) {
                            stateDropDown()
                        } else {
                            updateStateCode = ""
                            updateCityId = ""
                        }
                    } else {
                        toast(this, rm.message.toString())
                    }
                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }
            else if (url == cityListUrl) {
                try {
                    val rm: CityListResponse = response as CityListResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {
                        // The new city list replaces the old one, and cityDropDown recomputes
                        // updateCityId from it.
                        cityList.clear()
                        cityList = rm.city as MutableList<City>
                        cityDropDown()
                    } else {
                        toast(this, rm.message.toString())
                    }
                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }
            else if (url == updatePersonalInfoUrl) {
                try {
                    val rm: UpdatePersonalInfoResponse = response as UpdatePersonalInfoResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {
                        // On success the saved login names are taken from the form fields, then
                        // the screen closes; any other code keeps the screen open with the
                        // server's message.
                        toast(this, rm.message.toString())

                        if (ModelPreferencesManager.getLoginResponse() != null) {
                            val loginResponse = ModelPreferencesManager.getLoginResponse()
                            loginResponse?.body?.customer?.
                                firstName = findViewById<TextInputEditText>(R.id.etName).text.toString()
                            loginResponse?.body?.customer?.
                                lastName = findViewById<TextInputEditText>(R.id.etLastName).text.toString()

                            loginResponse?.let { it1 ->
                                ModelPreferencesManager.putLoginResponse(
                                    it1
                                )
                            }

                        }

                        finish()

                    } else {
                        toast(this, rm.message.toString())
                    }
                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }

            else if (url == updatePhoneUrl) {
                try {
                    val rm: UpdatePhoneNoResponse = response as UpdatePhoneNoResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {
                        // The key is kept for the verify call; the verify dialog opens only when
                        // none exists yet or the current one has been dismissed.
                        OTPfromApi = rm.otp
                        key = rm.key

                        toast(this, getString(R.string.enterOTPMessage))

                        if (verifyOTPDialogBuilder == null || !isverifyOTPDialogBuilderVisible) {
                            verifyOtpDialog()
                        }

                    } else {
                        toast(this, rm.message.toString())
                    }
                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }
            else if (url == verifyOTPUrl) {
                try {
                    val rm: VerifyOTPResponse = response as VerifyOTPResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {

                        // The number field, phoneNumber and the stored login number change only
                        // when a verify dialog exists; the send dialog is dismissed on success
                        // either way.
                        if (verifyOTPDialogBuilder != null) {
                            verifyOTPDialogBuilder?.dismiss()

                            findViewById<TextInputEditText>(R.id.etPhoneNumber).setText(newPhoneNumber)
                            phoneNumber = newPhoneNumber

                            if (ModelPreferencesManager.getLoginResponse() != null) {
                                val loginResponse = ModelPreferencesManager.getLoginResponse()
                                loginResponse?.body?.customer?.
                                    mobileNumber = findViewById<TextInputEditText>(R.id.etPhoneNumber).text.toString()

                                loginResponse?.let { it1 ->
                                    ModelPreferencesManager.putLoginResponse(
                                        it1
                                    )
                                }

                            }
                        }


                        sendOTPDialogBuilder?.dismiss()


                        toast(this, rm.message.toString())

                    } else {
                        toast(this, rm.message.toString())
                    }
                } catch (e: Exception) {
                    // catch error
                    toast(this, getString(R.string.server_error))
                }
            }

            else if (url == profilePicUpdateUrl) {
                    // The picture reply toasts the server's message for any code; the preview set
                    // in onActivityResult stays even when the upload is refused.
                    val rm: ProfilePicUpdateResponse = response as ProfilePicUpdateResponse
                    val responseCode = rm.code
                    if (responseCode == 200) {

                        toast(this, rm.message.toString())
                    } else {
                        toast(this, rm.message.toString())
                    }
            }
        } catch (e: Exception) {
            // catch error
            toast(this, getString(R.string.server_error))
        }
    }



    override fun error(error: String) {

    }



    override fun failure(message: String, url: String) {

    }

    /**
     * Nulling these makes each code or id comparison in the dropdown builders miss, unless an
     * entry's own code is null, so indexOfFirst returns -1 and the first entry is used.
     */
    private fun resetLocation(){
        personalInfoNationality = null
        personalInfoState = null
        personalInfoCity = null
    }

    /**
     * Shows the countdown text and hides Resend with invisible, which keeps its space, until the
     * timer finishes; a running timer is cancelled first so two never update the same views.
     */
    private fun startTimer(v: View) {
        v.findViewById<LinearLayout>(R.id.otpTextLayout).weightSum = 1f
        v.findViewById<TextView>(R.id.otpTimer).visible()
        v.findViewById<Button>(R.id.btnResendOtp).invisible()

        countDownTimer?.cancel()
        countDownTimer = OtpCountDownTimer(v).start()
    }

    /**
     * Counts down five minutes (300000 ms) in one-second ticks, showing mm:ss and bringing Resend
     * back when it ends.
     */
    inner class OtpCountDownTimer(private val v: View) :
        CountDownTimer(300000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            var f = DecimalFormat("00");
            // For example, 125000 ms left gives 125000 / 60000 = 2 minutes and 125 % 60 = 5
            // seconds, shown as 02:05; within five minutes the % 60 on minutes never changes the
            // value.
            var min = (millisUntilFinished / 60000) % 60;
            var sec = (millisUntilFinished / 1000) % 60 ;
            val m = f.format(min);
            val s = f.format(sec);

            v.findViewById<TextView>(R.id.otpTimer).text = "${m}:${s}"
        }

        override fun onFinish() {
            v.findViewById<Button>(R.id.btnResendOtp).setVisibility(View.VISIBLE)
            v.findViewById<TextView>(R.id.otpTimer).gone()

        }
    }

    override fun onProgressUpdate(percentage: Int) {
    }

    /**
     * Stops the countdown so no tick runs against the views of a closed screen.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }


    /**
     * Opens the gallery picker; the chosen image arrives in onActivityResult.
     */
    private fun getImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any successful result with data is taken as the picked image. The URI is set directly
        // for an immediate preview, Glide then replaces it with a circle-cropped load using the
        // same fallback icon as the profile picture, and the upload starts.
        if (resultCode == RESULT_OK && data != null) {

            selectedImage = data.data

            findViewById<ImageView>(R.id.ivProfilePic).setImageURI(selectedImage)

            val requestOptions = RequestOptions().error(R.drawable.ic_profile).placeholder(
                R.drawable.ic_profile
            )
            Glide.with(this).load(selectedImage).apply(requestOptions).circleCrop().into(findViewById<ImageView>(R.id.ivProfilePic))

            callProfilePicUpdateApi()
        }

    }

    /**
     * Maps a display name to a file directly inside cacheDir: File(name).name drops any directory
     * part, and the canonical check returns null when the result's parent is not cacheDir. For
     * example, photos/me.jpg becomes cacheDir/me.jpg, while .. resolves to cacheDir's parent and
     * gives null.
     */
    private fun cacheFileFor(name: String): File? {
        val base = cacheDir.canonicalFile
        val file = File(base, File(name).name).canonicalFile
        return if (file.parentFile == base) file else null
    }

    /**
     * Copies the picked image into the cache and uploads it as the multipart field profile_img,
     * named after the copied file. It returns without sending anything when no descriptor can be
     * opened or cacheFileFor rejects the name.
     */
    private fun callProfilePicUpdateApi(){
        if (selectedImage == null) {
            toast(this, "File Not Selected")
            return
        }
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val parcelFileDescriptor = contentResolver.openFileDescriptor(selectedImage!!, "r", null) ?: return
        // use closes the descriptor even when the return inside the lambda leaves the method
        // early; the copy overwrites any cached file of the same name.
        val file = parcelFileDescriptor.use {
            val target = cacheFileFor(contentResolver.getFileName(selectedImage!!)) ?: return
            FileInputStream(parcelFileDescriptor.fileDescriptor).use { inputStream ->
                FileOutputStream(target).use { outputStream -> inputStream.copyTo(outputStream) }
            }
            target
        }
        // The upload body reports its progress to this activity's onProgressUpdate through the
        // UploadCallback interface.
        val body = UploadRequestBody(file, "image", this)

        val response = apiService.profilePicUpdateApi(authToken, MultipartBody.Part.createFormData("profile_img", file.name, body))

        profilePicUpdateUrl = response.request().toString()

        ApiRepo.callRetrofit(
            response,
            this,
            profilePicUpdateUrl,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )

    }

}
