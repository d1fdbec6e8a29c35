/*
 * Shows the seat map for one bus service, lets the user pick seats, and hands the selection on to
 * the next booking screen. onResume clears any earlier selection and fetches service details from
 * one of three endpoints, unless the user is returning from BoardingDroppingActivity. The success
 * callback stores the ServiceDetails, builds the colour legend and fare-filter data, and calls
 * serviceDetailsResponse, which sorts the seats into lower and upper decks and has
 * coachlistMakeNew draw each deck into a GridLayout. Every seat view carries a SeatStatusData tag
 * and an id that is its 1-based index into seatInfoL or seatInfoU, and onClick and seatSelection
 * rely on both to toggle entries in selectedSeatDetails and refresh the fare summary. Choosing a
 * fare filter zeroes the availability counters and rebuilds both grids from the stored
 * serviceDetails without another network call.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.extentions.*
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.layout_coach_details.*

import java.util.Locale

/**
 * One class handles several kinds of event: the View.OnClickListener callback serves the header
 * buttons, the deck tabs and every seat cell, ApiListener receives the service-details responses,
 * and the OnItemClickListener callback receives taps from the fare-filter adapter.
 */
class CoachActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private val TAG = CoachActivity::class.java.simpleName

    private lateinit var serviceDetailsUrl: String
    /**
     * Seat status codes stored in each seat view's SeatStatusData tag. STATUS_AVAILABLE is
     * reassigned per deck in coachlistMakeNew to LOWER_STATUS_AVAILABLE (1) or
     * UPPER_STATUS_AVAILABLE (3), so the tag of an available seat also records which deck list its
     * view id indexes. onClick and seatSelection branch on these numbers, so they must stay
     * distinct.
     */
    var STATUS_AVAILABLE = 0
    var LOWER_STATUS_AVAILABLE = 1
    var UPPER_STATUS_AVAILABLE = 3
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    private var resId: String = ""

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var layoutManagerGrid: GridLayoutManager
    private var is_hide_driver_seat: Boolean = false
    private var deviceId: String = ""
    private var authToken: String = ""
    private var isRound: Boolean = false
    private var gotoBPDP: Boolean = false
    private var source: String = ""
    private var destination: String = ""
    private var sourceId: String = ""
    private var destinationId: String = ""
    private var busType: String = ""
    private var busName: String = ""
    private var departureTime: String = ""
    /**
     * Filled from the response in success and forwarded to BoardingDroppingActivity as the
     * DURATION extra; stays null until the first successful load.
     */
    private var journeyDuration: String? = null
    var totalFare = 0.0
    /**
     * Sent unchanged as the round-trip argument of all three service-details calls; round-trip
     * behaviour in this screen is driven by isRound, returnDate and AppData.isRoundTrip instead.
     */
    private var isRoundTrip: String = "false"
    /**
     * Available-seat counts per deck, shown on the LOWER and UPPER tabs. They must be zeroed
     * before each call to serviceDetailsResponse because that method only increments them, so a
     * rebuild without a reset would add to the old totals.
     */
    private var lowerAvailableSeat: Int = 0
    private var upperAvailableSeat: Int = 0
    private var selectedTabColor: String = ""
    /**
     * Set to true in serviceDetailsResponse as soon as any seat is classed as upper deck; it is
     * not set back to false within a rebuild.
     */
    private var upperAvalibility: Boolean? = false
    /**
     * seatInfoDetails points at seatInfoL or seatInfoU, chosen from a seat's tag. Each list is
     * replaced on every grid build and holds only non-gangway seats, in the order of their view
     * ids.
     */
    var seatInfoDetails: ArrayList<SeatDetail> = ArrayList()
    var seatInfoL: ArrayList<SeatDetail> = ArrayList()
    var seatInfoU: ArrayList<SeatDetail> = ArrayList()
    var selectedIds: String = ""
    /**
     * The user's current picks. The list outlives grid rebuilds, so coachlistMakeNew can redraw
     * these seats as selected by matching seat numbers. onResume clears it unless the user is
     * coming back from the boarding/dropping screen.
     */
    var selectedSeatDetails: ArrayList<SeatDetail> = ArrayList()
    var selectedSeatNumbers: ArrayList<String> = ArrayList()
    var selectedSeatColor: String = ""
    private var isGSTAvailale: Boolean = false

    private var returnDate: String = ""
    private var taxStatus: String = ""
    private var boardingAt: String = ""
    private var dropOff: String = ""
    private var journeyDate: String? = null
    /**
     * Index in filterPriceList of the highlighted fare chip; 0 is the "ALL" entry.
     */
    var seletedFareTab = 0
    /**
     * Becomes true once onResume has cleared a selection or the boarding/dropping point picker has
     * been opened. success checks it together with tabsList so the bottom sheet is not set up a
     * second time on a reload.
     */
    private var reset = false
    private var selectedFilterPrice = ""
    private var is_show_description = false
    private var description = ""
    private var boardingPt = ""
    private var droppingPt = ""
    private var isGstApplicable = false
    private var colorLegendsList: MutableList<ColorLegends> = ArrayList()
    private lateinit var colorLegendsAdapter: ColorLegendsAdapter
    private lateinit var filterPriceAdapter: FilterPriceAdapter
    /**
     * Built in success with "ALL" as entry 0, followed by each distinct fare; both the chip row
     * and the price matching in seatNumberAddRemove index into it.
     */
    var filterPriceList: MutableList<FilterPriceModel> = ArrayList()
    /**
     * Text colour for the highlighted tab. It defaults to white and is replaced by the theme title
     * colour when that colour parses.
     */
    var buttonTextColor = 0
    private var isSocialDistancingGuaranteed: Boolean = false
    /**
     * The last successful response. Filter changes rebuild the grids from this object, and an
     * empty default is held until the first load.
     */
    var serviceDetails: ServiceDetails = ServiceDetails()
    /**
     * Filled by showBottomDialog and also handed to ActionBottomDialogFragment. success uses its
     * emptiness to set up the pager only on the first load.
     */
    private var tabsList: MutableList<Tabs> = mutableListOf()

    /**
     * Recolours the header, fare label, Done button and lower tab from the stored app colour
     * response; nothing is changed when no response is stored. Any exception, such as
     * Color.parseColor rejecting a malformed value, is only logged, so the views after the failing
     * line keep their default look.
     */
    fun setColorTheme() {
        buttonTextColor = resources.getColor(R.color.colorWhite)
        try {
            val appColorResponse = ModelPreferencesManager.getAppColorResponse()
            if (appColorResponse != null) {
                // Kept so that later tab switches and the single-deck auto-selection in
                // serviceDetailsResponse apply the same colour.
                selectedTabColor = appColorResponse.iconsAndButtonsColor
                lowertab.setBackgroundResource(0)
                changeColorCode(appColorResponse.iconsAndButtonsColor, tvTotalFare, 0, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.iconsAndButtonsColor, btnDone, 4, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.iconsAndButtonsColor, lowertab, 1, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.navBgColor, card_view_header, 6, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor,
                    tvSourceDest,
                    0,
                    appColorResponse.textFieldPlaceholderColor
                )
                changeColorCode(appColorResponse.textFieldPlaceholderColor,
                    tvBusType,
                    0,
                    appColorResponse.textFieldPlaceholderColor
                )
                changeColorCode(appColorResponse.textFieldPlaceholderColor,
                    tvDateTime,
                    0,
                    appColorResponse.textFieldPlaceholderColor
                )
                img_back.setColorFilter(Color.parseColor(appColorResponse.textFieldPlaceholderColor),
                    PorterDuff.Mode.SRC_IN
                )
                // Assigned last, so if an earlier parse throws, buttonTextColor stays white.
                buttonTextColor = Color.parseColor(appColorResponse.textTitleColor)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * setContentView must come before init and setColorTheme because both reach layout views
     * through the synthetic accessors. The data itself is not loaded here; onResume, which runs
     * next, starts the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        // Called with false here; elsewhere false goes with btnSeats hidden and true with it
        // shown, so the starting layout matches having no seat selected.
        resetBottomMargin(false, mainParentLayout)
        setColorTheme()
    }

    /**
     * Coming back from BoardingDroppingActivity (gotoBPDP set in navigateBoardingDroppingActivity)
     * keeps the current selection and skips the reload. Every other resume, including the first
     * one after onCreate, clears the selection and reloads the service details, so seat
     * availability is never older than the last visit.
     */
    override fun onResume() {
        super.onResume()
        // The flag only protects the very next resume, so it is cleared straight away.
        if (gotoBPDP == true) {
            gotoBPDP = false
        } else {
            try {
                // Clearing the selection and resetting the summary to zero brings the UI in line
                // with the fresh data that is about to load. reset = true then stops success from
                // building the bottom-sheet pager again.
                if (selectedSeatDetails.size > 0) {
                    selectedSeatDetails.clear()
                    tvSelectedSeats.text = getString(R.string.noSeatSelected)
                    tvTotalFare.text = AppData.currencyType + "  " + 0
                    bottom_sheet.visible()
                    resetBottomMargin(false, mainParentLayout)
                    btnSeats.gone()
                    reset = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Endpoint choice: BP/DP fares take priority over bima, and the plain call is the
            // fallback. The AppData flags must be non-null at this point, because !! throws
            // otherwise.
            if (AppData.isAllowBpDpFare!!) {
                if (isNetworkAvailable(this)) {
                    bpdpServiceDetailsApi()
                } else {
                    noNetworkToast(this)

                }
            } else if (AppData.isBimaEnabled!!) {
                if (isNetworkAvailable(this)) {
                    bimaServiceDetailsApi()
                } else {
                    noNetworkToast(this)
                }
            } else {
                if (isNetworkAvailable(this)) {
                    serviceDetailsApi()
                } else {
                    noNetworkToast(this)
                }
            }
            Log.d("val", "0")
        }
    }

    /**
     * Adds three fixed tabs and connects them to a ViewPager inside the bottom sheet. Any tab or
     * page selection expands the sheet, and the close icon collapses it. success calls this method
     * only while tabsList is empty; a second call would append three more tabs.
     */
    private fun showBottomDialog() {
        tabsList.add(Tabs().apply {
            title = getString(R.string.boardingAndDropping)
            icon = R.drawable.ic_source
        })
        tabsList.add(Tabs().apply {
            title = getString(R.string.busAmenities)
            icon = R.drawable.ic_amenities
        })
        tabsList.add(Tabs().apply {
            title = getString(R.string.busPolicies)
            icon = R.drawable.ic_policies
        })

        // BusPagerAdapter gets the same tabsList, so the pager pages and the tab headers stay in
        // step by index.
        val viewPagerAdapter =
            BusPagerAdapter(this@CoachActivity, tabsList, supportFragmentManager!!)
        val viewPagerBus = bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus)
        val tabsBus = bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus)
        viewPagerBus.adapter = viewPagerAdapter
        tabsBus.setupWithViewPager(viewPagerBus)
        // setupWithViewPager creates the default tab views, so each tab's custom view is cleared
        // and then replaced with the adapter's view for the same index.
        for (i in 0..tabsBus.tabCount - 1) {
            val tab = tabsBus.getTabAt(i)!!
            tab.customView = null
            tab.customView = viewPagerAdapter.getTabView(i)
        }
        // With isFitToContents off, the sheet supports a half-expanded state, placed at 0.5 of the
        // parent height.
        val behavior = BottomSheetBehavior.from(bottom_sheet)
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.5f
        bottom_sheet.findViewById<ImageView>(R.id.close_slider).setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Selecting or reselecting a tab, and likewise changing page below, moves the sheet to
        // fully expanded so the chosen content is visible.
        tabsBus.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })
        viewPagerBus.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The info message and close icon show only in the fully expanded state and hide when the
        // sheet collapses. Other states, such as half-expanded or dragging, leave them as they
        // were.
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.VISIBLE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.VISIBLE
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.GONE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.GONE
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
    }

    /**
     * Copies the trip parameters from the launching intent into fields; each field keeps its
     * default when its extra is absent. A string extra that exists but holds null becomes the text
     * "null" through toString(), while journeyDate keeps the null. After that it sets up the
     * header texts, the optional boarding/dropping row, the stored preferences and the click
     * listeners.
     */
    private fun init() {

        firebaseLogEvent(
            this@CoachActivity,
            "coach_layout",
            "coach_layout",
            "coach layout page"
        )

        val intent = intent
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION)).toString()
        }
        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE))) {
            busType = intent.getStringExtra(getString(R.string.BUS_TYPE)).toString()
        }
        if (intent.hasExtra(getString(R.string.BUS_NAME))) {
            busName = intent.getStringExtra(getString(R.string.BUS_NAME)).toString()
        }
        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME))) {
            departureTime = intent.getStringExtra(getString(R.string.DEPARTURE_TIME)).toString()
        }
        if (intent.hasExtra(getString(R.string.RESERVATION_ID))) {
            resId = intent.getStringExtra(getString(R.string.RESERVATION_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.BOARDING_AT))) {
            boardingAt = intent.getStringExtra(getString(R.string.BOARDING_AT)).toString()
        }
        if (intent.hasExtra(getString(R.string.DROP_OFF))) {
            dropOff = intent.getStringExtra(getString(R.string.DROP_OFF)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESCRIPTION))) {
            description = intent.getStringExtra(getString(R.string.DESCRIPTION)).toString()
        }
        if (intent.hasExtra(getString(R.string.IS_SHOW_DESCRIPTION))) {
            is_show_description =
                intent.getBooleanExtra(getString(R.string.IS_SHOW_DESCRIPTION), false)
        }

        // When BP/DP fares are enabled, the user picks points on this screen. Each row opens
        // BoardingDroppingPointActivity with request code 1001 for source and 1002 for
        // destination. onActivityResult tells the two apart by the returned selection type extra,
        // not by the request code.
        if (AppData.isAllowBpDpFare!!) {
            BPDPlayout.visible()
            if (intent.hasExtra(getString(R.string.BOARDING_DETAILS))) {
                tv_source.text = intent.getStringExtra(getString(R.string.BOARDING_DETAILS))
            }
            if (intent.hasExtra(getString(R.string.DROPPING_DETAILS))) {
                tv_destination.text = intent.getStringExtra(getString(R.string.DROPPING_DETAILS))
            }
            destination_layout.setOnClickListener {
                val intent = Intent(this, BoardingDroppingPointActivity::class.java)
                intent.putExtra(
                    getString(R.string.CITY_SELECTION_TYPE),
                    getString(R.string.DESTINATION_SELECTION)
                )
                startActivityForResult(intent, 1002)
                // Marks that the next onResume reload must not set up the bottom-sheet pager
                // again.
                reset = true
            }
            source_layout.setOnClickListener {
                val intent = Intent(this, BoardingDroppingPointActivity::class.java)
                intent.putExtra(
                    getString(R.string.CITY_SELECTION_TYPE),
                    getString(R.string.SOURCE_SELECTION)
                )
                startActivityForResult(intent, 1001)
                reset = true
            }
        } else {
            BPDPlayout.gone()
        }

        // The description shows only when the intent asked for it and the text is not blank after
        // trimming.
        if (is_show_description) {
            if (description.trim().isNotEmpty()) {
                tv_descriptioninner.visibility = View.VISIBLE
                tv_descriptioninner.text = description
            } else {
                tv_descriptioninner.visibility = View.GONE
            }
        } else {
            tv_descriptioninner.visibility = View.GONE
        }
        tvSourceDest.gone()
        tvBusType.text = busType
        //Old date format
        tvDateTime.text = "${journeyDate?.getDateDMYY()} - $departureTime"
        // The DMY2 format overwrites the DMYY text set just above; if getDateDMY2 throws, the DMYY
        // text stays. A null journeyDate shows as "null - " followed by the departure time.
        try {
            //New date format
            tvDateTime.text = "${journeyDate?.getDateDMY2()}" + " - " + departureTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        img_info.visible()
        // The continue button stays hidden until a seat is tapped; onClick shows it again.
        getPrefData()
        clickListener()
        btnSeats.gone()
    }

    /**
     * Takes the auth token from the stored login response and reads the saved return date and tax
     * status. A non-empty returnDate is what later checks use to detect a round-trip booking,
     * together with AppData.isRoundTrip.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken =
                    loginResponse?.body?.customer?.authenticationToken!!
            }
        }

        // Each preference is read twice, once for the null check and once for the value, so the !!
        // holds only if the stored value does not change between the two reads.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus = ModelPreferencesManager.getString("pref tax status")!!
            tvTaxStatus.text = taxStatus
        }
    }

    /**
     * Only the fixed header and tab views are wired here. Seat cells register this activity as
     * their listener when coachlistMakeNew creates them.
     */
    private fun clickListener() {
        img_back.setOnClickListener(this)
        img_info.setOnClickListener(this)
        btnSeats.setOnClickListener(this)
        bottombar.setOnClickListener(this)
        lowertab.setOnClickListener(this)
        uppertab.setOnClickListener(this)
    }


    // Service Details Api
    private fun serviceDetailsApi() {
        // Builds the plain service-details call from the reservation id, the two city ids and the
        // stored token.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val call = apiService.serviceDetails(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken
        )
        // The request's string form is kept in serviceDetailsUrl and handed to ApiRepo together
        // with the call, this activity as context and listener, and the progress bar.
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall")
        ApiRepo.callRetrofit(
            call,
            this,
            serviceDetailsUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * The same request as serviceDetailsApi plus boarding and dropping ids. The ids are read again
     * from preferences, so values that came from the intent or from onActivityResult are replaced
     * by the stored ones. !! throws if either preference is missing.
     */
    private fun bpdpServiceDetailsApi() {

        if (AppData.isAllowBpDpFare!!) {
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }

        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val call = apiService.serviceDetailsBPDP(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken,
            boardingAt,
            dropOff
        )
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall")
        ApiRepo.callRetrofit(
            call,
            this,
            serviceDetailsUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Bima variant of the same request; it takes the same arguments as serviceDetailsApi and
     * reports to the same listener.
     */
    private fun bimaServiceDetailsApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)

        val call = apiService.serviceDetailsBima(
            resId,
            sourceId,
            destinationId,
            isRoundTrip,
            deviceId,
            authToken
        )
        serviceDetailsUrl = call.request().toString()
        Log.d(TAG, "serviceDetailsCall")
        ApiRepo.callRetrofit(
            call,
            this,
            serviceDetailsUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Both error paths only show a toast. No retry is made, and the grids keep whatever they last
     * showed.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(
            this,
            message
        )
    }

    /**
     * Receives every service-details result; the cast throws if the response is not a
     * ServiceDetails. A non-empty message means the server refused the request: it is toasted and
     * nothing is rebuilt. Otherwise the method stores state, draws the decks, saves popup details,
     * builds the legend and fare filters, and sets up the bottom sheet on the first load.
     */
    override fun success(url: String, response: Any) {

        val fullServiceResponse = response as ServiceDetails

        if (fullServiceResponse.message.isNullOrEmpty()) {
            setPaymentPageBannerURL(fullServiceResponse.paymentPageBanner ?: "")
            // Counters are zeroed before serviceDetailsResponse counts again, because it only
            // increments them.
            upperAvailableSeat = 0
            lowerAvailableSeat = 0
            // Must be set before serviceDetailsResponse, because coachlistMakeNew reads this field
            // when styling social-distancing seats.
            isSocialDistancingGuaranteed = fullServiceResponse.isSocialDistancingGuaranteed
            // Stored so that fare-filter changes can rebuild the grids without another request.
            serviceDetails = fullServiceResponse
            // Position 0 means no fare filter, so every available seat is counted.
            serviceDetailsResponse(fullServiceResponse, 0)
            journeyDuration = fullServiceResponse.duration
            // Popup details go under the round-trip key when this screen is the return leg of a
            // round trip and under the one-way key otherwise. The old entry is removed first so a
            // stale popup never survives a response that has none; a popup without an id counts as
            // none.
            if (AppData.isRoundTrip!! && isRound) {
                if (fullServiceResponse.popupDetails != null && fullServiceResponse.popupDetails?.id != null) {
                    ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                    ModelPreferencesManager.put(
                        fullServiceResponse.popupDetails,
                        "isRoundTripPopupDetails"
                    )
                } else {
                    ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                }
            } else {
                if (fullServiceResponse.popupDetails != null && fullServiceResponse.popupDetails?.id != null) {
                    ModelPreferencesManager.removeString("popupDetails")
                    ModelPreferencesManager.put(
                        fullServiceResponse.popupDetails,
                        "popupDetails"
                    )
                } else {
                    ModelPreferencesManager.removeString("popupDetails")
                }
            }
            if (fullServiceResponse.stageDetails != null) {
                setStageDetails(fullServiceResponse.stageDetails!!)
            }
            if (fullServiceResponse.isGstApplicable != null) {
                setIsGSTApplicable(fullServiceResponse.isGstApplicable!!)
            }
            // Six legend entries in a fixed order, each pairing a label string with a colour
            // resource read through getString; the variable names do not affect what is shown. The
            // list is rebuilt on every successful load.
            val red = ColorLegends()
            red.key = getString(R.string.available)
            red.value = resources.getString(R.color.colorAvailable)

            val green = ColorLegends()
            green.key = getString(R.string.selected)
            green.value = resources.getString(R.color.colorSelected)

            val white = ColorLegends()
            white.key = getString(R.string.reserved)
            white.value = resources.getString(R.color.colorReserved)

            val darkPink = ColorLegends()
            darkPink.key = getString(R.string.reservedL)
            darkPink.value = resources.getString(R.color.colorReservedLadies)

            val gray = ColorLegends()
            gray.key = getString(R.string.availableG)
            gray.value = resources.getString(R.color.colorAvailableGents)

            val pink = ColorLegends()
            pink.key = getString(R.string.availableL)
            pink.value = resources.getString(R.color.colorAvailableLadies)

            colorLegendsList = ArrayList<ColorLegends>()
            colorLegendsList.add(red)
            colorLegendsList.add(green)
            colorLegendsList.add(white)
            colorLegendsList.add(darkPink)
            colorLegendsList.add(gray)
            colorLegendsList.add(pink)

            // The seventh, social-distancing entry appears only when the service guarantees social
            // distancing.
            if (fullServiceResponse.isSocialDistancingGuaranteed) {
                val orange = ColorLegends()
                orange.key = resources.getString(R.string.socialDistancingTitle)
                orange.value = resources.getString(R.color.colorSocialDistancing)
                colorLegendsList.add(orange)
            }

            if (fullServiceResponse.cancellationPolicies != null) {
                setCancellationPolicies(fullServiceResponse.cancellationPolicies!!)
            }
            if (fullServiceResponse.stageDetails != null) {
                val boardings: MutableList<StageDetail> = ArrayList<StageDetail>()
                val droppings: MutableList<StageDetail> = ArrayList<StageDetail>()

                // stage type 0 is a boarding point, 1 a dropping point
                for (i in 0 until fullServiceResponse.stageDetails!!.size) {
                    if (fullServiceResponse.stageDetails!![i].type == 0) {
                        boardings.add(fullServiceResponse.stageDetails!![i])
                    } else if (fullServiceResponse.stageDetails!![i].type == 1) {
                        droppings.add(fullServiceResponse.stageDetails!![i])
                    }
                }
                // Stages of any type other than 0 or 1 end up in neither list.
                setBoarding(boardings)
                setDropping(droppings)
            }

            // The chip list is "ALL" followed by each distinct fare in response order. For
            // example, fares 500, 650, 500 give three entries: "ALL", then 500 and 650 as text.
            // Entry 0 must stay "ALL" because position 0 means unfiltered everywhere.
            if (fullServiceResponse.allFareDetails != null) {
                filterPriceList = ArrayList()
                val getValues = fullServiceResponse.allFareDetails!!
                val getValuesUniqueSet = getValues.distinct()
                val defaultModel = FilterPriceModel()
                defaultModel.setPrice("ALL")
                filterPriceList.add(defaultModel)
                for (item in getValuesUniqueSet) {
                    val allItems = FilterPriceModel()
                    allItems.setPrice(item.toString())
                    filterPriceList.add(allItems)
                }
                // setFilterAdapter ends with setFilterViews(0), which zeroes the counters and
                // draws both grids again with the "ALL" filter.
                setFilterAdapter()
            }
            // The pager is set up only on the first load. Later reloads, or a reset caused by a
            // cleared selection or the point picker, leave the existing tabs in place.
            if (!reset && tabsList.isEmpty())
                showBottomDialog()
        } else {
            toast(this, fullServiceResponse.message!!)
        }
    }

    /**
     * Sorts the response's seat list into lower-deck and upper-deck lists, marks each seat as
     * berth, upper, gangway or break, and counts the available seats per deck. When
     * selectedPosition is above 0, only seats whose fare equals selectedFilterPrice are counted.
     * It then draws the grids, labels the tabs, and picks the single deck that has seats. When
     * origin is null, only the final tax-flag lines run.
     */
    @SuppressLint("SetTextI18n")
    private fun serviceDetailsResponse(response: ServiceDetails?, selectedPosition: Int) {
        if (response?.origin != null) {

            // The grid gets noOfRows + 4 rows; coachlistMakeNew adds one more for the driver row.
            // !! throws if coachDetails or noOfRows is missing.
            val countCols = response.coachDetails?.noOfCols?.plus(3)!!
            val countRows = response.coachDetails?.noOfRows?.plus(4)!!

            val seatDetails = ArrayList<SeatDetail>()
            val seatDetailsU = ArrayList<SeatDetail>()

            var hasDriverImg = false                // flag for has driver image
            var isUpperAvail = false                // flag for upper deck is available
            var curRowIdTemp = 1                 // Loop variable for row id
            var rowCount = 0                    // Loop variable for row count
            var curRowIdTempU = 1                 // Loop variable for row id of upper
            var rowCountU = 0                   // Loop variable for row count of upper
            var totalCols = 0

            // driver position from the coach details
            val driverPositionStr =
                response.coachDetails?.driverPosition.toString()


            // Both this loop and the grids need a non-null seat list; !! throws otherwise. The
            // loop writes the derived flags back onto the response's own SeatDetail objects, so
            // later rebuilds from serviceDetails see them already set.
            response.coachDetails?.seatDetails.let {
                for (i in  it!!.indices) {
                    val obj = it[i]
                    val available = obj.available
                    val type = obj.type
                    val rowId = obj.rowId

                    // The widest colId sets the grid width; for example, a highest colId of 5
                    // gives 7 columns, because the caller passes totalCols + 2.
                    totalCols = maxOf(totalCols, obj.colId!!)
                    // Every seat needs a number (!!). A DR_IMG cell in the data means the driver
                    // icon comes from the data, so coachlistMakeNew skips adding its own driver
                    // view.
                    if (obj.number?.contains("DR_IMG")!!) {
                        hasDriverImg = true
                    }

                    // A seat whose lower-cased type contains "berth", "ub", "lb" or "window single
                    // lower" is a berth spanning two rows; anything else spans one. A type of "UB"
                    // is both a berth and, by the check below, upper deck.
                    val isBirth = type?.lowercase(Locale.getDefault())
                        ?.let {
                            it.contains("berth") || it.contains("ub") || it.contains("lb") || it.contains(
                                "window single lower"
                            )
                        } == true
                    if (isBirth) {
                        obj.isBerth = true
                        obj.rowSpan = 2
                        obj.isSeat = false
                    } else {
                        obj.isBerth = false
                        obj.rowSpan = 1
                    }

                    // Reservable simply mirrors availability.
                    obj.isReservable = obj.available
                    obj.isUpper = false
                    // A seat is upper deck when its type contains "upper", equals "ub", or its
                    // floorType contains "2". Every other seat is lower deck.
                    if (type?.lowercase(Locale.getDefault())?.contains("upper") == true || type?.lowercase(
                            Locale.getDefault()
                        ) == "ub"
                    ) {
                        obj.isUpper = true
                        upperAvalibility = obj.isUpper
                        isUpperAvail = true
                    } else if (!obj.floorType.isNullOrBlank() && obj.floorType?.contains("2") == true) {
                        obj.isUpper = true
                        upperAvalibility = obj.isUpper
                        isUpperAvail = true
                    }

                    // To check current seat is lower or not
                    obj.isLower = !obj.isUpper!!
                    // A cell counts as gangway if the data already flags it or its type contains
                    // Gang, .GY, Break or Un Reservable Seat, ignoring case. Gangway cells go into
                    // both deck lists, so aisles and icons appear on both grids.
                    obj.isGangway = obj.isGangway == true || type?.contains(
                        "Gang",
                        ignoreCase = true
                    ) == true || type?.contains(".GY", ignoreCase = true) == true || type?.contains(
                        "Break",
                        ignoreCase = true
                    ) == true ||
                            type?.contains("Un Reservable Seat", ignoreCase = true) == true

                    // Unlike the substring test above, isBreak needs the type to equal "Break"
                    // exactly, ignoring case.
                    obj.isBreak = type.equals("Break", ignoreCase = true)

                    // To create seat list of lower deck
                    if (obj.isLower == true || obj.isGangway == true) {
                        if (available == true) {
                            // With a fare filter active, a seat counts only if its
                            // base_fare_filter, or else its fare, or else 0.0, equals the filter.
                            // For example, with filter "650" a seat priced 650 is counted and one
                            // priced 500 is not.
                            if (selectedPosition > 0) {
                                val baseFareFilter: Double =
                                    if (obj.base_fare_filter != null) obj.base_fare_filter.toString()
                                        .toDouble() else if (obj.fare != null) obj.fare.toString()
                                        .toDouble() else 0.0
                                if (baseFareFilter == selectedFilterPrice.toDouble()) lowerAvailableSeat++
                            } else lowerAvailableSeat++
                        }
                        // The row trackers start from the first lower-deck item's row; rowId!!
                        // throws if that item has none.
                        if (rowCount == 0) curRowIdTemp =
                            rowId!!

                        seatDetails.add(obj)
                        if (rowId == null || curRowIdTemp != rowId) {
                            curRowIdTemp = rowId!!
                            rowCount++
                        }
                    }

                    // To create seat list of Upper deck
                    if (obj.isUpper == true || obj.isGangway == true) {
                        if (available == true) {
                            if (selectedPosition > 0) {
                                val baseFareFilter: Double =
                                    if (obj.base_fare_filter != null) obj.base_fare_filter.toString()
                                        .toDouble() else if (obj.fare != null) obj.fare.toString()
                                        .toDouble() else 0.0
                                if (baseFareFilter == selectedFilterPrice.toDouble()) upperAvailableSeat++
                            } else upperAvailableSeat++
                        }
                        if (rowCountU == 0) curRowIdTempU =
                            rowId!!

                        seatDetailsU.add(obj)
                        if (rowId == null || curRowIdTempU != rowId) {
                            curRowIdTempU = rowId!!
                            rowCountU++
                        }
                    }
                }
            }

            // The lower grid is always drawn. The upper grid and the deck tabs appear only when at
            // least one upper seat was found.
            coachlistMakeNew(layoutSeatlower, seatDetails, true, totalCols + 2, countRows, response, driverPositionStr, hasDriverImg)

            if (isUpperAvail) {
                coachlistMakeNew(layoutSeatUpper, seatDetailsU, false, totalCols + 2, countRows, response, driverPositionStr, hasDriverImg)
                loweruppertab.visibility = View.VISIBLE
                tvFilterTitle.visible()
            } else {
                loweruppertab.visibility = View.GONE
                tvFilterTitle.gone()
            }

            // These labels are overwritten by coachlistMakeNew and the tab click handlers with
            // other texts.
            lowertab.text = "LOWER ($lowerAvailableSeat)"
            uppertab.text = "UPPER ($upperAvailableSeat)"


            // When exactly one deck has available seats, that deck is highlighted and shown. When
            // both decks, or neither, have seats, the tab styling and visibility stay as they
            // were.
            if (lowerAvailableSeat > 0 && upperAvailableSeat == 0) {
                lowertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, lowertab, 1, selectedTabColor)
                lowertab.setTextColor(buttonTextColor)
                uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                uppertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layoutSeatUpper.visibility = View.GONE
                layoutSeatlower.visibility = View.VISIBLE
            } else if (lowerAvailableSeat == 0 && upperAvailableSeat > 0) {
                uppertab.setBackgroundResource(0)
                changeColorCode(selectedTabColor, uppertab, 1, selectedTabColor)
                uppertab.setTextColor(buttonTextColor)
                lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                lowertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layoutSeatUpper.visibility = View.VISIBLE
                layoutSeatlower.visibility = View.GONE

            }
        }
        // This tail also runs when origin is null. !! throws if the response or its
        // isServiceTaxApplicable is null.
        selectedSeatColor = resources.getString(R.color.colorSelected)
        // Stored in preferences so later screens can read whether tax applies to this service.
        isGstApplicable = response?.isServiceTaxApplicable!!
        ModelPreferencesManager.putBoolean("pref gst applicable", isGstApplicable)

    }

    /**
     * Draws one deck into a fresh GridLayout that replaces the container's children. Every
     * non-gangway item gets an increasing view id starting at 1 and is stored at index id - 1 in
     * curSeatDetails, which becomes seatInfoL or seatInfoU, so seatSelection can find a seat from
     * its view. Each seat view is tagged with a SeatStatusData that holds its status and fare
     * text. Gangway items become untagged icon or blank cells. isDriverExistSeat defaults to true,
     * which suppresses the extra driver icon.
     */
    fun coachlistMakeNew(
        layout: ViewGroup,
        listArray: ArrayList<SeatDetail>,
        isLower: Boolean,
        noOfCol: Int,
        noOfRow: Int,
        fullServiceResponse: ServiceDetails,
        driverPos: String,
        isDriverExistSeat: Boolean = true
    ) {


        // Clears the previous grid so that repeated rebuilds from filter changes do not stack
        // grids.
        layout.removeAllViews()
        layout.removeAllViewsInLayout()
        val curSeatDetails = ArrayList<SeatDetail>()
        val gridLayout = GridLayout(applicationContext)
        gridLayout.alignmentMode = GridLayout.ALIGN_BOUNDS
        gridLayout.columnCount = noOfCol
        // One row more than requested, because row 0 is kept for the driver icon and every seat is
        // shifted down by one row below.
        gridLayout.rowCount = noOfRow + 1




        // Set before any tag is created, so available seats on this deck carry 1 for lower or 3
        // for upper. The field is shared, so it keeps the value of whichever deck was drawn last.
        STATUS_AVAILABLE = if (isLower) LOWER_STATUS_AVAILABLE else UPPER_STATUS_AVAILABLE
        val driverPosition = DriverPosition()

        // A "left" driver position puts the icon in the first item's column, which throws on an
        // empty list; otherwise it goes in column noOfCol - 2. For example, 7 columns put it in
        // column 5.
        if (driverPos.lowercase(Locale.getDefault()).contains("left"))
        {
            driverPosition.setCol(listArray[0].colId)
        }
        else {
            driverPosition.setCol(noOfCol - 2)
        }


        // The driver view is added only when the data has no DR_IMG cell and is_hide_driver_seat
        // is false. It always sits in row 0.
        if (!isDriverExistSeat && !is_hide_driver_seat) {
            val driverSeat = TextView(this@CoachActivity).apply {
                setBackgroundResource(R.drawable.ic_driver)
            }
            gridLayout.addView(driverSeat, 0)
            val gridLayoutParam = GridLayout.LayoutParams()
            gridLayoutParam.setGravity(Gravity.CENTER)
            gridLayoutParam.width = resources.getDimension(R.dimen.grid_layout_dimens).toInt()
            gridLayoutParam.height = resources.getDimension(R.dimen.grid_layout_dimens).toInt()

            gridLayoutParam.columnSpec = GridLayout.spec(driverPosition.getCol() ?: -1)
            gridLayoutParam.rowSpec = GridLayout.spec(0)

            driverSeat.layoutParams = gridLayoutParam
        }

        //Loop start from position 0
        var j = 0
        // j counts only non-gangway items, so the view ids stay dense (1, 2, 3, …) even with
        // aisles in between, which keeps id - 1 a valid index into curSeatDetails.
        for (i in  listArray.indices) {

            val available = listArray[i].available
            val isLadySeat = listArray[i].isLadiesSeat
            val isGentsSeat = listArray[i].isGentsSeat
            val seatNumber = listArray[i].number
            val isGangway = listArray[i].isGangway
            val isHorizontal = listArray[i].isHorizontal ?: false
            val isBirthSeat = listArray[i].isBerth
            val isSocialDistancing = listArray[i].isSocialDistancing == true
            val fare = listArray[i].fare
            // A missing rowId becomes -1, which the shift below turns into row 0; a missing colId
            // becomes -1.
            var rowId = listArray[i].rowId ?: -1
            val colId = listArray[i].colId ?: -1

            val textView = TextView(this)
            textView.setPadding(10, 10, 10, 10)
            textView.gravity = Gravity.CENTER
            textView.textSize = 10F

            // serviceDetailsResponse has already set isGangway to true or false, so this branch
            // splits bookable seats from aisle and icon cells.
            if (isGangway == false) {
                textView.text = ""
                j++
                textView.id = j
                // Inserting at j - 1 is the same as appending, because the list always has exactly
                // j - 1 items at this point.
                curSeatDetails.add(j - 1, listArray[i])

                // Styling precedence for available seats: social distancing (when the service
                // guarantees it), then ladies, then gents, then general. Each branch tags the view
                // with a status and the fare as text; a null fare becomes the text "null".
                if (available == true) {
                    textView.setTextColor(Color.BLACK)
                    if (isHorizontal) {
                        textView.setBackgroundResource(R.drawable.b_available_horizontal)
                    } else {
                        if (isBirthSeat == true) {
                            textView.setBackgroundResource(R.drawable.b_available)
                        } else {
                            textView.setBackgroundResource(R.drawable.s_available)
                        }
                    }
                    // The seat shows an X and is tagged STATUS_SOCIAL_DISTANCING, so a tap only
                    // shows the block message.
                    if (isSocialDistancingGuaranteed && isSocialDistancing) {
                        textView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                        textView.text = "X"
                        val statusData = SeatStatusData()
                        statusData.status = STATUS_SOCIAL_DISTANCING
                        statusData.value = "$fare"
                        textView.tag = statusData
                    } else if (isLadySeat == true){

                        if (isHorizontal) {
                            textView.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                        } else {
                            if (isBirthSeat!!) {
                                textView.setBackgroundResource(R.drawable.b_ladies_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_ladies_available)
                            }
                        }
                        // Ladies and gents seats are still tagged with the deck's available
                        // status, so they can be selected like any other seat.
                        val statusData = SeatStatusData()
                        statusData.status = STATUS_AVAILABLE
                        statusData.value = "$fare"
                        textView.tag = statusData
                    } else if (isGentsSeat == true){
                        if (isHorizontal) {
                            textView.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                        } else {
                            if (isBirthSeat!!) {
                                textView.setBackgroundResource(R.drawable.b_gents_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_gents_available)
                            }
                        }
                        val statusData = SeatStatusData()
                        statusData.status = STATUS_AVAILABLE
                        statusData.value = "$fare"
                        textView.tag = statusData
                    } else {
                        if (isHorizontal) {
                            textView.setBackgroundResource(R.drawable.b_available_horizontal)
                        } else {
                            if (isBirthSeat == true) {
                                textView.setBackgroundResource(R.drawable.b_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                        }
                        val statusData = SeatStatusData()
                        statusData.status = STATUS_AVAILABLE
                        statusData.value = "$fare"
                        textView.tag = statusData
                    }

                    // Set Filter colors to seat layout
                    if (selectedFilterPrice.isNotEmpty() && selectedFilterPrice != "ALL") {
                        // Runs only when a specific fare is selected; it can change this seat's
                        // background and opacity after the styling above.
                        seatFilterColor(
                            textView,
                            i,
                            selectedFilterPrice,
                            isHorizontal,
                            isBirthSeat,
                            fullServiceResponse,
                            seatNumber,
                            isLadySeat,
                            isGentsSeat
                        )
                    }

                    // Mark seats that are already selected
                    try {
                        // Seats in selectedSeatDetails are redrawn as selected, matched by seat
                        // number, so a selection survives the grid rebuild that a filter change
                        // causes. The search stops at the first match.
                        if (selectedSeatDetails.size > 0) {
                            if (seatNumber != null) {
                                for (index in 0..selectedSeatDetails.size - 1) {
                                    if (selectedSeatDetails[index].number
                                        == seatNumber
                                    ) {
                                        if (isHorizontal) {
                                            textView.setBackgroundResource(R.drawable.b_selected_horizontal)
                                        } else {
                                            if (isBirthSeat!!) {
                                                textView.setBackgroundResource(R.drawable.b_selected)
                                            } else {
                                                textView.setBackgroundResource(R.drawable.s_selected)
                                            }
                                        }
                                        break
                                    }

                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Exceptions here, such as a null isBerth hitting !!, are swallowed, and
                        // the view keeps the background set before the exception.
                        e.message
                    }
                } else {
                    // Unavailable seats are tagged STATUS_BOOKED, except social-distancing seats,
                    // which get STATUS_SOCIAL_DISTANCING, so a tap gives the matching message. A
                    // reserved seat is styled as ladies when flagged and as general otherwise;
                    // gents seats have no separate reserved look.
                    try {
                        if (isHorizontal) {
                            textView.setBackgroundResource(R.drawable.ic_horizontal)
                        } else {
                            if (isBirthSeat!!) {
                                textView.setBackgroundResource(R.drawable.b_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                        }

                        if (isSocialDistancingGuaranteed && isSocialDistancing) {
                            textView.setTextColor(Color.BLACK)
                            textView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                            textView.text = "X"
                            val statusData = SeatStatusData()
                            statusData.status = STATUS_SOCIAL_DISTANCING
                            statusData.value = "$fare"
                            textView.tag = statusData
                        } else if (isLadySeat == true){

                            textView.setTextColor(Color.BLACK)
                            textView.setBackgroundColor(resources.getColor(R.color.colorReservedLadies))
                            if (isHorizontal) {
                                textView.setBackgroundResource(R.drawable.b_ladies_reserved_horizontal)
                            } else {
                                if (isBirthSeat!!) {
                                    textView.setBackgroundResource(R.drawable.b_ladies_reserved)
                                } else {
                                    textView.setBackgroundResource(R.drawable.s_ladies_reserved)
                                }
                            }
                            val statusData = SeatStatusData()
                            statusData.status = STATUS_BOOKED
                            statusData.value = "$fare"
                            textView.tag = statusData
                        }else {

                            textView.setTextColor(Color.BLACK)
                            if (isHorizontal) {
                                textView.setBackgroundResource(R.drawable.b_reserved_horizontal)
                            } else {
                                if (isBirthSeat!!) {
                                    textView.setBackgroundResource(R.drawable.b_reserved)
                                } else {
                                    textView.setBackgroundResource(R.drawable.s_reserved)
                                }
                            }
                            val statusData = SeatStatusData()
                            statusData.status = STATUS_BOOKED
                            statusData.value = "$fare"
                            textView.tag = statusData
                        }
                    } catch (e: Exception) {
                        e.message
                    }


                }

            } else {

                textView.setTextColor(Color.WHITE)
                // Aisle cells pick an icon from the marker in their number, and unmatched markers
                // stay blank. The number must be non-null here, because !! throws otherwise.
                if (seatNumber?.contains("DR_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.ic_driver)
                } else if (seatNumber?.contains("TV_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.television)
                } else if (seatNumber?.contains("PA_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.restaurant)
                } else if (seatNumber?.contains("WR_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.wash_room)
                } else if (seatNumber?.contains("SM_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.smoking_area)
                } else if (seatNumber?.contains("ST_IMG")!!) {
                    textView.setBackgroundResource(R.drawable.stair)
                }
            }

            // Every cell is added before its layout params are set. The params decide its cell, so
            // the order in which cells are added does not matter for placement.
            gridLayout.addView(textView)
            val layoutParams = GridLayout.LayoutParams()

            // Berths get the taller height. Horizontal seats then override both height and width,
            // and other cells get their width from the gangway flag.
            if (isBirthSeat == true) {
                layoutParams.height = resources.getDimension(R.dimen.is_birth_true_height).toInt()
            } else {
                layoutParams.height = resources.getDimension(R.dimen.is_birth_false_height).toInt()
            }

            if (isHorizontal) {
                layoutParams.width = resources.getDimension(R.dimen.is_horizontal_width).toInt()
                layoutParams.height = resources.getDimension(R.dimen.is_horizontal_height).toInt()
            } else {
                if (isGangway != false) {
                    layoutParams.width = resources.getDimension(R.dimen.gangway_true_width).toInt()
                } else {
                    layoutParams.width = resources.getDimension(R.dimen.gangway_false_width).toInt()
                }
            }
            // The fixed 5-pixel margin on every side is included in each cell's space.
            layoutParams.rightMargin = 5
            layoutParams.topMargin = 5
            layoutParams.leftMargin = 5
            layoutParams.bottomMargin = 5
            layoutParams.setGravity(Gravity.CENTER)


            // Horizontal seats span two columns from colId; everything else takes one column.
            if (isHorizontal) {
                layoutParams.columnSpec = GridLayout.spec(colId, 2)
            } else {
                layoutParams.columnSpec = GridLayout.spec(colId)
            }

            // Rows are shifted down by one to leave row 0 for the driver. For example, with rowId
            // 3 a normal seat or a horizontal berth sits in row 4, and a vertical berth spans rows
            // 4 and 5.
            if (isBirthSeat == true) {
                if (isHorizontal) {
                    rowId ++
                    layoutParams.rowSpec = GridLayout.spec(rowId)
                } else {
                    layoutParams.rowSpec = GridLayout.spec(rowId + 1, 2)
                }
            } else {
                rowId ++
                layoutParams.rowSpec = GridLayout.spec(rowId)
            }

            textView.layoutParams = layoutParams


            // Icon and aisle cells also get the listener, but they have no tag, so onClick ignores
            // them.
            textView.setOnClickListener(this)
        }


        // The lower grid publishes seatInfoL and the upper grid publishes seatInfoU. The lower tab
        // shows its count only while that tab is marked selected.
        if (isLower) {
            seatInfoL = curSeatDetails
            if (lowertab.isSelected)
                lowertab.text = "${getString(R.string.lower).uppercase(Locale.getDefault())} " + "(" + lowerAvailableSeat + ")"
            else
                lowertab.text = getString(R.string.lower).uppercase(Locale.getDefault())
        } else {
            seatInfoU = curSeatDetails
        }

        // The grid is attached only after all cells exist; the deck container then gets its border
        // and the seat area is shown.
        layout.addView(gridLayout)
        layout.setBackgroundResource(R.drawable.available_border)
        seatlayout.visible()
    }


    // Function to check if a seat number exists in given array
    fun isSeatNumberExists(
        totalSeat: String,
        selectedSeat: String
    ): Boolean {
        // Exact matching after splitting on commas, with no trimming. For example, "A1,A2"
        // contains "A2", but "A1, A2" does not, because that item is " A2".
        val array = totalSeat.split(",")
        var found = false
        for (item in array) {
            if (item == selectedSeat) {
                found = true
                break
            }
        }
        Log.d(TAG, "seats count => ${array.size}")
        Log.d(TAG, "seats found => ${found}")
        return found
    }

    /**
     * Removes every item equal to selectedSeat and joins the rest again. For example, "A1,A2,A1"
     * without "A1" gives "A2". An empty input splits into one empty item, which is dropped only
     * when selectedSeat is also empty.
     */
    fun SeatNumbersReturn(totalSeat: String, selectedSeat: String): String {

        Log.d(TAG, "seats totalSeat => $totalSeat")
        val array = totalSeat.split(",")
        val list = ArrayList<String>()
        for (item in array) {
            if (item != selectedSeat) {
                list.add(item)
            }
        }
        return list.joinToString(",")
    }


    /**
     * Toggles one seat, found by seat number, in selectedSeatDetails and updates its view, then
     * refreshes the seat list text and total. price is the fare text from the view's tag and must
     * parse as a number when any fare chip exists.
     */
    fun seatNumberAddRemove(currentseat: SeatDetail, view: View, price: String) {

        Log.d(TAG, "selectedSeatDetails==> ${selectedSeatDetails.size}")
        if (selectedSeatDetails.size > 0) {
            // If the number appears more than once in the selection, the last matching index wins.
            var exist = -1
            if (selectedSeatDetails.size > 0) {
                for (i in 0..selectedSeatDetails.size - 1) {
                    val value = selectedSeatDetails[i].number
                    if (currentseat.number.equals(value)) {
                        exist = i
                    }
                }
            }
            if (exist == -1) {
                var status = false
                // Round Trip block
                try {
                    // On the return leg of a round trip, a new seat is refused once the selection
                    // is as large as the list from getSelectedSeats, so the return count cannot
                    // exceed the outbound count.
                    val totalSeat = getSelectedSeats()
                    if (AppData.isRoundTrip!! && returnDate.isNotEmpty()) {
                        if (isRound) {
                            // Round trip and round selection
                            if (selectedSeatDetails.size == totalSeat.size) status = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (status) {
                    val msg = getString(R.string.returnJourneySeatCountMoreNote)
                    toast(this, msg)
                } else {
                    // Seat not selected yet, add it
                    selectedSeatDetails.add(currentseat)
                    if (currentseat.isBerth!!) {
                        view.setBackgroundResource(R.drawable.b_selected)
                    } else {
                        view.setBackgroundResource(R.drawable.s_selected)
                    }
                    // A newly picked seat moves the highlighted fare chip to the chip with its
                    // price. Switching chips rebuilds both grids, and the rebuild redraws this
                    // seat as selected because it is already in the list. Chips "ALL" and empty
                    // are skipped.
                    if (filterPriceList.size > 0) {
                        for (position in 0..filterPriceList.size - 1) {
                            if (filterPriceList[position].getPrice() != "" && filterPriceList[position].getPrice() != "ALL") {
                                if (filterPriceList[position].getPrice()!!.toDouble() == price.toDouble()) {
                                    if (seletedFareTab != position) {
                                        setFilterViews(position)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            } else {
                // After removal the view is reset to its available look. Ladies and gents seats
                // get the berth-style ladies or gents drawable.
                selectedSeatDetails.removeAt(exist)
                if (currentseat.isHorizontal == true) {
                    view.setBackgroundResource(R.drawable.ic_horizontal)
                } else {
                    if (currentseat.isBerth == true) {
                        view.setBackgroundResource(R.drawable.b_available)
                    } else {
                        view.setBackgroundResource(R.drawable.s_available)
                    }
                }
                view.background.colorFilter = null
                if (currentseat.isLadiesSeat == true)
                    view.setBackgroundResource(R.drawable.b_ladies_available)
                else if (currentseat.isGentsSeat == true)
                    view.setBackgroundResource(R.drawable.b_gents_available)

                // This rebuilds both grids for the current chip, so the cell just restyled is
                // replaced by a freshly drawn one.
                setFilterViews(seletedFareTab)
            }
        } else {
            // The first pick of a session skips the duplicate and round-trip checks, because
            // nothing is selected yet.
            selectedSeatDetails.add(currentseat)
            if (currentseat.isBerth!!) {
                view.setBackgroundResource(R.drawable.b_selected)
            } else {
                view.setBackgroundResource(R.drawable.s_selected)
            }
            if (filterPriceList.size > 0) {
                for (position in 0..filterPriceList.size - 1) {
                    if (filterPriceList[position].getPrice() != "" && filterPriceList[position].getPrice() != "ALL") {
                        if (filterPriceList[position].getPrice()!!.toDouble() == price.toDouble()) {
                            if (seletedFareTab != position) {
                                setFilterViews(position)
                            }
                            break
                        }
                    }
                }
            }
        }
        // Runs after both add and remove, so the summary always follows selectedSeatDetails.
        getSelectedSeatNumbers_2()
    }

    /**
     * Joins the selected seat numbers with commas in the order they were picked and sums their
     * fares. For example, A1 at 500 and A2 at 650 show "Seats: A1,A2" and a total of 1150.00, and
     * the joined text is saved under "pref seats with comma". With nothing selected, the summary
     * resets, the bottom sheet comes back and the continue button hides.
     */
    fun getSelectedSeatNumbers_2() {
        var multiSeatNum: String = ""
        var multiSeatNumLoop: String = ""
        var totalFareVal = 0.0
        if (selectedSeatDetails.size > 0) {
            for (i in 0..selectedSeatDetails.size - 1) {
                val seatNum: String? = selectedSeatDetails[i].number
                val seatFare: String = selectedSeatDetails[i].fare.toString()
                Log.d(TAG, "Selected Seat $seatNum")
                if (i == 0) {
                    multiSeatNumLoop = "$seatNum"
                } else {
                    multiSeatNumLoop += ",$seatNum"
                }
                totalFareVal += seatFare.toDouble()
            }
            multiSeatNum = multiSeatNumLoop
            totalFare = totalFareVal
            tvSelectedSeats.text = "Seats: $multiSeatNum"
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            tvTotalFare.text = "${AppData.currencyType}" + "  " + "${String.format("%.2f", totalFareVal)}"
            ModelPreferencesManager.putString("pref seats with comma", multiSeatNum)
        } else {
            tvSelectedSeats.text = getString(R.string.noSeatSelected)
            tvTotalFare.text = "${AppData.currencyType}" + " " + 0
            bottom_sheet.visible()
            resetBottomMargin(false, mainParentLayout)
            btnSeats.gone()
        }
    }

    /**
     * Chooses seatInfoL or seatInfoU from the tag's status. Any other status leaves
     * seatInfoDetails as it was, but onClick only calls this for the two available codes. The seat
     * is then found at view id - 1 and toggled. Any exception, such as a bad cast, a bad index or
     * a null fare text, is only logged.
     */
    fun seatSelection(context: Context, v: View) {
        try {
            val statusData = v.tag as SeatStatusData
            when (statusData.status) {
                LOWER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoL
                }
                UPPER_STATUS_AVAILABLE -> {
                    seatInfoDetails = seatInfoU
                }
            }

            // This depends on coachlistMakeNew having assigned ids 1, 2, 3, … in the same order it
            // filled the list.
            val currentseat = seatInfoDetails[v.id - 1]
            seatNumberAddRemove(currentseat, v, statusData.value!!)
        } catch (e: Exception) {
            Log.d("line661", e.message!!)
        }
    }

    /**
     * Searches the full seat list for this seat's number. A seat whose fare equals the filter
     * keeps the normal available look; any other seat keeps it too but drops to 0.2 opacity while
     * staying enabled. Ladies and gents seats then switch to their own drawable. For example, with
     * filter 650 a seat priced 500 is drawn faded and one priced 650 at full opacity.
     */
    private fun seatFilterColor(textView: TextView, position: Int, selectedFilterPrice: String, is_horizontal: Boolean?,
                                is_berth: Boolean?, fullServiceResponse: ServiceDetails, seatNumber: String?,
                                is_ladies_seat: Boolean?, is_gents_seat: Boolean?
        ) {

        if (textView.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL
        } else if (textView.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU
        }
        // for seat filter colour changes
        for (i in 0..fullServiceResponse.coachDetails?.seatDetails!!.size - 1) {
            Log.d(
                TAG,
                "seatNumber1 ${seatNumber} seatNumber2 ${fullServiceResponse.coachDetails?.seatDetails!![i].number}"
            )
            // Every matching entry is processed, so duplicate numbers across decks re-apply the
            // styling to this one view.
            if (seatNumber == fullServiceResponse.coachDetails?.seatDetails!![i].number) {
                if (fullServiceResponse.coachDetails?.seatDetails!![i].number!!.isNotEmpty() && !fullServiceResponse.coachDetails?.seatDetails!![i].isGangway!!) {
                    if (selectedFilterPrice.toDouble() == fullServiceResponse.coachDetails?.seatDetails!![i].fare
                    ) {

                        if (is_horizontal!!) {
                            textView.setBackgroundResource(R.drawable.ic_horizontal_seat)
                        } else {
                            if (is_berth!!) {
                                textView.setBackgroundResource(R.drawable.b_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                        }
                        textView.isEnabled = true
                    } else {
                        if (is_horizontal!!) {
                            textView.setBackgroundResource(R.drawable.ic_horizontal_seat)
                        } else {
                            if (is_berth!!) {
                                textView.setBackgroundResource(R.drawable.b_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_available)
                            }
                        }
                        textView.isEnabled = true
                        // Only non-matching seats change opacity. Views are recreated on every
                        // rebuild, so matching seats start at full opacity.
                        textView.alpha = 0.2F
                    }

                    // This override runs after the fare branch, so a ladies or gents seat gets its
                    // own drawable, and a faded seat stays faded.
                    if (is_ladies_seat == true){
                        if (is_horizontal == true) {
                            textView.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                        } else {
                            if (is_berth!!) {
                                textView.setBackgroundResource(R.drawable.b_ladies_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_ladies_available)
                            }
                        }
                    } else if (is_gents_seat == true) {
                        if (is_horizontal == true) {
                            textView.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                        } else {
                            if (is_berth!!) {
                                textView.setBackgroundResource(R.drawable.b_gents_available)
                            } else {
                                textView.setBackgroundResource(R.drawable.s_gents_available)
                            }
                        }
                    }

                    Log.d(
                        TAG,
                        "isViewEnabled====> ${textView.isEnabled} ---- ${
                            (fullServiceResponse.coachDetails?.seatDetails!!.any {
                                it.fare == (selectedFilterPrice)
                            })
                        }"
                                + " isLowerOrUpper ${textView.tag}"
                    )
                }
            }
        }
    }

    /**
     * Header buttons, the bottom bar, the continue button and the deck tabs are recognised by id.
     * Any other view with a tag is treated as a seat cell and must carry a SeatStatusData.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.img_back) {
            onBackPressed()
        } else if (v?.id == R.id.img_info) {
            legendColorsDialog()
        } else if (v?.id == R.id.bottombar) {
            // Opens a dialog fragment that shows the same three info tabs as the bottom sheet.
            val actionBottomDialogFragment = ActionBottomDialogFragment(tabsList)
            actionBottomDialogFragment.show(
                supportFragmentManager,
                "ActionBottomDialog"
            )
        } else if (v?.id == R.id.btnSeats) {
            // More than 10 seats, that is 11 or more, blocks continuing.
            if (selectedSeatDetails.size > 10) {
                val msg = getString(R.string.selectSeatRestrictionMsg)
                toast(this, msg)
            } else {
                // On the return leg of a round trip, the return fare and seats are saved, and the
                // user may continue only when the return seat count equals the outbound count.
                // Every other trip saves the outbound fare and seats and continues.
                if (AppData.isRoundTrip!! && returnDate.isNotEmpty()) {
                    if (isRound) {
                        ModelPreferencesManager.putString("pref total fare return", "$totalFare")
                        setSelectedSeatsReturn(selectedSeatDetails)
                        val multiSeatNum = getSelectedSeats()

                        if (selectedSeatDetails.size > multiSeatNum.size) {
                            val msg = getString(R.string.returnJourneySeatCountMoreNote)
                            toast(this, msg)
                        } else if (selectedSeatDetails.size < multiSeatNum.size) {
                            val msg = getString(R.string.returnJourneySeatCountLessNote)
                            toast(this, msg)
                        } else {
                            navigateBoardingDroppingActivity()
                        }
                    } else {
                        ModelPreferencesManager.putString("pref total fare", "$totalFare")
                        setSelectedSeats(selectedSeatDetails)
                        navigateBoardingDroppingActivity()
                    }
                } else {
                    ModelPreferencesManager.putString("pref total fare", "$totalFare")
                    setSelectedSeats(selectedSeatDetails)
                    navigateBoardingDroppingActivity()
                }
            }

        } else if (v?.id == R.id.lowertab) {
            Log.d(TAG, "selectedTabColor lower $selectedTabColor")
            // Highlights the lower tab, dims the upper one, and swaps which deck grid is visible;
            // the upper branch below mirrors this.
            lowertab.setBackgroundResource(0)
            changeColorCode(selectedTabColor, lowertab, 1, selectedTabColor)
            lowertab.setTextColor(buttonTextColor)
            lowertab.text = "${getString(R.string.lower)} (${lowerAvailableSeat})"
            uppertab.text = getString(R.string.upper)
            uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            uppertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
            uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
            layoutSeatlower.visibility = View.VISIBLE
            layoutSeatUpper.visibility = View.GONE
        } else if (v?.id == R.id.uppertab) {
            Log.d(TAG, "selectedTabColor upper $selectedTabColor")
            uppertab.setBackgroundResource(0)
            changeColorCode(selectedTabColor, uppertab, 1, selectedTabColor)
            uppertab.setTextColor(buttonTextColor)
            lowertab.text = getString(R.string.lower).uppercase(Locale.getDefault())
            uppertab.text ="${getString(R.string.upper).uppercase(Locale.getDefault())} " + "(" +upperAvailableSeat + ")"
            lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
            lowertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
            lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
            layoutSeatUpper.visibility = View.VISIBLE
            layoutSeatlower.visibility = View.GONE
        } else {
            // Selected seats keep their available tag, so tapping one again reaches
            // seatNumberAddRemove and deselects it. The bottom sheet hides and the continue button
            // shows on every available-seat tap, including a deselect; the summary code restores
            // them when the selection becomes empty.
            if (v != null) {
                if (v.tag != null) {
                    val statusData = v.tag as SeatStatusData
                    if (statusData.status == UPPER_STATUS_AVAILABLE || statusData.status == LOWER_STATUS_AVAILABLE) {
                        bottom_sheet.gone()
                        resetBottomMargin(true, mainParentLayout)
                        btnSeats.visible()
                        seatSelection(this, v)
                    } else if (statusData.status == STATUS_BOOKED) {
                        val msg = getString(R.string.seatIsBooked)
                        toast(this, msg)
                    } else if (statusData.status == STATUS_SOCIAL_DISTANCING) {
                        val msg = getString(R.string.socialDistanceBlockMsg)
                        toast(this, msg)
                    }
                }
            }
        }
    }

    /**
     * Requires at least one seat. With BP/DP fares, both point labels must be filled, and Stage
     * objects are built from the stored ids and names (!! throws if any is missing). The return
     * leg of a round trip saves the return points and opens TravellersActivity. The outbound leg
     * saves the points, marks the trip as a return type and reopens AvailableRoutesActivity for
     * the return bus. A one-way trip saves its ids and opens TravellersActivity.
     */
    private fun navigateBoardingDroppingActivity() {
        if (selectedSeatDetails.isNotEmpty()) {
            if (AppData.isAllowBpDpFare!!) {
                when {
                    // The labels come from the intent extras in init or from onActivityResult. An
                    // empty label stops the flow with a prompt for the missing point.
                    tv_source.text.isEmpty() -> {
                        val msg = getString(R.string.pleaseSelectBP)
                        toast(this, msg)
                    }
                    tv_destination.text.isEmpty() -> {
                        val msg = getString(R.string.pleaseSelectDP)
                        toast(this, msg)
                    }
                    else -> {
                        // both are selected
                        var status = false
                        // A trip counts as a round trip when the app allows round trips and a
                        // return date is stored.
                        if (AppData.isRoundTrip!! && returnDate.isNotEmpty()) {
                            status = true
                        }

                        if (status) {
                            // Round trip
                            val boardingPoint = Stage()
                            boardingPoint.setId(ModelPreferencesManager.getString("pref boarding id")!!)
                            boardingPoint.setName(ModelPreferencesManager.getString("pref boarding")!!)

                            val droppingPoint = Stage()
                            droppingPoint.setId(ModelPreferencesManager.getString("pref dropping id")!!)
                            droppingPoint.setName(ModelPreferencesManager.getString("pref dropping")!!)

                            if (isRound) {
                                setBoardingPointReturn(boardingPoint)
                                setDroppingPointReturn(droppingPoint)
                                val intent = Intent(this, TravellersActivity::class.java)
                                intent.putExtra(getString(R.string.SOURCE), boardingPt)
                                intent.putExtra(getString(R.string.DESTINATION), droppingPt)
                                startActivity(intent)
                            } else {
                                setBoardingPoint(boardingPoint)
                                setDroppingPoint(droppingPoint)
                                ModelPreferencesManager.putString(
                                    "pref journey date day",
                                    journeyDate
                                )
                                ModelPreferencesManager.putString(
                                    "pref is return type",
                                    getString(R.string.TRUE)
                                )
                                // The outbound leg goes back to route search with SCREEN_IS_ROUND
                                // set, so the next CoachActivity instance handles the return leg.
                                val intent =
                                    Intent(this, AvailableRoutesActivity::class.java)
                                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                                startActivity(intent)
                            }
                        } else {
                            // One way Trip
                            val boardingPoint = Stage()
                            boardingPoint.setId(ModelPreferencesManager.getString("pref boarding id")!!)
                            boardingPoint.setName(ModelPreferencesManager.getString("pref boarding")!!)
                            setBoardingPoint(boardingPoint)

                            val droppingPoint = Stage()
                            droppingPoint.setId(ModelPreferencesManager.getString("pref dropping id")!!)
                            droppingPoint.setName(ModelPreferencesManager.getString("pref dropping")!!)
                            setDroppingPoint(droppingPoint)

                            ModelPreferencesManager.putString("pref source id", sourceId)
                            ModelPreferencesManager.putString("pref dest id", destinationId)
                            // These keys receive boardingAt and dropOff, replacing the names
                            // stored under them. The Stage names above were read before this
                            // overwrite.
                            ModelPreferencesManager.putString("pref boarding", boardingAt)
                            ModelPreferencesManager.putString("pref dropping", dropOff)
                            ModelPreferencesManager.putString("pref journey date day", journeyDate)
                            ModelPreferencesManager.putString(
                                "pref is return type",
                                getString(R.string.FALSE)
                            )
                            val intent = Intent(this, TravellersActivity::class.java)
                            intent.putExtra(getString(R.string.SOURCE), boardingPt)
                            intent.putExtra(getString(R.string.DESTINATION), droppingPt)
                            startActivity(intent)
                        }

                    }
                }
            } else {
                // Without BP/DP fares, points are chosen on the next screen. gotoBPDP makes the
                // following onResume keep this selection instead of clearing it and reloading.
                gotoBPDP = true
                val intent = Intent(this, BoardingDroppingActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
                intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
                intent.putExtra(getString(R.string.DURATION), journeyDuration)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(getString(R.string.BUS_TYPE), busType)
                intent.putExtra(getString(R.string.BUS_NAME), busName)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), departureTime)
                intent.putExtra(getString(R.string.RESERVATION_ID), resId)
                startActivity(intent)
            }

        } else {
            val msg = getString(R.string.pleaseSelectSeat)
            toast(this, msg)
        }
    }

    /**
     * Handles results from the point picker launched in init. Anything other than RESULT_OK is
     * ignored. A null data intent yields "null" texts, which match neither selection type, so
     * nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            val selectionType = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
            val cityName = data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
            val cityId = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

            // Updates the visible label and the matching id field.
            if (selectionType == getString(R.string.selectBoarding)) {
                tv_source.text = cityName
                boardingAt = cityId
            } else if (selectionType == getString(R.string.selectDropping)) {
                tv_destination.text = cityName
                dropOff = cityId
            }
        }
    }

    /**
     * Shows the colour legend grid in a title-less, transparent dialog. Back does not close it,
     * but touching outside does, and it is also dismissed after 5000 ms. Before the first
     * successful load the legend list is empty, so no adapter is attached.
     */
    private fun legendColorsDialog() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_legend_colors)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        Log.d(TAG, "colorLegendsList ${colorLegendsList.size}")
        if (colorLegendsList.isNotEmpty())
            setColorLegendAdapter(dialog)
        // The close button is hidden, so its listener only matters if the button is shown again.
        dialog.findViewById<ImageView>(R.id.button_close).gone()
        dialog.findViewById<ImageView>(R.id.button_close).setOnClickListener { dialog.cancel() }
        dialog.show()
        // The no-argument Handler uses the current thread's looper. This is called from a click
        // handler, so the dismiss runs on the UI thread.
        Handler().postDelayed({
            dialog.dismiss()
        }, 5000)
    }

    private fun setColorLegendAdapter(dialog: Dialog) {
        // Three legend items per row.
        layoutManagerGrid = GridLayoutManager(this, 3)
        dialog.findViewById<RecyclerView>(R.id.rvLegendColors).layoutManager = layoutManagerGrid
        colorLegendsAdapter = ColorLegendsAdapter(this, colorLegendsList)
        dialog.findViewById<RecyclerView>(R.id.rvLegendColors).adapter = colorLegendsAdapter
    }

    private fun setFilterAdapter() {

        // The horizontal RecyclerView gets the adapter with this activity as item listener, so
        // adapter taps arrive in onClick(view, position). The chip row in layout_filter_price is
        // then drawn for index 0.
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvFilter.layoutManager = layoutManager
        filterPriceAdapter = FilterPriceAdapter(this, this, filterPriceList)
        rvFilter.adapter = filterPriceAdapter
        setFilterViews(0)
    }

    /**
     * Rebuilds the chip row with one inflated item per filterPriceList entry and highlights the
     * chip at selected. For that chip it zeroes the counters, stores its price in
     * selectedFilterPrice and rebuilds both grids. For example, selected 2 in ["ALL", "500",
     * "650"] counts only seats priced 650. Nothing happens when the list is empty.
     */
    private fun setFilterViews(selected: Int) {
        if (filterPriceList.size > 0) {
            seletedFareTab = selected
            layout_filter_price.visibility
            layout_filter_price.removeAllViews()
            layout_filter_price.visibility
            for (position in 0..filterPriceList.size - 1) {
                val view: View = layoutInflater.inflate(R.layout.item_fare_list, null)
                val tv = view.findViewById<TextView>(R.id.tvFilterPrice)
                val cvLayoutFilter = view.findViewById<LinearLayout>(R.id.layoutFilter)

                // "ALL" is shown as is; every other chip gets the currency prefix.
                if (filterPriceList[position].getPrice() == "ALL") tv.text =
                    filterPriceList[position].getPrice().toString()
                else tv.text =
                    "${AppData.currencyType}" + " " + filterPriceList[position].getPrice()
                if (selected == position) {
                    cvLayoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
                    tv.setTextColor(resources.getColor(R.color.colorWhite))
                    lowerAvailableSeat = 0
                    upperAvailableSeat = 0
                    selectedFilterPrice = filterPriceList[selected].getPrice().toString()
                    // The rebuild happens only for the selected index, so once per call. An
                    // out-of-range index rebuilds nothing and leaves the counters unchanged.
                    serviceDetailsResponse(serviceDetails, selected)
                } else {
                    cvLayoutFilter.background =
                        resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
                    tv.setTextColor(resources.getColor(R.color.colorBlackShadow))
                }

                // The chip's index is kept in its tag for the click handler. Tapping the
                // highlighted chip does nothing, and any other chip redraws the row with that chip
                // selected.
                cvLayoutFilter.tag = position
                cvLayoutFilter.setOnClickListener {
                    if (seletedFareTab != cvLayoutFilter.tag as Int) {
                        setFilterViews(cvLayoutFilter.tag as Int)
                        lowerAvailableSeat = 0
                        upperAvailableSeat = 0
                        selectedFilterPrice = filterPriceList[cvLayoutFilter.tag as Int].getPrice().toString()
                        serviceDetailsResponse(serviceDetails, cvLayoutFilter.tag as Int)
                    }
                }
                layout_filter_price.addView(view)
            }
        } else {
            layout_filter_price.visibility
        }
    }

    /**
     * Callback from FilterPriceAdapter: applies the fare at position and rebuilds both grids. It
     * does not change seletedFareTab or the highlighted chip in layout_filter_price.
     */
    override fun onClick(view: View, position: Int) {
        lowerAvailableSeat = 0
        upperAvailableSeat = 0
        selectedFilterPrice = filterPriceList[position].getPrice().toString()
        serviceDetailsResponse(serviceDetails, position)
    }
}
