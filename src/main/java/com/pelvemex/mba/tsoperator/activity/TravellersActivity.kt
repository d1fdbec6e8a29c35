package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mba.yogeshbus.R
import kotlinx.android.synthetic.main.activity_travellers.*

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    var stateList: MutableList<State> = mutableListOf()
    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""
    private var loginUrl: String? = null
    private var signupUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var validateMobileUrl: String? = null
    private val TAG = TravellersActivity::class.java.simpleName

    private lateinit var dialog: Dialog
    private var alertBuilder: AlertDialog? = null
    private var authToken: String = ""
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var firstName: String = ""
    private var age: String = ""
    private var existingCustomerType: String? = null
    private val emergencyName: String = "test"
    // Fares are kept as strings and start at "0.0" until a value is assigned.
    private var totalFare: String? = "0.0"
    private var totalFareReturn: String? = "0.0"
    private var returnDate: String = ""
    private var gstNumber: String = ""
    private var registrationName: String = ""
    private var taxStatus: String = ""
    private var journeyDate: String = ""
    private var journeyDateReturn: String? = null

    private lateinit var travellersAdapter: TravellersAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    private var idCardList: MutableList<FeedbackType> = mutableListOf()
    private var travellersList: MutableList<Travellers>? = null
    private var travellersListReturn: MutableList<Travellers>? = null
    private var idCardNames: MutableList<String> = ArrayList()
    // Starts empty, and is filled as existing travellers are picked.
    private var selectedTravellers: ArrayList<TravellersList> = ArrayList()
    private var colorCodes = AppColorCodes()

    private var source: String = ""
    private var destination: String = ""
    private val deviceId = ""
    private val platform = "Android"
    private var otpKey: String = ""
    private var otpKeySignup: String = ""
    private var buttonType: String = ""
    // These lateinit properties throw UninitializedPropertyAccessException if read before they are
    // assigned.
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private var passportPosition: Int? = null
    private var isGstApplicable = false
    private var passportTag: String? = null
    private var isWPSwitchOn = false
    private var isWakeupOn = false
    // Applies the stored color palette to the toolbar, buttons, headers and background. If no
    // palette has been saved, nothing is changed and the views keep the colors from their layout.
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
            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // parsable color. SRC_IN keeps only the icon's shape and replaces its colors with this
            // one.
            val color = Color.parseColor(colorCodes.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set first: the synthetic view properties used by init and
        // setColorTheme look their views up in it, and before this call they resolve to null.
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_travellers)
        init()
        setColorTheme()
        countryCodeSpinner()
        setTravellersAdapter()
        setTravellersAdapterReturn()
        // Logged on every creation of the activity, so the event repeats whenever the activity is
        // recreated.
        updateFirebase("passengerpage", "passengerPage", this)
    }

}
