/*
 * Shows one booking's ticket details and the actions a user can take on it. init reads intent
 * extras and stored preferences, sets which buttons and layouts are visible from the booking type
 * and navigation type, and starts the feedback-queries and ticket-details requests.
 * ApiRepo.callRetrofit reports each reply back to success, error or failure along with the
 * request's string form. success uses that string to choose a handler: a "ticket_details"
 * substring for ticket replies, and exact equality with rateUrl or taxInvoiceUrl for the other
 * two. The cancel and update buttons set a flag and fetch the ticket again, and success reads that
 * flag to open the matching screen. Ticket rendering also stores the drop-off coordinates that the
 * locate-destination click uses later.
 */
package com.pelvemex.mba.tsoperator.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengersBookingAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Return
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonArray

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_booking_details.*

import retrofit2.Call

/**
 * Acts as the click listener for every view registered in clickListener and as the ApiListener for
 * all three request kinds; its OnItemClickListener callback at the end does nothing.
 */
class BookingDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener,
    ApiListener {

    /**
     * Log tag for every Log.d call in this class.
     */
    private val TAG = "BookingDetailsActivity"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var passengersBookingAdapter: PassengersBookingAdapter
    /**
     * Holds the last single-trip ticket reply that had a non-empty ticket number.
     * callTicketDetailsApi reads it, and btnGoBack2 sends it on as JSON; the round-trip branch of
     * success never replaces it.
     */
    private var ticketObj = TicketDetailsModel()
    /**
     * Intent text for the header, shown until a ticket reply overwrites tvOriginDest.
     */
    private var sourceDest = ""
    /**
     * Starts as the intent date; success replaces it with the server travel date, and
     * callTaxInvoiceApi converts that value.
     */
    private var journeyDate = ""
    private var landmark = ""
    private var boardingPoint = ""
    /**
     * The "0.0" defaults count as missing in the locate-origin click, so the map opens only when
     * the transaction supplied real coordinates.
     */
    private var latitude = "0.0"
    private var longitude = "0.0"
    /**
     * Empty until a ticket render finds non-empty drop-off coordinates, and the locate-destination
     * click refuses while it is empty.
     */
    private var latitudeDest = ""
    private var longitudeDest = ""
    private var landmarkDest = ""
    private var droppingPoint = ""
    /**
     * Ticket number from the intent, sent with every ticket and tax invoice request and put into
     * the shared text.
     */
    private var pnrNumber = ""
    /**
     * Only its emptiness is tested. Non-empty switches the back arrow for the home icon, allows
     * the round-trip layout and changes the back-key handling.
     */
    private var navigateType: String = ""
    /**
     * Read from preferences in getPrefData. A non-empty value, together with AppData.isRoundTrip,
     * selects the round-trip layout and response branch.
     */
    private var returnDate: String = ""
    /**
     * Compared against the PreviousFragment and CancelledFragment tags to decide which of track,
     * rate and tax invoice stay visible.
     */
    private var bookingType = ""
    /**
     * Set in ticketDetailsApi before the request is handed to ApiRepo, so it always holds the
     * latest ticket request's string form.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * String form of the feedback request; success matches replies to it by exact equality, so it
     * must be set before the call is made.
     */
    private var rateUrl: String = ""
    private var taxInvoiceUrl: String = ""
    /**
     * At most one of these two flags is true. They are set by the cancel and update clicks and
     * read in success after the refetch.
     */
    private var navigateToUpdateBooking: Boolean = false
    private var navigateToCancelBooking: Boolean = false
    private var transaction = Transaction()
    /**
     * Ticket passed in the intent. Only updateUiOnwards reads it, and only for the header date
     * when navigateType is empty.
     */
    private var ticketDetailsModel = TicketDetailsModel()
    /**
     * Stays null when no login response is stored. It hides btnViewMyBookings, and its toString()
     * is sent with the tax invoice request.
     */
    private var authToken: String? = null
    /**
     * Default colours until setColorTheme loads the stored ones; trackBusDialog uses whatever it
     * holds at that moment.
     */
    private var colorCodes: AppColorCodes = AppColorCodes()

    /**
     * Leaves the layout's colours when no colour response is stored. It runs after init, so it
     * colours views whose visibility init has already set.
     */
    fun setColorTheme() {
        colorCodes = ModelPreferencesManager.getAppColorResponse() ?: return

        // The integer argument is passed to changeColorCode unchanged and chooses how that helper
        // applies the two colours to the view.
        changeColorCode(
            colorCodes.iconsAndButtonsColor,
            tvTrackBus,
            0,
            colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvLocateOrigin, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvLocateDesination, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvShareDetails, 10, colorCodes.textTitleColor
        )

        changeColorCode(
            colorCodes.iconsAndButtonsColor, text_round_trip_details, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvLocateOriginReturn, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvLocateDesinationReturn, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvOnwardJourneyTitle, 0, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvRateService, 0, colorCodes.textTitleColor
        )

        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnGoBack, 1, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnGoBack2, 11, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnCancelBooking, 11, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnUpdateBooking, 11, colorCodes.textTitleColor
        )

        // The header card takes the navigation background colour, not the button colour used for
        // the action views above.
        changeColorCode(
            colorCodes.navBgColor, card_view_header, 6, colorCodes.textTitleColor
        )

        // The stored placeholder colour must be a string Color.parseColor accepts; the same value
        // tints the three toolbar icons below.
        val iconsTextColor = Color.parseColor(colorCodes.textFieldPlaceholderColor)

        changeColorCode(
            colorCodes.textFieldPlaceholderColor,
            tv_roundtrip_tckdt,
            0,
            colorCodes.textFieldPlaceholderColor
        )

        // SRC_IN keeps each icon's alpha shape and replaces its pixels with the placeholder
        // colour.
        img_home_toolbar.setColorFilter(iconsTextColor, PorterDuff.Mode.SRC_IN)
        img_back.setColorFilter(iconsTextColor, PorterDuff.Mode.SRC_IN)
        img_home.setColorFilter(iconsTextColor, PorterDuff.Mode.SRC_IN)

        changeColorCode(
            colorCodes.textFieldPlaceholderColor,
            tvOriginDest,
            0,
            colorCodes.textFieldPlaceholderColor
        )
        changeColorCode(
            colorCodes.textFieldPlaceholderColor,
            tvDate,
            0,
            colorCodes.textFieldPlaceholderColor
        )

        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnBookAnotherTicket, 11, colorCodes.textTitleColor
        )
        changeColorCode(
            colorCodes.iconsAndButtonsColor, btnViewMyBookings, 11, colorCodes.textTitleColor
        )

        changeColorCode(
            colorCodes.iconsAndButtonsColor, tvTaxInvoice, 0, colorCodes.textTitleColor
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_details)
        // init runs first because it decides view visibility and registers listeners;
        // setColorTheme then only recolours views.
        init()
        setColorTheme()
    }

    private fun init() {
        // Starting the feedback request here is what sets rateUrl, which success needs in order to
        // recognise that reply.
        if (this.isNetworkAvailable())
            feedbackQueriesApi()
        else
            this.noNetworkToast()
        // Must run before the navigateType checks below, which read returnDate and authToken.
        getPrefData()

        // If a TRANSACTION or TICKET_DETAILS cast fails, the exception is logged and the rest of
        // this block is skipped, including the visibility choice by booking type, so the layout
        // defaults remain.
        try {
            if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION)))
                // If the extra exists but holds null, toString() stores the text "null", which
                // then counts as non-empty.
                sourceDest = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION)).toString()
            if (intent.hasExtra(getString(R.string.JOURNEY_DATE)))
                journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)).toString()
            if (intent.hasExtra(getString(R.string.PNR_NUMBER)))
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)).toString()
            if (intent.hasExtra(getString(R.string.TRANSACTION)))
                transaction =
                    intent.getSerializableExtra(getString(R.string.TRANSACTION)) as Transaction
            if (intent.hasExtra(getString(R.string.NAVIGATE_TYPE)))
                navigateType = intent.getStringExtra(getString(R.string.NAVIGATE_TYPE)).toString()
            if (intent.hasExtra(getString(R.string.TICKET_DETAILS)))
                ticketDetailsModel =
                    intent.getSerializableExtra(getString(R.string.TICKET_DETAILS)) as TicketDetailsModel
            if (intent.hasExtra(getString(R.string.BOOKING_TYPE)))
                bookingType = intent.getStringExtra(getString(R.string.BOOKING_TYPE)).toString()
            // The review sheet needs all three: the extra present, its value true, and
            // AppData.enableInAppStoreRating on.
            if (intent.hasExtra(getString(R.string.showGooglePlayInAppReview)) &&
                intent.getBooleanExtra(getString(R.string.showGooglePlayInAppReview), false) &&
                AppData.enableInAppStoreRating
            ) {
                showGooglePlayInAppReviewSheet()
            }

            // Previous bookings hide tracking and show rating. Cancelled bookings hide tracking,
            // rating and tax invoice. Any other type, empty included, shows tracking and hides
            // rating and leaves the tax invoice as laid out.
            if (bookingType.isNotEmpty() && bookingType == PreviousFragment.TAG) {
                tvTrackBus.gone()
                tvRateService.visible()
            } else if (bookingType.isNotEmpty() && bookingType == CancelledFragment.TAG) {
                tvTrackBus.gone()
                tvRateService.gone()
                tvTaxInvoice.gone()
            } else {
                tvTrackBus.visible()
                tvRateService.gone()
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

        Log.d(TAG, "journeyDate===> " + journeyDate)
        // btnViewMyBookings stays visible only when navigateType is non-empty and a login token
        // exists; for example, a non-empty navigateType with a null token hides it.
        if (navigateType.isNotEmpty()) {
            if (authToken.isNullOrEmpty()) {
                btnViewMyBookings.gone()
            }
        } else {
            btnViewMyBookings.gone()
        }
        // With no navigateType the screen shows a back arrow and no "book another" button.
        // Otherwise it shows the home icon and, for a round trip with a stored return date, the
        // two-leg layout without the header card or tax invoice.
        if (navigateType.isEmpty()) {
            img_back.visible()
            img_home.gone()
            btnBookAnotherTicket.gone()
        } else {
            img_back.gone()
            img_home.visible()
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                layout_round_trip.visible()
                layoutOnwardJourneyTitle.visible()
                toolbar_round.visible()
                card_view_header.gone()
                tvTaxInvoice.gone()

            } else {
                layout_round_trip.gone()
                layoutOnwardJourneyTitle.gone()
                toolbar_round.gone()
                card_view_header.visible()
            }
        }

        // Clearing both flags makes the reply to the initial fetch below only render the ticket
        // and open no other screen.
        navigateToUpdateBooking = false
        navigateToCancelBooking = false

        if (isNetworkAvailable())
            // The first fetch sends only the PNR, with empty phone and date.
            ticketDetailsApi(pnrNumber, "", "")
        else
            noNetworkToast()

        // Filled from intent values here; updateUi, updateUiOnwards and updateUiReturn write the
        // same header views from the ticket reply.
        tvOriginDest.text = sourceDest
        tvDate.text = journeyDate
        // Only non-null transaction fields replace the current values, so latitude and longitude
        // keep "0.0" when the transaction has none.
        transaction.time?.let { tvTimeBoarding.text = it }
        transaction.originName?.let { tvOrigin.text = it }
        transaction.landmark?.let { landmark = it }
        transaction.destinationName?.let { tvDestination.text = it }
        transaction.boardingPoint?.let { boardingPoint = it }
        transaction.latitude?.let { latitude = it }
        transaction.longitude?.let { longitude = it }
        clickListener()
    }

    private fun getPrefData() {
        // A missing preference leaves returnDate empty and authToken null.
        ModelPreferencesManager.getString("pref return date")?.let { returnDate = it }
        ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken?.let {
            authToken = it
        }
    }

    /**
     * Every view registered here is handled by the onClick(View?) switch below.
     */
    private fun clickListener() {
        tvShareDetails.setOnClickListener(this)
        tvShareDetailsReturn.setOnClickListener(this)
        tvLocateOrigin.setOnClickListener(this)
        img_back.setOnClickListener(this)
        tvTrackBus.setOnClickListener(this)
        tvRateService.setOnClickListener(this)
        tvLocateDesination.setOnClickListener(this)
        img_home.setOnClickListener(this)
        img_home_toolbar.setOnClickListener(this)
        btnGoBack2.setOnClickListener(this)
        btnCancelBooking.setOnClickListener(this)
        btnUpdateBooking.setOnClickListener(this)
        btnBookAnotherTicket.setOnClickListener(this)
        btnViewMyBookings.setOnClickListener(this)
        tvTaxInvoice.setOnClickListener(this)
    }

    /**
     * A new vertical LinearLayoutManager and adapter are built on every call; the layoutManager
     * and adapter fields are shared with the return variant and hold whichever was built last.
     */
    private fun setPassengersAdapter(
        passengerDetails: List<PassengerDetail>,
        ticketNumber: String
    ) {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPassengers.layoutManager = layoutManager
        passengersBookingAdapter =
            PassengersBookingAdapter(this, this, passengerDetails, ticketNumber)
        rvPassengers.adapter = passengersBookingAdapter
    }

    /**
     * Same as setPassengersAdapter but fills the return-leg list.
     */
    private fun setPassengersAdapterReturn(
        passengerDetails: List<PassengerDetail>,
        ticketNumber: String
    ) {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPassengersReturn.layoutManager = layoutManager
        passengersBookingAdapter =
            PassengersBookingAdapter(this, this, passengerDetails, ticketNumber)
        rvPassengersReturn.adapter = passengersBookingAdapter
    }

    /**
     * With an "UPDATE" extra of "update", back goes through onBackPressed; any other "UPDATE"
     * value does nothing here. Without the extra, onBackPressed runs only when navigateType is
     * empty. The method returns false in every case.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (intent.hasExtra("UPDATE")) {
                if (intent.getStringExtra("UPDATE") == "update") onBackPressed()
            } else {
                if (navigateType.isNotEmpty()) return false
                onBackPressed()
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Same "UPDATE" rule as the back key, but without the navigateType check.
            R.id.img_back -> {
                if (intent.hasExtra("UPDATE")) {
                    if (intent.getStringExtra("UPDATE") == "update") onBackPressed()
                } else
                    onBackPressed()
            }
            R.id.tvShareDetails -> {
                shareVehicleDetails()
            }

            R.id.tvShareDetailsReturn -> {
                shareVehicleDetails()
            }

            // Empty strings and the "0.0" defaults both count as missing coordinates.
            R.id.tvLocateOrigin -> {
                if (latitude.isNotEmpty() && longitude.isNotEmpty() && latitude != "0.0" && longitude != "0.0") {
                    // Assigning intent replaces the activity's intent, so later reads such as the
                    // "UPDATE" checks in the render methods see this map intent instead of the
                    // launching one.
                    intent = Intent(this, LocateMapActivity::class.java)
                    intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.BoardingPoint))
                    intent.putExtra(getString(R.string.LANDMARK), landmark)
                    intent.putExtra(getString(R.string.BoardingPoint), boardingPoint)
                    intent.putExtra(getString(R.string.LATITUDE), latitude)
                    intent.putExtra(getString(R.string.LONGITUDE), longitude)
                    startActivity(intent)
                } else
                    this.toast("No latitude longitude found")
            }

            R.id.tvTrackBus -> {
                trackBusDialog()
            }

            R.id.tvRateService -> {
                val intent = Intent(this, RateServiceActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }

            // Only emptiness is checked. The values come from the most recent ticket render, and
            // the dropping point is sent under the BoardingPoint key with DroppingPoint as the
            // mode.
            R.id.tvLocateDesination -> {
                if (latitudeDest.isNotEmpty() && longitudeDest.isNotEmpty()) {
                    intent = Intent(this, LocateMapActivity::class.java)
                    intent.putExtra(getString(R.string.BOARDING_OR_DROPPING), getString(R.string.DroppingPoint))
                    intent.putExtra(getString(R.string.LANDMARK), landmarkDest)
                    intent.putExtra(getString(R.string.BoardingPoint), droppingPoint)
                    intent.putExtra(getString(R.string.LATITUDE), latitudeDest)
                    intent.putExtra(getString(R.string.LONGITUDE), longitudeDest)
                    startActivity(intent)
                } else
                    this.toast("No latitude longitude found")
            }

            R.id.img_home -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.img_home_toolbar -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
            // The transaction and ticketObj travel as JSON strings, unlike the Serializable
            // TRANSACTION extra this activity reads.
            R.id.btnGoBack2 -> {
                Log.d(TAG, "ticketDetailsModel " + ticketObj.seatNumbers)
                Log.d(TAG, "ticketDetails " + Gson().toJson(ticketObj))
                intent = Intent(this, PhoneBookingActivity::class.java)
                intent.putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                intent.putExtra("DATA", Gson().toJson(ticketObj))
                startActivity(intent)
                finish()
            }
            // This only sets the flag and fetches the ticket again; success opens the cancel
            // screen once the reply arrives.
            R.id.btnCancelBooking -> {
                navigateToUpdateBooking = false
                navigateToCancelBooking = true
                callTicketDetailsApi()
            }
            // Same as cancel but opens UpdateTicketDataActivity from success.
            R.id.btnUpdateBooking -> {
                navigateToUpdateBooking = true
                navigateToCancelBooking = false
                callTicketDetailsApi()
            }
            R.id.btnBookAnotherTicket -> {
                intent = Intent(this, HomeActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so HomeActivity
                // becomes its only activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            R.id.btnViewMyBookings -> {
                intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // HomeActivity receives this flag to open the bookings view.
                intent.putExtra("isViewMyBookings", true)
                startActivity(intent)
                finish()
            }
            R.id.tvTaxInvoice -> {
                callTaxInvoiceApi()
            }
        }
    }

    /**
     * Re-fetches the ticket with the travel date converted from the format detected in the date
     * itself to the stored server format. The first passenger's email, or the mobile when it has
     * none, is sent in the phone-number parameter. Nothing is sent when there is no travel date
     * or no passengers.
     */
    private fun callTicketDetailsApi() {
        // Reads ticketObj, which holds a ticket only after a single-trip reply; the date is parsed
        // with the pattern detected from the string and written in the stored server pattern.
        ticketObj.travelDate?.let {
            if (!ticketObj.travelDate.isNullOrEmpty()) {
                val outputDateFormat = SimpleDateFormat(ModelPreferencesManager
                    .getServerDateFormat())
                val inputDateFormat =
                    SimpleDateFormat(ticketObj.travelDate?.getServerDateFormat())
                val convertedDate = outputDateFormat.format(inputDateFormat.parse(it))
                val passengerDetailList = ticketObj.passengerDetails
                if (passengerDetailList!!.isNotEmpty()) {
                    val phoneNumber = passengerDetailList[0].run { email ?: mobile }.orEmpty()
                    if (this.isNetworkAvailable())
                        ticketDetailsApi(pnrNumber, phoneNumber, convertedDate)
                    else
                        this.noNetworkToast()
                }
            }
        }
    }

    private fun shareVehicleDetails() {
        // Only the ticket number is shared, as plain text, and the chooser title is the empty
        // string resource.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Ticket Number : $pnrNumber")
        startActivity(Intent.createChooser(shareIntent, getString(R.string.empty)))
    }

    /**
     * The parameters shadow the pnrNumber and journeyDate fields, and phoneNumber may carry an
     * email address from callTicketDetailsApi.
     */
    private fun ticketDetailsApi(
        pnrNumber: String,
        phoneNumber: String,
        journeyDate: String
    ) {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<TicketDetailsModel> =
            apiService.ticketDetails(pnrNumber, phoneNumber, journeyDate)

        // The request's toString is the key handed to ApiRepo. success recognises the reply by the
        // "ticket_details" substring, so the initial fetch and the button refetches share one
        // handler.
        val ticketCallToString = call.request().toString()
        ticketDetailUrl = ticketCallToString
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            ticketDetailUrl,
            this,
            progress_bar,
            this
        )
    }

    override fun success(url: String, response: Any) {
        // A reply may match more than one of the checks below; each is tested independently.
        if(url.contains("ticket_details")) {
            val ticketDetailsModelResponse = response as TicketDetailsModel
            // Overwrites the field that callTaxInvoiceApi later converts; a null travel date
            // becomes the text "null".
            journeyDate = ticketDetailsModelResponse.travelDate.toString()
            // runCatching absorbs a non-numeric tax amount. For example, "12.50" becomes 12.5 and
            // switches the heading to the inclusive-of-taxes text, "0" keeps the default heading,
            // and "" throws and is logged.
            kotlin.runCatching {
                val serviceTax = ticketDetailsModelResponse.serviceTaxAmount?.trim()?.toDouble()
                if (serviceTax != null && serviceTax > 0) {
                    tvFareHeading.text = getString(R.string.fareInclOfTaxes)
                }
            }.onFailure {
                Log.d(TAG, "Error in ServiceTaxAmount : ${it.message}")
            }

            // In the round-trip branch each leg is checked on its own: a non-null code means that
            // leg failed and its message is toasted, otherwise it is rendered. One leg can
            // therefore render while the other only toasts. Onward is rendered first, so the
            // return leg's header and drop-off values win.
            if (AppData.isRoundTrip && returnDate.isNotEmpty() && navigateType.isNotEmpty()) {
                if (ticketDetailsModelResponse.onwardJourney?.code != null) {
                    ticketDetailsModelResponse.onwardJourney?.message?.let { this.toast(it) }
                } else {
                    updateUiOnwards(ticketDetailsModelResponse.onwardJourney!!)
                }
                if (ticketDetailsModelResponse.returnJourney?.code != null) {
                    ticketDetailsModelResponse.returnJourney?.message?.let { this.toast(it) }
                } else {
                    updateUiReturn(ticketDetailsModelResponse.returnJourney!!)
                }
                layout_contactDetails.visibility = View.GONE
            } else {
                // A non-empty ticket number marks a valid single-trip reply; anything else goes to
                // the error layout below.
                if (ticketDetailsModelResponse.ticketNumber?.isNotEmpty() == true) {
                    updateUi(ticketDetailsModelResponse)
                    ticketObj = ticketDetailsModelResponse
                    // The contact views show the first passenger; callTaxInvoiceApi later reads
                    // its mobile and email back from these views.
                    if (ticketObj.passengerDetails != null && ticketObj.passengerDetails!!.isNotEmpty()) {
                        tvMobile.text =
                            ticketObj.passengerDetails?.get(0)?.mobile
                        tvEmail.text = ticketObj.passengerDetails?.get(0)?.email
                        tvName.text = ticketObj.passengerDetails?.get(0)?.name
                    }
                    // The fare shows AppData.currencyType, one space, then totalFare's string
                    // form, and switches to the single-trip fare panel.
                    if (ticketObj.totalFare != null && ticketObj.totalFare.toString()
                            .isNotEmpty()
                    ) {
                        layout_fare.visibility = View.VISIBLE
                        layout_fare_rv.visibility = View.GONE
                        layout_fare_onward.visibility = View.GONE
                        tvFare.text =
                            AppData.currencyType + " " + ticketObj.totalFare
                    }

                    // Navigation happens only when a button refetch set a flag; the update screen
                    // gets the full reply as JSON plus the first passenger's mobile, or the empty
                    // string resource.
                    if (navigateToUpdateBooking) {
                        val phoneNum: String = if (ticketDetailsModelResponse.passengerDetails?.get(0)?.mobile != null)
                            ticketDetailsModelResponse.passengerDetails?.get(0)!!.mobile.toString()
                        else getString(R.string.empty)
                        val intent = Intent(this, UpdateTicketDataActivity::class.java)
                        intent.putExtra("DATA", Gson().toJson(ticketDetailsModelResponse))
                        intent.putExtra("PHNUMBER", phoneNum)
                        intent.putExtra("CITYID", ticketDetailsModelResponse.originId.toString())
                        intent.putExtra("RESID", ticketDetailsModelResponse.reservationId.toString())
                        startActivity(intent)
                    } else if (navigateToCancelBooking) {
                        // The status comparison ignores case, so "CANCELLED" also counts as
                        // cancelled and shows a toast instead of opening the cancel screen.
                        if (ticketDetailsModelResponse.ticketStatus.equals(
                                "Cancelled", true
                            )
                        )
                            toast(getString(R.string.alreadyCancelled))
                        else {
                            val intent = Intent(this, CancelTicketDetailsActivity::class.java)
                            intent.putExtra("DATA", Gson().toJson(ticketDetailsModelResponse))
                            startActivity(intent)
                        }
                    }
                } else {
                    // On failure the details layout is replaced by the server message, and the
                    // track and rate actions are hidden.
                    layout_bookingDetails.visibility = View.GONE
                    layout_bookingDetailsError.visibility = View.VISIBLE
                    layout_bookingDetailsError.text = ticketDetailsModelResponse.message!!
                    tvRateService.visibility = View.GONE
                    tvTrackBus.visibility = View.GONE
                    toast(ticketDetailsModelResponse.message!!)
                }
            }
        }

        // Exact equality with the stored request string identifies the feedback reply. Rating is
        // shown only for previous bookings when the list has at least one item, which overrides
        // init's choice.
        if (rateUrl == url) {
            try {
                val jsonArray = response as JsonArray
                Log.d(TAG, "jsonArray " + jsonArray.size())
                if (jsonArray.size() > 0 && bookingType.isNotEmpty() && bookingType == PreviousFragment.TAG) {
                    tvRateService.visible()
                } else tvRateService.gone()
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        }
        // status 200 starts the PDF download; a separate code field equal to 500 shows the server
        // message; anything else shows the generic server error.
        if (taxInvoiceUrl == url) {
            try {
                val taxInvoiceResponse = response as TaxInvoiceResponse
                if (taxInvoiceResponse.status != null && taxInvoiceResponse.status == 200) {
                    beginDownload(taxInvoiceResponse.pdfUrl.toString())
                } else if (taxInvoiceResponse.code != null && taxInvoiceResponse.code == 500) {
                    this.toast(taxInvoiceResponse.message.toString())
                } else {
                    this.toast(getString(R.string.server_error))
                }

            } catch (e: Exception) {
                Log.d(TAG, "Error occurred in taxInvoiceApi :" + e.message)
            }
        }
    }

    /**
     * Besides the return-leg views, this writes the shared header tvOriginDest and tvDate.
     */
    private fun updateUiReturn(ticketDetailsModela: Return) {
        tvOriginDest.text =
            ticketDetailsModela.origin + " - " + ticketDetailsModela.destination
        tvOriginReturn.text = ticketDetailsModela.origin
        tvDestinationReturn.text = ticketDetailsModela.destination
        // Shows "-" when the boarding details or their departure time are missing.
        tvTimeBoardingReturn.text =
            ticketDetailsModela.boardingDetails?.depTime?: "-"

        // The drop-off arrival time is preferred; the leg's own arrTime is used when it is null or
        // empty.
        if (!ticketDetailsModela.dropOffDetails?.arrTime.isNullOrEmpty())
            tvTimeDroppingReturn.text = ticketDetailsModela.dropOffDetails?.arrTime
        else
            tvTimeDroppingReturn.text = ticketDetailsModela.arrTime
        tvOriginLandmarkReturn.text = ticketDetailsModela.boardingDetails?.address
        tvDestLandmarkReturn.text = ticketDetailsModela.dropOffDetails?.address
        tvBusTypeReturn.text = ticketDetailsModela.busType


        // getServerDateFormat detects the pattern from the date string itself; that pattern then
        // formats the date once with inputFormatToEDMY for the leg and once with
        // inputFormatToEDMMMY for the header.
        var serverDateFormat: String? = ticketDetailsModela.travelDate?.let {
            it.getServerDateFormat()
        }

        val ticketReturnDate =
            ticketDetailsModela.travelDate?.let { inputFormatToEDMY(it, serverDateFormat!!) }
        tvReturnDate.text = "Date: " + (ticketReturnDate ?: getString(R.string.empty))
        tvBusNoReturn.text = ticketDetailsModela.serviceNumber

        serverDateFormat = ticketDetailsModela.travelDate?.let {
            it.getServerDateFormat()
        }
        val returnJourneyDate = ticketDetailsModela.travelDate?.let { inputFormatToEDMMMY(it, serverDateFormat!!) }
        tvDate.text = returnJourneyDate ?: getString(R.string.empty)

        if (ticketDetailsModela.passengerDetails != null && ticketDetailsModela.passengerDetails!!.isNotEmpty()) {
            setPassengersAdapterReturn(
                ticketDetailsModela.passengerDetails!!,
                ticketDetailsModela.ticketNumber!!
            )
        }

        // Drop-off coordinates replace the values the locate-destination click uses, and only when
        // both latitude and longitude are non-empty.
        if (ticketDetailsModela.dropOffDetails != null) {
            if (ticketDetailsModela.dropOffDetails?.latitude != null
                && ticketDetailsModela.dropOffDetails?.latitude!!.isNotEmpty() &&
                ticketDetailsModela.dropOffDetails?.longitude != null
                && ticketDetailsModela.dropOffDetails?.longitude!!.isNotEmpty()
            ) {
                latitudeDest = ticketDetailsModela.dropOffDetails?.latitude.toString()
                longitudeDest = ticketDetailsModela.dropOffDetails?.longitude.toString()
                landmarkDest = ticketDetailsModela.dropOffDetails?.landmark!!
                droppingPoint = ticketDetailsModela.dropOffDetails?.address!!
            }
        }

        // Shown on every render when launched with "UPDATE" set to "update", so a round trip that
        // renders both legs shows it twice.
        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE") == "update") showDialog()
        }

        // Switches to the round-trip fare panel, which shows totalFare without the currency
        // prefix.
        layout_fare_rv.visibility = View.VISIBLE
        layout_fare.visibility = View.GONE
        tvFare_rv.text = ticketDetailsModela.totalFare.toString()
    }

    private fun updateUiOnwards(ticketDetailsModela: Onward) {
        tvOriginDest.text =
            ticketDetailsModela.origin + " - " + ticketDetailsModela.destination
        // Unlike the return leg, missing onward texts fall back to the empty string resource.
        tvOrigin.text = ticketDetailsModela.origin ?: getString(R.string.empty)
        tvDestination.text = ticketDetailsModela.destination ?: getString(R.string.empty)
        tvTimeBoarding.text = ticketDetailsModela.boardingDetails?.depTime?: "-"

        if (!ticketDetailsModela.dropOffDetails?.arrTime.isNullOrEmpty())
            tvTimeDropping.text = ticketDetailsModela.dropOffDetails?.arrTime
        else
            tvTimeDropping.text = ticketDetailsModela.arrTime

        tvOriginLandmark.text = ticketDetailsModela.boardingDetails?.address ?: getString(R.string.empty)
        tvDestLandmark.text = ticketDetailsModela.dropOffDetails?.address ?: getString(R.string.empty)
        tvBusType.text = ticketDetailsModela.busType ?: getString(R.string.empty)

        var serverDateFormat: String? = ticketDetailsModela.travelDate?.let {
            it.getServerDateFormat()
        }

        val ticketOnwardsDate = ticketDetailsModela.travelDate?.let {
            inputFormatToEDMY(
                it,
                serverDateFormat!!
            )
        }
        tvOnwardsDate.text = "Date: " + (ticketOnwardsDate ?: getString(R.string.empty))
        tvBusNo.text = ticketDetailsModela.serviceNumber
        // With no navigateType, the header date comes from the intent's ticketDetailsModel;
        // otherwise it comes from the onward leg.
        if (navigateType.isEmpty()) {
            serverDateFormat =
                ticketDetailsModel.travelDate?.let { it.getServerDateFormat() }
            val tvJourneyDate =
                ticketDetailsModel.travelDate?.let { inputFormatToEDMMMY(
                    it,
                    serverDateFormat!!
                ) }
            tvDate.text = tvJourneyDate ?: getString(R.string.empty)
        } else {
            serverDateFormat = ticketDetailsModela.travelDate?.let { it.getServerDateFormat() }
            val tvJourneyDate = ticketDetailsModela.travelDate?.let { inputFormatToEDMMMY(
                it,
                serverDateFormat!!
            ) }
            tvDate.text = tvJourneyDate ?: getString(R.string.empty)
        }

        // The adapter is built only when passengers exist, so an empty list keeps the previous
        // adapter.
        if (ticketDetailsModela.passengerDetails != null && ticketDetailsModela.passengerDetails!!.isNotEmpty()) {
            setPassengersAdapter(
                ticketDetailsModela.passengerDetails!!,
                ticketDetailsModela.ticketNumber!!
            )
        }

        if (ticketDetailsModela.dropOffDetails != null) {
            if (ticketDetailsModela.dropOffDetails?.latitude != null
                && ticketDetailsModela.dropOffDetails?.latitude!!.isNotEmpty() &&
                ticketDetailsModela.dropOffDetails?.longitude != null
                && ticketDetailsModela.dropOffDetails?.longitude!!.isNotEmpty()
            ) {
                latitudeDest = ticketDetailsModela.dropOffDetails?.latitude.toString()
                longitudeDest = ticketDetailsModela.dropOffDetails?.longitude.toString()
                landmarkDest = ticketDetailsModela.dropOffDetails?.landmark!!
                droppingPoint = ticketDetailsModela.dropOffDetails?.address!!
            }
        }

        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE") == "update") showDialog()
        }

        // Shows the onward fare panel and hides the single-trip one.
        layout_fare_onward.visibility = View.VISIBLE
        layout_fare.visibility = View.GONE
        tvFare_onward.text = ticketDetailsModela.totalFare.toString()
    }

    /**
     * Renders a single-trip reply into the shared views; tvTimeDropping prefers the drop-off
     * arrival time, as the leg renderers do.
     */
    private fun updateUi(ticketDetailsModel: TicketDetailsModel) {
        tvOriginDest.text =
            ticketDetailsModel.origin + " - " + ticketDetailsModel.destination
        tvOrigin.text = ticketDetailsModel.origin
        tvDestination.text = ticketDetailsModel.destination
        tvTimeBoarding.text = ticketDetailsModel.boardingDetails?.depTime?: "-"

        if (!ticketDetailsModel.dropOffDetails?.arrTime.isNullOrEmpty())
            tvTimeDropping.text = ticketDetailsModel.dropOffDetails?.arrTime
        else
            tvTimeDropping.text = ticketDetailsModel.arrTime
        tvOriginLandmark.text = ticketDetailsModel.boardingDetails?.address
        tvDestLandmark.text = ticketDetailsModel.dropOffDetails?.address
        tvBusType.text = ticketDetailsModel.busType
        tvBusNo.text = ticketDetailsModel.serviceNumber

        val serverDateFormat: String? = ticketDetailsModel.travelDate?.let {
            it.getServerDateFormat()
        }
        val ticketJourneyDate = ticketDetailsModel.travelDate?.let {
            inputFormatToEDMMMY(
                it,
                serverDateFormat!!
            )
        }
        tvDate.text = ticketJourneyDate ?: getString(R.string.empty)

        if (ticketDetailsModel.passengerDetails != null && ticketDetailsModel.passengerDetails!!.isNotEmpty()) {
            setPassengersAdapter(
                ticketDetailsModel.passengerDetails!!,
                ticketDetailsModel.ticketNumber!!
            )
        }

        if (ticketDetailsModel.dropOffDetails != null) {
            if (ticketDetailsModel.dropOffDetails?.latitude != null
                && ticketDetailsModel.dropOffDetails?.latitude!!.isNotEmpty() &&
                ticketDetailsModel.dropOffDetails?.longitude != null
                && ticketDetailsModel.dropOffDetails?.longitude!!.isNotEmpty()
            ) {
                latitudeDest = ticketDetailsModel.dropOffDetails?.latitude.toString()
                longitudeDest = ticketDetailsModel.dropOffDetails?.longitude.toString()
                landmarkDest = ticketDetailsModel.dropOffDetails?.landmark!!
                droppingPoint = ticketDetailsModel.dropOffDetails?.address!!
            }
        }

        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE") == "update") showDialog()
        }
        // A phone booking that is not cancelled shows the go-back button and booking layout and
        // hides the tax invoice. Otherwise both are hidden and the tax invoice visibility is left
        // as it was.
        if (ticketDetailsModel.isEPhoneBooking == true && !ticketDetailsModel.ticketStatus.equals(
                "Cancelled",
                true
            )
        ) {
            btnGoBack2.visible()
            tvTaxInvoice.gone()
            layout_booking.visible()
        } else {
            btnGoBack2.gone()
            layout_booking.gone()
        }
    }

    /**
     * A cancelable confirmation whose OK button only dismisses it.
     */
    private fun showDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("SUCCESS")
        dialog.setTitle("SUCCESS")
        dialog.setMessage("Updated successfully")
        dialog.setCancelable(true)
        dialog.setPositiveButton("OK") { _, _ -> }
        dialog.show()
    }

    /**
     * Errors are only logged, so the screen keeps what it already shows.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
    }

    /**
     * Failures are only logged, whichever request they belong to.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
    }

    /**
     * Records the track-bus event first, then builds a dialog whose two buttons each cancel it
     * before opening an external link.
     */
    private fun trackBusDialog() {
        updateFirebase("trackbusbutton", "trackBusButton", this)
        val builder = AlertDialog.Builder(this)
        val dialog = builder.create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_track_bus, null)
        dialog.setCancelable(true)
        // The two colour arguments are in the opposite order to the button calls in setColorTheme,
        // so this button's colours come out reversed.
        changeColorCode(
            colorCodes.textTitleColor,
            dialogView.findViewById<Button>(R.id.btn_download),
            11,
            colorCodes.iconsAndButtonsColor
        )
        dialogView.findViewById<Button>(R.id.btn_open_browser).setOnClickListener {
            dialog.cancel()
            openUrl("http://www.tracking.example/")
        }
        dialogView.findViewById<Button>(R.id.btn_download).setOnClickListener {
            dialog.cancel()
            openUrl("https://play.google.com/store/apps/details?id=com.example.tracking&hl=en")
        }
        dialog.setView(dialogView)
        dialog.show()
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW hands the URL to whatever app the system picks for it.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Only for the subdomain equal to this literal, back starts HomeActivity and finishes;
        // every other subdomain uses the default behaviour.
        if (AppData.subDomainName == "idn-stg") {
            Log.d(TAG, "onBackPressed: is called")
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stores the request string in rateUrl before the call, so success can match the reply by
     * equality.
     */
    private fun feedbackQueriesApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<JsonArray> = apiService.feedbackQueries()

        val feedbackQueriesCallToString = call.request().toString()
        rateUrl = feedbackQueriesCallToString
        Log.d(TAG, "feedbackQueriesCall: rateUrl $rateUrl")
        ApiRepo.callRetrofit(call, this, rateUrl, this, progress_bar, this)
    }

    private fun callTaxInvoiceApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        // Identity comes from the contact views filled by success: the mobile is preferred and the
        // email is used when the mobile is empty. If both are empty, a toast is shown and nothing
        // is sent.
        var phoneNumber: String = tvMobile.text.toString()
        val emailAddress = tvEmail.text.toString()
        if (phoneNumber.isEmpty()) {
            if (emailAddress.isNotEmpty()) phoneNumber = emailAddress else {
                this.toast("Mobile Number or Email Not Found")
                return
            }
        }
        Log.d(TAG, "Journey Date DD/MM/YYYY $journeyDate ")
        // The server travel date has its slashes replaced by dashes before getDateYMD converts it
        // for the request.
        val dateYMD = journeyDate.replace("/", "-").getDateYMD()
        Log.d(TAG, "Journey Date YYYY-MM-DD  $dateYMD ")
        val call = apiService.taxInvoiceApi(authToken.toString(), pnrNumber, dateYMD, phoneNumber)

        val taxInvoiceCallToString = call.request().toString()
        taxInvoiceUrl = taxInvoiceCallToString
        Log.d(TAG, "taxInvoiceCall: taxInvoiceURL $taxInvoiceUrl")
        // taxInvoiceUrl is set first so success can match this reply by equality.
        ApiRepo.callRetrofit(call, this, taxInvoiceUrl, this, progress_bar, this)
    }

    private fun beginDownload(downloadedUrl: String) {
        // Without storage permission it only asks for it with request code 1007, and the user must
        // tap again after granting for the download to start.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            onRequestPermissionsResult(
                1007,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                this
            )
        } else {
            // The file name is the text after the last '/'; with no slash, lastIndexOf gives -1
            // and the whole URL is used. For example, a URL ending in "invoice.pdf" is saved as
            // "Invoice.pdf".
            val destinationFilePath =
                downloadedUrl.substring(downloadedUrl.lastIndexOf('/') + 1)
            // File name is the last path segment with its first letter capitalised
            val fileName =
                destinationFilePath.substring(0, 1).uppercase(Locale.getDefault()) + destinationFilePath.substring(
                    1
                )
            // DownloadManager saves the file to the public Downloads folder under that name,
            // notifies on completion, and may use metered or roaming networks.
            val request = DownloadManager.Request(Uri.parse(downloadedUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileName)
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
            val downloadManager = this
                .getSystemService(DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
        }
    }

    fun checkPermission(permission: String, activity: Activity): Boolean {
        // Any result other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_DENIED
    }

    fun onRequestPermissionsResult(requestCode: Int, permission: String, context: Activity) {
        // Issues the permission request for the single permission with the given code; the result
        // is delivered by the framework later.
        ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
    }

    /**
     * Asks Play Core for a ReviewInfo and launches the review flow only if that request succeeds;
     * a failed request and the flow's outcome are both ignored.
     */
    private fun showGooglePlayInAppReviewSheet() {
        val reviewManager: ReviewManager = ReviewManagerFactory.create(this@BookingDetailsActivity)
        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo: ReviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this@BookingDetailsActivity, reviewInfo)
                flow.addOnCompleteListener {
                }
                flow.addOnFailureListener {
                }
            }
        }
    }

    /**
     * OnItemClickListener callback; it does nothing.
     */
    override fun onClick(
        view: View,
        position: Int
    ) {
    }
}
