package com.pelvemex.mba.tsoperator.activity

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
import com.google.android.material.textfield.TextInputEditText
import com.mba.yogeshbus.R
import java.io.Serializable
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Collects passenger details for each selected seat, on the onward ("Single") and return ("Round")
 * lists, and picks dates, states and saved customers through dialogs and child activities.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG: String = TravellersActivity::class.java.simpleName
    private var dialog: Dialog? = null
    private var existingCustomerType: String? = null
    private var passportTag: String? = null
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>
    private var passportPosition: Int? = null
    /**
     * These lists are handed to each TravellersAdapter when it is built, so a row sees them as
     * they stood at that moment.
     */
    private var idCardList: List<FeedbackType> = ArrayList()
    private var idCardNames: List<String> = ArrayList()
    private var firstName: String = ""
    private var phoneNumber: String = ""
    private var pinCodeApiUrl: String? = ""
    private var emailAddress: String = ""
    private var age: String = ""
    private var authToken: String = ""
    private var stateList: List<State> = ArrayList()
    private var selectedTravellers: ArrayList<TravellersList>? = null

    /**
     * Sends the pin code and GST number together. The field that just changed comes from the
     * editable and the other is read from its view, so the pin code stays first and the GST second
     * in both branches.
     */
    private fun getPinCodeDetailAPI(editable: Editable, isPinCode: Boolean) {

        val retrofit = APIClient.getClient()
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        if (isPinCode) {
            val pinCodeServiceResponse = apiInterface.getPinCodeDetails(
                editable.toString(),
                findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etGst).text.toString()
            )
            // The request URL is kept in a field and passed to callRetrofit along with the call.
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

    private fun setTravellersAdapter() {
        travellersList = ArrayList()

        // The range is 0..size-1, so 3 seats give rows 0, 1 and 2. An empty selection gives an
        // empty range and no rows.
        for (i in 0..selectedSeats.size - 1) {
            // Only the first row is prefilled, with the stored first name and age. Every other row
            // starts blank.
            if (i == 0) {
                val travellers = Travellers()
                travellers.firstName = firstName
                travellers.lastName = ""
                travellers.age = age
                // The !! throws if a seat entry is null. The ladies-seat flag uses ?. instead, so
                // it may pass null.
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


        // This field holds whichever adapter was built most recently, and the return list below
        // replaces it.
        travellersAdapter = TravellersAdapter(this, this, travellersList, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).adapter = travellersAdapter
    }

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


        travellersAdapter =
            TravellersAdapter(this, this, travellersListReturn, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapter
    }

    /**
     * Row clicks from the adapters land here. A state row carries the stateRB id and its position
     * indexes stateList. Any other view is a passport date field.
     */
    override fun onClick(view: View, position: Int) {
        if (view.id == R.id.stateRB) {
            findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etStateList)
                .setText(stateList[position].name)
            dialog?.dismiss()
        } else {

            Log.d(TAG, "tag==> ${view.tag}")
            // The tag and position are kept in fields because startActivityForResult returns
            // before a date is chosen.
            passportTag = view.tag.toString()
            passportPosition = position
            val intent = Intent(this, CalendarActivity::class.java)
            // The view must be an AppCompatTextView, or the cast throws. Only the exact hint
            // "Expiry date" asks for an expiry date, and any other hint, including none, asks for
            // the issue date.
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
            // Request code 1011 is for date picks. 1010 is used for existing customers.
            startActivityForResult(intent, 1011)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.proceed -> {
                // A non-empty auth token saves directly, whatever the login type. Otherwise the
                // login type is matched ignoring case, and unknown types also save directly.
                if(authToken.isNotEmpty()) {
                    savePassengerData()
                }else{

                    if(AppData.loginType.equals("Manual", true)){
                        savePassengerData()
                    }else if(AppData.loginType.equals("Auto", true)){

                        if (travellersList.isNotEmpty()) {
                            // The first traveller's name is used for sign-up. The !! throws if
                            // that name is null.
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

            R.id.tvExistingCustomer -> {
                existingCustomerType = "Single"
                // getChildAt indexes the child views currently laid out in the RecyclerView.
                for (i in 0..travellersList.size - 1) {
                    val travellerView = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers)
                        .getChildAt(i)

                    val etFirstName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val etLastName =
                        travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val etAge = travellerView.findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etAge)

                    etFirstName.setText("")
                    etLastName.setText("")
                    etAge.setText("")
                }

                // This notifies whichever adapter travellersAdapter last referred to.
                travellersAdapter.notifyDataSetChanged()
                val intent = Intent(this, ExistingCustomerActivity::class.java)
                // Caps how many saved customers can be picked at the number of seats on this leg.
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersList.size)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.SELECTED_TRAVELLERS),
                    selectedTravellers as Serializable?
                )
                // Both legs share request code 1010. existingCustomerType, set above, tells which
                // list the result belongs to.
                startActivityForResult(intent, 1010)
            }

            R.id.tvExistingCustomerReturn -> {
                existingCustomerType = "Round"
                for (i in 0..travellersListReturn.size - 1) {
                    val travellerView = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn)
                        .getChildAt(i)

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

    private fun showStateDialog() {
        // A new dialog is built on every open and replaces the reference, so dismiss() in onClick
        // closes the latest one.
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)

        val cancelledState = StateListAdapter(CancelledFragment.TAG, this, this, stateList)
        val stateRV = dialog!!.findViewById(com.pelvemex.mba.tsoperator.R.id.stateRV) as RecyclerView
        stateRV.adapter = cancelledState

        dialog!!.show()
    }
}
