package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener,
    ApiListener, AlertOTPDialogListener {

    private val TAG = javaClass.simpleName
    private var age: String? = null
    private lateinit var travellersList: List<Travellers>
    private lateinit var travellersAdapter: TravellersAdapter
    private var firstName: String = ""
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var selectedTravellers: ArrayList<TravellersList> = ArrayList()
    private var returnDate: String = ""
    private var existingCustomerType: String? = null
    private var passportPosition: Int? = 0
    private var passportTag: String? = null


    // for log in and sign up
    private var buttonType: String? = null
    private var otpKey: String? = null
    private var otpKeySignup: String? = null
    private var signupUrl: String? = null
    private var validateMobileUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private val deviceId: String =
        Settings.Secure.getString(
            MyPelvemexApplication.context!!.contentResolver,
            Settings.Secure.ANDROID_ID
        )

    private val platform: String = "android"


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
            if (data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                    .equals(ExistingCustomerActivity.TAG, true)
            ) {
                selectedTravellers =
                    data.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>

                when (existingCustomerType) {
                    "Single" -> {
                        for (i in 0 until selectedTravellers.size) {
                            val view = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)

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

                            rbMale.isChecked = selectedTravellers[i].title!!.contains("Mr")
                            travellersList[i].gender = selectedTravellers[i].title

                            rbFemale.isChecked = !selectedTravellers[i].title!!.contains("Mr")

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }

                    // no customer type selected: leave the rows untouched
                    null -> {}

                    else -> {

                        for (i in 0 until selectedTravellers.size) {
                            val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)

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

                            travellersList[i].gender = selectedTravellers[i].title

                            rbMale.isChecked = selectedTravellers[i].title!!.contains("Mr")
                            rbFemale.isChecked = !selectedTravellers[i].title!!.contains("Mr")

                            etFirstName.error = null
                            etAge.error = null
                        }
                    }
                }

                travellersAdapter.notifyDataSetChanged()

            } else if (data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                    .equals(CalendarActivity.TAG, true)
            ) {
                val selectedDate =
                    data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")
                if (passportTag != null && passportTag!!.isNotEmpty() && passportPosition != null) {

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

    override fun onLeftButtonClick() {
        savePassengerData()
    }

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
        user.password = phoneNumber
        user.passwordConfirmation = phoneNumber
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

}
