package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.StateListAdapter
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User as LoginUser
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.getRandomString
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import java.io.Serializable
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_travellers.*
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Passenger details screen for the onward leg and, on round trips, the return leg.
 *
 * Collects passenger details for each selected seat, on the onward ("Single") and return ("Round")
 * lists, and picks dates, states and saved customers through dialogs and child activities.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    /**
     * Filled only by a successful state list reply in success, which puts the reply's list in
     * place of this one rather than copying into it. showStateDialog hands the current list to its
     * adapter, and setSelectedState flags entries in it after a pin code lookup. Until that reply
     * arrives the list is empty, so a state dialog opened early shows no rows.
     */
    var stateList: MutableList<State> = mutableListOf()
    /**
     * Each of these url fields keeps the request string of the last call of its kind, taken from
     * request().toString(). success tells replies apart only by comparing its url argument with
     * these fields, so each field is set before its call is handed to ApiRepo.callRetrofit.
     */
    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""
    private var loginUrl: String? = null
    private var signupUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var validateMobileUrl: String? = null
    private val TAG = TravellersActivity::class.java.simpleName

    /**
     * Created anew by every showStateDialog call. onClick(view, position) dismisses it when a
     * state row is picked, and those rows only exist inside this dialog, so it has been created by
     * then.
     */
    private lateinit var dialog: Dialog
    /**
     * Holds the OTP dialog handed in by onLoginClick or onCloseClick. A 200 reply to the OTP
     * confirmation or to the password login cancels it. onLoginClick stores it before it calls
     * confirmOtpApi or signupApi, so it is set by the time either of those replies arrives.
     */
    private lateinit var alertBuilder: AlertDialog
    /**
     * An empty token means no customer is logged in. It is filled from the saved login in
     * getPrefData or from a successful login reply. It decides whether proceed goes straight to
     * savePassengerData, whether the existing customer link shows, whether a saved GST number is
     * prefilled and whether GST details are saved back to preferences.
     */
    private var authToken: String = ""
    /**
     * Prefilled from the saved login and overwritten from etEmail when proceed passes its checks.
     * signupApi and loginApi both send it, so the password login after a signup uses the same
     * e-mail the account was created with.
     */
    private var emailAddress: String = ""
    /**
     * Prefilled from the saved login and overwritten from etMobileNumber on proceed, then again by
     * the mobile passed to onCenterButtonClick or onRightButtonClick. The OTP, mobile validation
     * and signup calls all read the latest value.
     */
    private var phoneNumber: String = ""
    /**
     * Prefills the first onward traveller row. On the auto and forced sign-up paths it is replaced
     * by that row's first name before it goes to the sign-up dialog and to signupApi.
     */
    private var firstName: String = ""
    // The generated password of an account made by auto sign-up; loginApi logs in with it.
    private var password: String = ""
    /**
     * Used only to prefill the first onward traveller row. It is text, and it is empty when the
     * saved customer has no age.
     */
    private var age: String = ""
    /**
     * Set to "Single" or "Round" just before ExistingCustomerActivity starts, and read in
     * onActivityResult to choose which traveller list the returned customers fill. While it is
     * null, a returned selection changes no row.
     */
    private var existingCustomerType: String? = null
    /**
     * Sent unchanged as Contacts.emergencyName with every booking that savePassengerData passes
     * on.
     */
    private val emergencyName: String = "test"
    private var totalFare: String = "0.0"
    private var totalFareReturn: String = "0.0"
    /**
     * A non-empty value together with AppData.isRoundTrip is the round trip test used in init, in
     * both save paths and for the calendar result.
     */
    private var returnDate: String = ""
    /**
     * Saved GST number from preferences. A non-empty value ticks the business travel box in init,
     * and while a user is logged in that tick copies the number into etGst.
     */
    private var gstNumber: String = ""
    private var registrationName: String = ""
    private var taxStatus: String = ""
    /**
     * Text produced by getDateEDMYY from the stored journey day, shown as it is. journeyDateReturn
     * stays null unless a non-empty return day is stored, and the copy-onward checkbox does not
     * copy while it is null or empty.
     */
    private var journeyDate: String = ""
    private var journeyDateReturn: String? = null

    /**
     * Assigned twice in onCreate, last by setTravellersAdapterReturn. After setup it is the return
     * list's adapter, so each notifyDataSetChanged call on it refreshes the return list.
     */
    private lateinit var travellersAdapter: TravellersAdapter
    /**
     * Also reassigned by the return setup. Each RecyclerView keeps the instance it received when
     * it was assigned, so this field only points at the last one.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Spinner source for the traveller rows. init puts a "Select Card" entry with id 0 first, then
     * one entry per AppData.idCardTypes, and idCardNames holds the same names in the same order.
     * With two card types A and B, the names are "Select Card", A, B, so for n of 1 or more, index
     * n holds AppData.idCardTypes[n - 1].
     */
    private val idCardList = mutableListOf<FeedbackType>()
    /**
     * One Travellers object per selected onward seat, in seat order, with journeyType "Single".
     * The seats handed to payment are built from these objects, while the required-field checks
     * read the row views.
     */
    private lateinit var travellersList: MutableList<Travellers>
    /**
     * The same for the return seats, with journeyType "Round". It is empty when no return seats
     * are selected.
     */
    private lateinit var travellersListReturn: MutableList<Travellers>
    private var idCardNames: MutableList<String> = ArrayList()
    /**
     * The last list returned by ExistingCustomerActivity. Only the onward picker is given it
     * again, and a return from either picker replaces it.
     */
    private var selectedTravellers: ArrayList<TravellersList> = ArrayList()
    /**
     * The default colours stay in place when no colour response is saved, because setColorTheme
     * then changes nothing.
     */
    private var colorCodes = AppColorCodes()

    private var source: String = ""
    private var destination: String = ""
    private val deviceId = ""
    /**
     * Sent twice to the OTP confirmation call and once to the password login.
     */
    private val platform = "Android"
    /**
     * Key from the login OTP reply; confirmOtpApi sends it with the typed code, so the OTP request
     * must succeed first. otpKeySignup comes from the mobile validation reply and goes into the
     * signup request in the same way.
     */
    private var otpKey: String = ""
    private var otpKeySignup: String = ""
    /**
     * Holds "Login" after onCenterButtonClick and "Signup" after onRightButtonClick. While it
     * holds neither value, onLoginClick calls nothing. onResendClick asks for a login OTP for any
     * value other than "Signup".
     */
    private var buttonType: String = ""
    /**
     * init reads schedules. schedulesReturn is assigned only in the round trip branch of init and
     * read only there; on a one-way trip it stays uninitialised, and reading it would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    /**
     * Recreated by every showGstInfoDialog call.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Set by a date field click just before CalendarActivity starts. When its result returns,
     * onActivityResult uses them to choose the row and whether the issue or the expiry date is
     * filled.
     */
    private var passportPosition: Int? = null
    /**
     * Read from the "pref gst applicable" preference. It only reveals layout_business in
     * getPrefData; every other GST check in this class calls getIsGSTApplicable instead.
     */
    private var isGstApplicable = false
    private var passportTag: String? = null
    /**
     * These flags mirror the two switches and are passed to the payment screen. They start false
     * and change only when the user toggles a switch.
     */
    private var isWPSwitchOn = false
    private var isWakeupOn = false
    /**
     * Does nothing when no colour response is saved. Otherwise it hands each themed view, with two
     * of the saved colours and an integer, to changeColorCode, then tints the back icon.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
            changeColorCode(
                colorCodes.navBgColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                proceed,
                4,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.sectionHeaderTextColor,
                text_travel_return,
                0,
                colorCodes.sectionHeaderTextColor

            )
            changeColorCode(
                colorCodes.sectionHeaderTextColor,
                text_travel_detail,
                0,
                colorCodes.sectionHeaderTextColor
            )
            changeColorCode(
                colorCodes.sectionHeaderTextColor,
                text_contact_details,
                0,
                colorCodes.sectionHeaderTextColor
            )
            changeColorCode(
                colorCodes.textFieldPlaceholderColor,
                tv_back,
                0,
                colorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvTotalFare,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.viewBgColor,
                main_layout,
                4,
                colorCodes.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, and
            // nothing here catches it. The saved placeholder colour must be a valid colour string,
            // or onCreate fails.
            val color = Color.parseColor(colorCodes.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * init must run before the adapters are set up: getPrefData inside it fills firstName and age
     * for the first row, and init fills idCardList and idCardNames, which both adapters receive.
     * The return adapter is built last, which leaves travellersAdapter pointing at it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_travellers)
        init()
        setColorTheme()
        countryCodeSpinner()
        setTravellersAdapter()
        setTravellersAdapterReturn()
        updateFirebase("passengerpage", "passengerPage", this)
    }

    /**
     * Reads the extras and saved preferences, fills the trip summary, wires every listener, shows
     * or hides rows by the GST and round trip settings, builds the card lists and finally requests
     * the state list.
     */
    private fun init(){

        firebaseLogEvent(
            this, "passenger_details", "passenger_details",
            "passenger details page"
        )

        // The source and destination extras are only fallbacks, shown when the schedule has no
        // origin or destination of its own.
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION))!!
        }
        // Removed each time this screen opens, so a value left from an earlier visit does not
        // carry over.
        ModelPreferencesManager.removeString("pref journey date changed")

        getPrefData()

        schedules = getSchedule()
        findViewById<TextView>(R.id.tvSourceDest).text =
            "${schedules.origin ?: source} - ${schedules.destination ?: destination}"
        findViewById<TextView>(R.id.tvDeptTime).text = schedules.depTime
        findViewById<TextView>(R.id.tvArrivalTime).text = schedules.arrTime
        // "%.2f" fixes two decimals in the default locale, so a stored fare of "120" shows as the
        // currency type followed by 120.00. The total fare starts at the same value and is
        // recomputed below for round trips.
        findViewById<TextView>(R.id.tvFare).text =
            AppData.currencyType + " " + "%.2f".format(totalFare.toDouble())

        findViewById<TextView>(R.id.tvDateTime).text = journeyDate

        findViewById<TextView>(R.id.tvTotalFare).text =
            AppData.currencyType + " " + "%.2f".format(totalFare.toDouble())


        // Prefilled only when getPrefData found a saved login; otherwise both fields start empty.
        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)

        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)

        clickListener()

        Log.d(TAG, "sendBookingViaWhatsapp " + AppData.sendBookingViaWhatsapp)
        // The layout_whatsapp row is shown or hidden by AppData.sendBookingViaWhatsapp. The switch
        // state is passed on to payment whether the row is visible or not.
        if (AppData.sendBookingViaWhatsapp) {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).visible()
        } else {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).gone()
        }
        findViewById<Switch>(R.id.switchWhatsapp).setOnCheckedChangeListener { _,isChecked ->
            isWPSwitchOn = isChecked
        }
        findViewById<Switch>(R.id.switchWakeup).setOnCheckedChangeListener { _, isChecked ->
            isWakeupOn = isChecked
        }

        // Ticking reveals layout_gst, and that visibility is what makes savePassengerData and the
        // auto sign-up check require a GST number and a registration name. The saved values are
        // copied in only for a logged-in user. Unticking clears both fields before hiding the
        // block.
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

        // Looks up details each time the pin code text reaches exactly six characters, sending the
        // current GST text with it. Shorter or longer text sends nothing. Reaching six characters
        // again after an edit sends another request.
        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (s!!.length == 6){
                        getPinCodeDetailAPI(s,true)

                    }
                }
            })

        // The same lookup, fired when the GST text reaches exactly fifteen characters, with the
        // current pin code text sent alongside. Any setText that leaves fifteen characters also
        // fires it, including the business travel listener filling in a saved number.
        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(text: CharSequence?,start: Int,count: Int, after: Int){}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int){}

                override fun afterTextChanged(s: Editable?) {
                    if (s!!.length == 15){
                        getPinCodeDetailAPI(s,false)
                    }
                }
            })

        // When ticked and a return date exists, it copies the onward contact name, mobile and
        // e-mail into the return fields and shows the return details block. With no return date,
        // it hides that block and shows a toast. Unticking empties the three return fields and
        // hides the block.
        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                if (!journeyDateReturn.isNullOrEmpty()){
                    if (AppData.isIdProofEnabled()){
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()){
                            findViewById<EditText>(R.id.etName).setText(edtName.text.toString())
                            findViewById<EditText>(R.id.etMobile).setText(edtMobile.text.toString())
                            findViewById<EditText>(R.id.etEmailReturn).setText(edtEmail.text.toString())

                            findViewById<EditText>(R.id.etAge).setText(edtAge.text.toString())
                            findViewById<EditText>(R.id.etGender).setText(edtGender.text.toString())
                            findViewById<EditText>(R.id.etId).setText(edtId.text.toString())
                            // Finds the first entry in AppData.idCardTypes whose cardType equals
                            // the one at idType's selected position, and selects that index in
                            // spIdType. When all card types differ, this is the same position.
                            for (i in AppData.idCardTypes.indices){
                                if (AppData.idCardTypes[idType.selectedItemPosition].cardType==AppData.idCardTypes[i].cardType){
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
                    toast(this, "Return date is emply")
                }

            }else{
                findViewById<EditText>(R.id.etName).setText("")
                findViewById<EditText>(R.id.etMobile).setText("")
                findViewById<EditText>(R.id.etEmailReturn).setText("")
                findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
            }
        }


        // Runs after getPrefData. When getIsGSTApplicable returns false, this hides
        // layout_business even if the "pref gst applicable" preference had shown it.
        if (!getIsGSTApplicable()){
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
        }else{
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        }

        // Round trip branch. The return summary uses destination then source as its fallbacks, and
        // the total adds both fares. With totalFare "120" and totalFareReturn "80.5", tvFareReturn
        // shows the currency type and 80.5 as stored, while tvTotalFare shows 200.50.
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

            val d1 = totalFare.toDouble() + totalFareReturn.toDouble()
            findViewById<TextView>(R.id.tvTotalFare).text =
                AppData.currencyType + " " + "%.2f".format(d1)

            // On round trips, the back label names the onward route and appends " (Round Trip)".
            findViewById<TextView>(R.id.tv_back).text = "${schedules.origin?: source} - ${schedules.destination?: destination} (Round Trip)"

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

        // Index 0 is always the placeholder named "Select Card". The row checks in both save paths
        // treat a selected item with that text, in any case, as no card chosen.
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
            // Every card type needs a non-null name here, since the !! throws otherwise.
            idCardNames.add(item.name!!)
        }
        // Tick business travel when a GST number is known
        if (!gstNumber.isNullOrEmpty()){
            // Setting the box to true runs the business travel listener above. For a logged-in
            // user, that listener fills etGst with the saved number, and a fifteen-character
            // number then starts the GST lookup through the etGst watcher. CompoundButton calls
            // its listener only when the checked state actually changes.
            findViewById<CheckBox>((R.id.chkBusinessTravel)).isChecked = true
        }else{
            findViewById<CheckBox>((R.id.chkBusinessTravel)).isChecked = false
        }

        // Sent with the current token, which is empty when nobody is logged in. The reply comes
        // back to success, which fills stateList.
        callStateListApi()
    }

    // Copies the onward traveller details into the return-journey rows, or clears them when unchecked
    private fun onSameDetailsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        try {
            val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
            if (isChecked) {
                if (!travellersList.isNullOrEmpty()) {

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
                            travellersList[i].idCardType?.let { spinnerCardType.setSelection(it, true) }

                            Log.d(TAG, "travellersList====> " + travellersList[i].gender)

                            // A null gender throws here and the catch below ends the whole copy.
                            // The match ignores case, and any value that is not a male title selects female.
                            if (isMaleTitle((travellersList[i].gender)!!)) {
                                radioButtonMale.isChecked = (true)
                                radioButtonFemale.isChecked = (false)
                            } else {
                                radioButtonMale.isChecked = (false)
                                radioButtonFemale.isChecked = (true)
                            }


                            etFirstname.error = null
                            etLastName.error = null
                            etAge.error = null
                            etCardNumber.error = null
                        }
                    }

                }
            } else {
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
                travellersAdapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * Each field is assigned only when its preference exists; a field left unset keeps its
     * starting value.
     */
    private fun getPrefData() {
        try {
            // The token and mobile number must be present, since their !! throws. Any throw lands
            // in the catch below and skips every later preference, which leaves the journey dates,
            // fares and GST values at their starting values.
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse = ModelPreferencesManager.getLoginResponse()
                val customer = loginResponse!!.body!!.customer
                authToken = customer!!.authenticationToken!!
                emailAddress = customer.email?.toString() ?: getString(R.string.empty)
                phoneNumber = customer.mobileNumber!!.toString()
                // E-mail, age and first name fall back to R.string.empty. Every other null login
                // field throws.
                age = (customer.age?.toString() ?: getString(R.string.empty))
                firstName = customer.firstName?.toString() ?: getString(R.string.empty)
            }
            // getDateEDMYY must return text here, because its !! throws and ends the reading of
            // the remaining preferences.
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                val dateFormat = getDateEDMYY(
                    (ModelPreferencesManager.getString(
                        "pref journey date day"
                    ))!!
                )
                journeyDate = dateFormat!!
            }
            // The return day is read only when it is stored and non-empty, so journeyDateReturn
            // stays null on one-way trips.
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
            // This only ever shows the business layout; init hides it again when
            // getIsGSTApplicable returns false.
            if (isGstApplicable)
                findViewById<LinearLayout>(R.id.layout_business).visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

    }

    /**
     * Fills the country code spinner from getCountryCodes. When AppData.subDomainName matches
     * R.string.abc_subdomain and the list holds at least two codes, the second code starts
     * selected instead of the first. The selection listener only logs the chosen code. Any
     * exception is logged and leaves the spinner as it stands.
     */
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

    /**
     * All six views report to onClick(View?) below, which dispatches on the view id.
     */
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this@TravellersActivity)
        findViewById<LinearLayout>(R.id.proceed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomerReturn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etStateList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.gstInfoIV).setOnClickListener(this)
    }

    /**
     * Builds the state list call with the current token, the fixed ":IN" argument and true, and
     * keeps its request string in stateListUrl. The call goes to ApiRepo.callRetrofit with this
     * activity as listener and the shared progress bar. success later recognises the reply by that
     * string.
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
        stateListUrl = call.request().toString()
        Log.d(TAG, "stateListCall: stateListUrl $stateListUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            stateListUrl!!,
            this@TravellersActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this@TravellersActivity
        )
    }

    /**
     * Both branches send the same pair, pin code first and GST second, taking the edited value
     * from editable and the other from its field. Typing the sixth digit of 123456 while etGst is
     * empty sends the pin code 123456 with empty GST text. Both branches store their request
     * string in pinCodeApiUrl, so only the newest lookup's string is kept for matching in success.
     */
    private fun getPinCodeDetailAPI(editable: Editable, isPinCode: Boolean) {

        val retrofit = APIClient.getClient()
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        if (isPinCode) {
            val pinCodeServiceResponse = apiInterface.getPinCodeDetails(
                editable.toString(),
                findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etGst).text.toString()
            )
            pinCodeApiUrl = pinCodeServiceResponse.request().toString()
            ApiRepo.callRetrofit(pinCodeServiceResponse, this@TravellersActivity, pinCodeApiUrl!!,
                this@TravellersActivity,
                findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
                this@TravellersActivity)
        } else {
            val pinCodeServiceResponse = apiInterface.getPinCodeDetails(
                findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etPincode).text.toString(),
                editable.toString()
            )
            pinCodeApiUrl = pinCodeServiceResponse.request().toString()
            ApiRepo.callRetrofit(pinCodeServiceResponse, this@TravellersActivity, pinCodeApiUrl!!,
                this@TravellersActivity,
                findViewById<ProgressBar>(com.pelvemex.mba.tsoperator.R.id.progress_bar),
                this@TravellersActivity)
        }
        Log.d(
            TAG,
            "getPinCodeDetailsCall: getPinCodeDetails $pinCodeApiUrl"
        )
    }

    fun initRetrofit(): Retrofit {

        return Retrofit.Builder()
            .baseUrl("http://staging.example")
            .addConverterFactory(
                GsonConverterFactory.create()
            )
            .build()
    }

    /**
     * Builds one onward Travellers object per entry of selectedSeats, in order. Only the first
     * gets the logged-in name and age; the rest start blank. With three seats, row 0 carries
     * firstName and age, and rows 1 and 2 are empty. A null seat entry throws at its !!.
     */
    private fun setTravellersAdapter() {
        travellersList = ArrayList()

        for (i in 0..selectedSeats.size - 1) {
            if (i == 0) {
                val travellers = Travellers()
                travellers.firstName = firstName
                travellers.lastName = ""
                travellers.age = age
                travellers.seatNumber = selectedSeats[i]!!.number
                travellers.journeyType = "Single"
                travellers.setLadiesSeat(selectedSeats[i]?.isLadiesSeat)
                travellersList.add(travellers)

            } else {
                val travellers = Travellers()
                travellers.firstName = ""
                travellers.lastName = ""
                travellers.age = ""
                travellers.seatNumber = selectedSeats[i]!!.number
                travellers.journeyType = "Single"
                travellers.setLadiesSeat(selectedSeats[i]?.isLadiesSeat)
                travellersList.add(travellers)
            }
        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).layoutManager = layoutManager


        // The activity is passed twice, and it is the OnItemClickListener whose onClick(view,
        // position) appears below.
        travellersAdapter = TravellersAdapter(this, this, travellersList, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).adapter = travellersAdapter
    }

    /**
     * Every return row starts blank with journeyType "Round". An empty selectedSeatsReturn gives
     * an empty list and an empty return RecyclerView.
     */
    private fun setTravellersAdapterReturn() {
        travellersListReturn = ArrayList()

        for (i in 0..selectedSeatsReturn.size - 1) {
            val travellers = Travellers()
            travellers.firstName = ""
            travellers.lastName = ""
            travellers.age = ""
            travellers.seatNumber = selectedSeatsReturn[i]!!.number
            travellers.journeyType = "Round"
            travellers.setLadiesSeat(selectedSeatsReturn[i]?.isLadiesSeat)
            travellersListReturn.add(travellers)
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).layoutManager = layoutManager


        // This second assignment replaces the onward adapter in travellersAdapter. The onward
        // RecyclerView keeps its own adapter instance.
        travellersAdapter =
            TravellersAdapter(this, this, travellersListReturn, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapter
    }

    /**
     * Handles clicks reported through OnItemClickListener. A stateRB click comes from the state
     * dialog: the chosen name goes into etStateList and the dialog closes. Any other view is taken
     * as a date field of a traveller row; its tag and position are kept for onActivityResult, and
     * CalendarActivity starts with request code 1011.
     */
    override fun onClick(view: View, position: Int) {
        if (view.id == R.id.stateRB) {
            findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etStateList)
                .setText(stateList[position].name)
            dialog?.dismiss()
        } else {

            Log.d(TAG, "tag==> ${view.tag}")
            passportTag = view.tag.toString()
            passportPosition = position
            val intent = Intent(this, CalendarActivity::class.java)
            // The view must be an AppCompatTextView, or the cast throws. A hint of exactly "Expiry
            // date" asks for the expiry date; any other or missing hint asks for the issue date.
            if ((view as AppCompatTextView).hint != null && view.hint.toString() == "Expiry date") {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_EXPIRY_DATE)
                )
            } else {
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                    getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_ISSUE_DATE)
                )
            }
            startActivityForResult(intent, 1011)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            // A logged-in user always goes straight to savePassengerData. Otherwise
            // AppData.loginType, compared without case, picks the path: "Manual" and any unknown
            // value also go straight on. "Auto" and "Forced" first copy the first traveller's
            // first name and the two contact fields into the fields used by the sign-up dialog and
            // the calls that follow.
            R.id.proceed -> {
                if(authToken.isNotEmpty()) {
                    savePassengerData()
                }else{

                    if(AppData.loginType.equals("Manual", true)){
                        savePassengerData()
                    }else if(AppData.loginType.equals("Auto", true)){

                        if (travellersList.isNotEmpty()) {
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()

                        Log.d(TAG,"phoneNumber $phoneNumber emailAddress $emailAddress")
                        savePassengerDataAutoSignup("Auto")

                    }else if(AppData.loginType.equals("Forced", true)){

                        if (travellersList.isNotEmpty()) {
                            firstName = travellersList[0]?.firstName!!
                        }
                        phoneNumber = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text.toString()
                        emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail).text.toString()

                        Log.d(TAG,"phoneNumber $phoneNumber emailAddress $emailAddress")
                        savePassengerDataAutoSignup("Forced")

                    }else{
                        savePassengerData()
                    }
                }
            }

            R.id.etStateList -> {
                showStateDialog()
            }

            R.id.gstInfoIV -> {
                showGstInfoDialog()
            }

            // Empties the name and age fields of every onward row that has a view, skipping rows
            // without one, then opens the picker. It passes the seat count as MAX_SELECTION along
            // with the previous selection, and request code 1010 leads back to onActivityResult.
            // Only the views are cleared here, not the Travellers objects.
            R.id.tvExistingCustomer -> {
                existingCustomerType = "Single"
                for (i in 0..travellersList.size - 1) {
                    val travellerView = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers)
                        .getChildAt(i) ?: continue

                    val etFirstName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge = travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }

                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersList.size)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.SELECTED_TRAVELLERS),
                    selectedTravellers as Serializable?
                )
                startActivityForResult(intent, 1010)
            }

            // The same for the return rows, except that no previous selection is sent.
            // existingCustomerType "Round" makes onActivityResult fill travellersListReturn.
            R.id.tvExistingCustomerReturn -> {
                existingCustomerType = "Round"
                for (i in 0..travellersListReturn.size - 1) {
                    val travellerView = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn)
                        .getChildAt(i) ?: continue

                    val etFirstName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge = travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }

                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersListReturn.size)
                startActivityForResult(intent, 1010)
            }
        }
    }

    /**
     * Builds a fresh untitled dialog each time, with a StateListAdapter over the current stateList
     * and this activity passed as context and listener. Picking a row comes back through
     * onClick(view, position), which fills etStateList and dismisses the dialog.
     */
    private fun showStateDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)

        val cancelledState = StateListAdapter(CancelledFragment.TAG, this, this, stateList)
        val stateRV = dialog!!.findViewById(com.pelvemex.mba.tsoperator.R.id.stateRV) as RecyclerView
        stateRV.adapter = cancelledState

        dialog!!.show()
    }

    /**
     * Validates the contact, GST and traveller inputs and, when every traveller is valid,
     * opens the payment screen with the collected seat details.
     */
    private fun savePassengerData() {
        // A requirement applies only when its configured text is exactly "Mandatory". A missing
        // config, empty text or any other value, including a different letter case, leaves the
        // field optional.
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
        // The contact checks run in this order, and the first failure shows a toast and returns:
        // e-mail, mobile, then, only while layout_gst is visible, GST present, GST at least 15
        // characters and registration name. With AppData.phoneNumCount at 10, a 9-digit number is
        // refused and 10 or more digits pass.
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
        // A null GST validation setting counts as not mandatory, which leaves pin code, state and
        // city optional. The pin code check refuses anything shorter than 6 characters.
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
        // The mobile number is stored before the traveller checks run, so it is kept even when a
        // traveller fails.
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
        // Reads row i as child i of rvTravellers and declares it non-null, so every row must be
        // attached in order; a missing child throws. Each row reports only its first failure, in
        // the order name, gender, age, card type and card number, and a row that fails adds no
        // seat.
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
                // The seat takes its values from travellersList, not from the fields checked
                // above. Fares and discounts are 0.0, roundTripSeat is false and nationality is
                // empty. A null card type becomes "1", and a first name "Ana" with a null last
                // name gives the name "Ana " with a trailing space.
                val seats = Seats()
                seats.primary = true
                seats.seatNumber = travellersList!![position].seatNumber
                seats.sex = travellersList!![position].gender
                seats.name = "${travellersList!![position].firstName ?: ""} ${travellersList!![position].lastName ?: ""}"
                seats.age = travellersList!![position].age ?: ""
                seats.additionalFare = 0.0
                seats.discountAmount = 0.0
                seats.roundTripSeat = false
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

        // Return rows are checked only on a round trip with a return date, for name, age, card
        // type and card number in that order. Their seats are built from travellersListReturn in
        // the same way.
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


                    seats.passportIssueDate = travellersListReturn!![position].passportIssueDate?: ""


                    seats.passportExpiryDate = travellersListReturn!![position].passportExpiryDate?: ""


                    seats.placeOfIssue = travellersListReturn!![position].placeOfIssue?: ""


                    seatListReturn.add(seats)
                }
            }
        }

        // Goes on only when no onward or return row failed. For a logged-in user with the GST
        // block shown, the GST number and registration name are saved under the keys getPrefData
        // reads next time.
        if (isValidate) {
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

            // Assigns the activity's own intent property, replacing the Intent it was started
            // with; init has already read the extras it needs from it.
            intent = Intent(this@TravellersActivity, PaymentDetailsActivity::class.java)
            intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails)
            intent.putExtra(getString(R.string.SOURCE), source)
            intent.putExtra(getString(R.string.DESTINATION), destination)
            intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
            // gst_id is sent only when the field has text, while gst_name is always sent, even
            // when empty.
            if(etGst.text!!.isNotEmpty()){
                intent.putExtra("gst_id",etGst.text.toString())
            }
            intent.putExtra("gst_name",etResistrationName.text.toString())
            intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
            // The pin code, state and city text is serialised to JSON with Gson and sent as
            // pin_code_info only when getIsGSTApplicable returns true.
            val pinCodeDetailsResponse = PinCodeDetailsResponse()

                pinCodeDetailsResponse.pinCode = etPincode.text.toString()
                pinCodeDetailsResponse.state = etStateList.text.toString()
                pinCodeDetailsResponse.city = etCity.text.toString()


            val stringArr = Gson().toJson(pinCodeDetailsResponse)
            if(getIsGSTApplicable()){
                intent.putExtra("pin_code_info", stringArr)
            }
            startActivity(intent)
        }
    }

    /**
     * Runs the same contact checks as savePassengerData, through an else-if chain instead of early
     * returns. It has no pin code, state or city checks and does not store the mobile number. When
     * every onward and round trip row passes, it opens the sign-up dialog for the given login type
     * instead of the payment screen, with this activity as the dialog's listener.
     */
    private fun savePassengerDataAutoSignup(loginType: String) {
                var idNo: String = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
                var idType: String = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
                var name: String = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
                var age: String = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

                val etEmail = findViewById<TextInputEditText>(R.id.etEmail)
                val etMobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber)
                val etGst = findViewById<TextInputEditText>(R.id.etGst)
                val etResistrationName = findViewById<TextInputEditText>(R.id.etResistrationName)
                val layoutGst = findViewById<LinearLayout>(R.id.layout_gst)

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
                    phoneNumber = etMobileNumber.text.toString()
                    emailAddress = etEmail.text.toString()

                    // Drops to 0 at the first failing field of any row and never goes back to 1. A
                    // failing row moves on to the next row through continue, so every row still
                    // gets its error marks.
                    var isValidForm = 1
                    val seatList: MutableList<Seats> = ArrayList<Seats>()
                    val seatListRoundTrip: MutableList<Seats> = ArrayList<Seats>()
                    val listContacts = Contacts()
                    val listSeats = SeatDetails()

                    val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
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
                        // The card type check applies only when the spinner has a selection; with
                        // none, the row goes on to the card number check.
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

                        // Seats are filled as in savePassengerData, from the Travellers objects,
                        // with the same fixed values and the same "1" default card type.
                        val seats = Seats()
                        seats.setPrimary(true)
                        seats.setSeatNumber(travellersList[i].seatNumber)
                        seats.setSex(travellersList[i].gender)
                        seats.setName(
                            (travellersList[i].firstName.let { it } ?: "")
                                    + " " + (travellersList[i].lastName.let { it } ?: "")
                        )
                        seats.setAge(travellersList[i].age.let { it } ?: "")
                        seats.setAdditionalFare(0.0)
                        seats.setDiscountAmount(0.0)
                        seats.setRoundTripSeat(false)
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

                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                        val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)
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
                            seats.setPassportIssueDate(travellersListReturn[i].passportIssueDate.let { it }
                                ?: "")
                            seats.setPassportExpiryDate(travellersListReturn[i].passportExpiryDate.let { it }
                                ?: "")
                            seats.setPlaceOfIssue(travellersListReturn[i].placeOfIssue.let { it }
                                ?: "")

                            seatListRoundTrip.add(seats)

                        }

                    }

                    // "Auto" shows the create-login dialog with the check icon and a true flag.
                    // "Forced" shows the login-or-sign-up dialog with the alert icon and a false
                    // flag. Both pass the name, mobile and e-mail gathered on proceed, and the
                    // same three button labels.
                    if (isValidForm == 1) {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK and a SCREEN_TAG extra are handled. The tag, compared
        // without case, tells the customer picker apart from the calendar.
        if (resultCode == Activity.RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
            if (data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                    .equals(ExistingCustomerActivity.TAG, true)
            ) {
                // The returned list replaces selectedTravellers whichever list it was picked for,
                // and the onward picker is later opened with whatever this field last held.
                selectedTravellers =
                    data.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>

                when (existingCustomerType) {
                    "Single" -> {
                        // Entry i fills travellersList[i], so the picker must return no more
                        // entries than the seat count it was given as MAX_SELECTION. Picking two
                        // customers for three seats fills rows 0 and 1 and leaves row 2 as it was.
                        // The model is updated first, and the fields are set only for rows that
                        // have a view holder.
                        for (i in 0 until selectedTravellers.size) {
                            val view = findViewById<RecyclerView>(R.id.rvTravellers).findViewHolderForAdapterPosition(i)?.itemView
                            travellersList[i].firstName = selectedTravellers[i].name ?: getString(R.string.empty)
                            travellersList[i].age = selectedTravellers[i].age?.toString() ?: getString(R.string.empty)
                            travellersList[i].gender = selectedTravellers[i].title
                            if (view == null) continue

                            val etFirstName =
                                view.findViewById<TextInputEditText>(R.id.etFirstName)

                            val etAge =
                                view.findViewById<TextInputEditText>(R.id.etAge)

                            val rbMale =
                                view.findViewById<RadioButton>(R.id.rb_male)

                            val rbFemale =
                                view.findViewById<RadioButton>(R.id.rb_female)


                            etFirstName.setText(
                                (if (selectedTravellers[i].name == null) getString(R.string.empty) else selectedTravellers[i].name)
                            )

                            etAge.setText(
                                (if (selectedTravellers[i].age?.toString() == null) getString(
                                    R.string.empty
                                ) else selectedTravellers[i].age?.toString())
                            )

                            // A title of "Mr" ticks male, while "Mrs" or "Ms" tick female. A null
                            // title throws here, after the model has already been updated.
                            rbMale.isChecked = isMaleTitle(selectedTravellers[i].title!!)

                            rbFemale.isChecked = !isMaleTitle(selectedTravellers[i].title!!)

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }

                    // no customer type selected: leave the rows untouched
                    null -> {}

                    else -> {

                        // Reached for "Round" and for any other non-null value; it fills
                        // travellersListReturn and the return rows in the same way.
                        for (i in 0 until selectedTravellers.size) {
                            val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).findViewHolderForAdapterPosition(i)?.itemView
                            travellersListReturn[i].firstName = selectedTravellers[i].name ?: getString(R.string.empty)
                            travellersListReturn[i].age = selectedTravellers[i].age?.toString() ?: getString(R.string.empty)
                            travellersListReturn[i].gender = selectedTravellers[i].title
                            if (view == null) continue

                            val etFirstName =
                                view.findViewById<TextInputEditText>(R.id.etFirstName)

                            val etAge =
                                view.findViewById<TextInputEditText>(R.id.etAge)

                            val rbMale =
                                view.findViewById<RadioButton>(R.id.rb_male)

                            val rbFemale =
                                view.findViewById<RadioButton>(R.id.rb_female)


                            etFirstName.setText(
                                (if (selectedTravellers[i].name == null) getString(R.string.empty) else selectedTravellers[i].name)
                            )

                            etAge.setText(
                                (if (selectedTravellers[i].age?.toString() == null) getString(
                                    R.string.empty
                                ) else selectedTravellers[i].age?.toString())
                            )

                            rbMale.isChecked = isMaleTitle(selectedTravellers[i].title!!)
                            rbFemale.isChecked = !isMaleTitle(selectedTravellers[i].title!!)

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }
                }

                travellersAdapter.notifyDataSetChanged()

            } else if (data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                    .equals(CalendarActivity.TAG, true)
            ) {
                // A missing date extra becomes the text "null" through toString.
                val selectedDate =
                    data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")
                if (passportTag != null && passportTag!!.isNotEmpty() && passportPosition != null) {

                    // On a round trip, a tag containing "Single" picks the onward list and any
                    // other tag picks the return list. On one-way trips the onward list is always
                    // used. The stored position serves as a child index of the chosen
                    // RecyclerView.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {

                        if (passportTag!!.contains("Single")) {
                            val view = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!)
                            getRecyclerView(view, selectedDate)

                        } else {
                            val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(passportPosition!!)
                            getRecyclerView(view, selectedDate)

                        }
                    } else {
                        val view = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!)
                        getRecyclerView(view, selectedDate)
                    }
                }
            }
        }
    }

    /**
     * Writes the date into the issue date text when passportTag contains the
     * R.string.passportIssueDate text, and into the expiry date text otherwise. Only the row's
     * TextViews change here.
     */
    private fun getRecyclerView(view: View, selectedDate: String) {
        val tvIssueDate =
            view.findViewById<TextView>(R.id.tvIssueDate)

        val tvExpiryDate =
            view.findViewById<TextView>(R.id.tvExpiryDate)

        if (passportTag!!.contains(getString(R.string.passportIssueDate))) {
            tvIssueDate.text = selectedDate
        } else {
            tvExpiryDate.text = selectedDate
        }
    }

    /**
     * The match ignores case. "Mr" and "MR." give true; "Mrs" gives false because it also contains
     * "Mrs"; "Ms" and "Miss" give false because they do not contain "Mr".
     */
    private fun isMaleTitle(title: String): Boolean =
        title.contains("Mr", true) && !title.contains("Mrs", true)

    /**
     * Skips login and goes through savePassengerData, which still requires every contact and
     * traveller check to pass.
     */
    override fun onLeftButtonClick() {
        savePassengerData()
    }

    /**
     * Starts the OTP login for the mobile number entered in the dialog. buttonType "Login" makes
     * the code entered later go to confirmOtpApi. The name and e-mail arguments are not used.
     */
    override fun onCenterButtonClick(
        name: String,
        email: String,
        mobile: String
    ) {
        phoneNumber = mobile
        buttonType = "Login"
        if (isNetworkAvailable(this)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Starts sign-up by validating the mobile number entered in the dialog. buttonType "Signup"
     * makes the code entered later go to signupApi. Only the phone argument is used.
     */
    override fun onRightButtonClick(
        str: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        phoneNumber = phone
        buttonType = "Signup"
        if (isNetworkAvailable(this)) {
            validateMobileApi()
        } else {
            noNetworkToast(this)
        }
    }



    /**
     * Requests a login OTP for phoneNumber. On a "200" reply, success keeps the reply's key in
     * otpKey and opens the OTP dialog.
     */
    private fun loginWithOtpApi() {
        val apiService: ApiInterface? =
            APIClient.client!!.create(ApiInterface::class.java)
        val loginOtpCall: Call<ForgotPasswordModel> = apiService!!.loginWithOtp(phoneNumber, deviceId)
        loginWithOtpUrl = loginOtpCall.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(
            loginOtpCall,
            this,
            loginWithOtpUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Sends the typed OTP with phoneNumber and the otpKey from the previous OTP request, so
     * loginWithOtpApi must have succeeded first. A 200 reply logs the user in and runs
     * savePassengerData again.
     */
    private fun confirmOtpApi(otp: String) {
        val apiService2: ApiInterface? =
            APIClient.client!!.create(ApiInterface::class.java)
        val confirmOtpCall: Call<LoginModel> = apiService2!!.confirmLoginWithOtp(platform, phoneNumber, deviceId, otp, platform, "json", otpKey)
        confirmOtpUrl = confirmOtpCall.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        ApiRepo.callRetrofit(
            confirmOtpCall,
            this, confirmOtpUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
    }

    /**
     * A 200 reply carries the otpKeySignup that signupApi needs and opens the OTP dialog.
     */
    private fun validateMobileApi() {
        val apiService: ApiInterface? =
            APIClient.client!!.create(ApiInterface::class.java)
        val validateMobileCall: Call<ValidateMobileModel> = apiService!!.validateMobileNumber(phoneNumber)
        validateMobileUrl = validateMobileCall.request().toString()
        Log.d(TAG, "validateMobileCall: validateMobileUrl $validateMobileUrl")
        ApiRepo.callRetrofit(
            validateMobileCall,
            this, validateMobileUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
    }

    /**
     * Every call makes a new 8-character password with getRandomString and keeps it in password,
     * so the loginApi that follows a successful signup uses the password just sent. The account is
     * made from firstName, emailAddress and phoneNumber as they stand, with otpKeySignup and the
     * typed OTP.
     */
    private fun signupApi(otp: String) {
        val apiService2: ApiInterface? =
            APIClient.client!!.create(ApiInterface::class.java)
        val signupRequest = SignupRequest()
        val user = User()
        Log.d(TAG, "emailAddress==> $emailAddress")
        user.firstName = firstName
        user.email = emailAddress
        user.mobileNumber = phoneNumber
        user.otpKey = otpKeySignup
        password = getRandomString(8)
        user.password = password
        user.passwordConfirmation = password
        user.otp = otp
        signupRequest.user = user
        val signupCall: Call<SignUpModel?> = apiService2!!.signup("", signupRequest)
        signupUrl = signupCall.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")
        ApiRepo.callRetrofit(
            signupCall,
            this, signupUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this
        )
    }

    /**
     * Logs in with emailAddress and the password from the last signupApi call; it is called only
     * after a 200 signup reply.
     */
    private fun loginApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)

        var loginRequest = LoginRequest()
        var user = LoginUser()
        user.email = emailAddress
        user.password = password
        loginRequest.user = user

        val loginCall = apiService.login(platform, loginRequest)
        loginUrl = loginCall.request().toString()

        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(
            loginCall,
            this,
            loginUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Replies are routed by comparing url with the stored request strings, in the order OTP
     * request, OTP confirmation, mobile validation, signup, state list and pin code. The password
     * login is checked by a separate if after that chain. A reply that matches none of them is
     * ignored.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")
        if (url == loginWithOtpUrl) {
            val loginModel = response as ForgotPasswordModel
            // This reply's code is compared with the text "200", while the other replies compare
            // numbers.
            if (loginModel.code == "200") {
                toast(this, "OTP sent successfully")
                otpKey = loginModel.body!!.key.toString()
                Log.d(TAG, "otpKey " + otpKey)
                DialogUtils.otpValidationDialog(
                    this,
                    R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication),
                    getString(R.string.otpAuthenticationMessage) + " " + phoneNumber,
                    getString(R.string.login),
                    this
                )
            } else {
                toast(this, loginModel.message!!)
            }
        } else if (url == confirmOtpUrl) {
            val loginModel = response as LoginModel
            val message = loginModel.body?.message
            when (loginModel.code) {
                // Stores the token and the login response, cancels the OTP dialog and calls
                // savePassengerData again. With the token set, a later proceed goes straight to
                // payment.
                200 -> {
                    authToken = loginModel?.body?.customer?.authenticationToken!!

                    ModelPreferencesManager.putLoginResponse(loginModel)
                    updateFirebase("login", "loginWithOtpSuccess", this)
                    alertBuilder.cancel()
                    savePassengerData()
                }
                // A 401 shows the top-level message, and every other failure shows the body
                // message; each failure goes to updateFirebase as a failed OTP login.
                401 -> {
                    loginModel.message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                422 -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
                else -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginWithOtpFailure", this)
                }
            }
        } else if (url == validateMobileUrl) {
            val validateMobileModel = response as ValidateMobileModel
            // On 200 the same OTP dialog opens as for login; because buttonType is "Signup", the
            // code typed there goes to signupApi.
            if (validateMobileModel.code == 200) {
                otpKeySignup = validateMobileModel.body?.otpKey!!
                Log.d(TAG, "otpKeySignup==> $otpKeySignup")
                DialogUtils.otpValidationDialog(
                    this, R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication),
                    getString(R.string.otpAuthenticationMessage) + " " + phoneNumber,
                    getString(R.string.login),
                    this
                )

            } else {
                validateMobileModel.body?.message?.let { toast(this, it) }
            }

        } else if (url == signupUrl) {
            val signupModel = response as SignUpModel
            val message = signupModel.body?.message
            when (signupModel.code) {
                // A successful signup calls loginApi when the network is available; without a
                // network only a toast shows.
                200 -> {
                    Log.d(TAG, "message=======> $message")
                    // A successful signup leads straight into a login with the same email and
                    // generated password.
                    if (isNetworkAvailable(this))
                        loginApi()
                    else
                        noNetworkToast(this)
                }
                else -> {
                    message?.let { toast(this, it) }
                }
            }
        } else if (url == stateListUrl) {
            try {
                val stateListResponse = response as StateListResponse

                Log.d(TAG, "stateListCall: stateListResponse " + Gson().toJson(stateListResponse))
                when (stateListResponse.code) {
                    // The reply's list is put in place of stateList. A null list makes the cast
                    // throw, and the catch turns that into a server error toast.
                    200 -> {
                        stateList.clear()
                        stateList = stateListResponse.states as MutableList<State>
                    }
                    else -> toast(this, stateListResponse.message.toString())
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        } else if (url == pinCodeApiUrl) {
            try {
                val pinCodeResponse = response as PinCodeResponse

                Log.d(TAG, "stateListCall: stateListResponse " + Gson().toJson(pinCodeResponse))
                // A 200 reply fills the state and city fields through setPinCodeData; any other
                // code shows the reply's message.
                when (pinCodeResponse.code) {
                    200 -> {
                        setPinCodeData(pinCodeResponse)
                    }
                    else -> toast(this, pinCodeResponse.message!!.toString())
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in stateListCall: " + e.message)
                toast(this, getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }

        if (url == loginUrl) {
            val loginModel = response as LoginModel
            Log.d(TAG, "loginCall code " + loginModel.code)
            Log.d(TAG, "loginCall success " + loginModel.success)
            Log.d(TAG, "loginCall body " + loginModel.body)

            val message = loginModel.body?.message
            when (loginModel.code) {
                // The same steps as a successful OTP confirmation: store the token and the login
                // response, cancel the OTP dialog and run savePassengerData again.
                200 -> {
                    authToken = loginModel.body?.customer?.authenticationToken!!
                    ModelPreferencesManager.putLoginResponse(loginModel)
                    updateFirebase("login", "loginSuccess", this)
                    alertBuilder.cancel()
                    savePassengerData()
                }

                401 -> {
                    loginModel.message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
                422 -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
                else -> {
                    message?.let { toast(this, it) }
                    updateFirebase("login", "loginFailure", this)
                }
            }
        }
    }

    /**
     * Writes the looked-up state into etStateList and flags the matching entry in stateList. The
     * city field is written unless the city is exactly "", so a null city empties it.
     */
    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse!!.result?.state)
        setSelectedState(pinCodeResponse!!.result?.state)

        if(pinCodeResponse!!.result?.city != "") {
            findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse!!.result?.city)
        }

    }

    /**
     * The name match is exact and case-sensitive, and every other entry is unflagged. Only entries
     * whose name equals the looked-up state stay selected.
     */
    private fun setSelectedState(stateName: String?) {
        for (item in stateList) {
            if (item.name == stateName)
                item.selected = true
            else
                item.selected = false
        }
    }

    /**
     * Both error and failure only log the text and show it as a toast; no field is reset.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }

    /**
     * Stores the dialog first, so a successful reply in success can cancel it. An empty code only
     * shows a toast; otherwise buttonType sends the code to confirmOtpApi or to signupApi.
     */
    override fun onLoginClick(str: String, builder: AlertDialog) {
        alertBuilder = builder
        if (str.isEmpty()) {
            toast(this, "Please Enter OTP")
        } else {
            if (isNetworkAvailable(this)) {
                if (buttonType == "Login")
                    confirmOtpApi(str)
                else if (buttonType == "Signup")
                    signupApi(str)
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * On the sign-up path it resends through mobile validation, which also returns a new
     * otpKeySignup; otherwise it makes a new login OTP request.
     */
    override fun onResendClick() {
        if (isNetworkAvailable(this))
            if (buttonType == "Signup") validateMobileApi() else loginWithOtpApi()
        else
            noNetworkToast(this)
    }

    /**
     * Keeps the dialog and cancels it.
     */
    override fun onCloseClick(builder: AlertDialog) {
        alertBuilder = builder
        builder.cancel()
    }

    /**
     * Builds a fresh bottom sheet that cannot be cancelled. Only a click on closeIV dismisses it.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showGstInfoDialog() {
        bottomSheetDialog =
            BottomSheetDialog(this, R.style.BottomSheetDialog)

        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        bottomSheetDialog!!.setCancelable(false)

        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener {
            bottomSheetDialog!!.dismiss()
        }

        bottomSheetDialog!!.show()
    }
}
