/*
 * Shows the bus services found for one origin, destination and journey date, and lets the user
 * filter, sort and pick one. Route values come from the launching intent and are then overwritten
 * by any stored preferences. availableRoutesApi sends the search, and success loads the reply into
 * availableRoutesList, which backs AvailableRoutesAdapter. FilterActivity results arrive in
 * onActivityResult, and the two on-screen radio groups drive setFilterSelection through
 * onCheckedChanged; both paths narrow the adapter with filterList. Several list fields carry
 * results from one step to the next, so the order of filter steps changes what is shown, and a tap
 * opens CoachActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AvailableRoutesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getAvailableRoutes
import com.pelvemex.mba.tsoperator.util.common.getDateMD
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getNextDate
import com.pelvemex.mba.tsoperator.util.common.getNextDate2
import com.pelvemex.mba.tsoperator.util.common.getPreviousDate
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isNextDate
import com.pelvemex.mba.tsoperator.util.common.isPreviousDate
import com.pelvemex.mba.tsoperator.util.common.setAvailableRoutes
import com.pelvemex.mba.tsoperator.util.common.setBusAmenities
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_available_routes.*
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call

/**
 * The activity is its own listener for list taps, view clicks, API callbacks, radio-group changes
 * and touches on the four bus-type buttons, so every handler below reads and writes the same
 * fields.
 */
class AvailableRoutesActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener {
    private val TAG = "AvailableRoutesActivity"
    /**
     * True when this screen picks the return leg of a round trip; then origin and destination are
     * loaded swapped from preferences and the pick is stored under the return keys.
     */
    private var isRound = false
    /**
     * Services from the last successful search; each new adapter is built over this list, and
     * sorting either reorders it in place or replaces it with getAvailableRoutes().
     */
    private var availableRoutesList: MutableList<Result> = mutableListOf()
    private var source = ""
    private var destination = ""
    private var sourceId = ""
    private var destinationId = ""
    /**
     * Expected as yyyy-MM-dd, the format valueInterchange parses; onCreate and most later steps
     * read it with !!, so the intent or preferences must supply it.
     */
    private var journeyDate: String? = null
    /**
     * Non-empty only when a return date is stored; together with AppData.isRoundTrip it turns on
     * the depart/return tabs and the return-leg storage keys.
     */
    private var returnDate = ""
    /**
     * Last sort and single-type choices from FilterActivity, sent back to it so it reopens with
     * them selected.
     */
    private var sortType = ""
    private var busTypeSingle = ""
    /**
     * Selections exchanged with FilterActivity so it can redisplay them; the filtering itself
     * reads departureTime and arrivalTime.
     */
    private var departureList = ArrayList<FilterBy>()
    private var arrivalList = ArrayList<FilterBy>()
    /**
     * Bus-type entries whose isSelected flags tell FilterActivity what is marked; init fills four,
     * and an Apply result replaces the list with the one FilterActivity returns.
     */
    private var busList = ArrayList<BusType>()
    /**
     * Filter names last passed to setFilterSelection, such as Sleeper and AC, used to mark busList
     * before FilterActivity opens.
     */
    private var selectedBusType = ArrayList<String>()
    /**
     * Empty unless the stored login holds a token; the empty case selects the search request
     * without a token.
     */
    private var authToken: String = ""
    /**
     * Output of the latest filter step; when it is non-empty, a tap on the list is read against it
     * instead of availableRoutesList.
     */
    private var filteredList: MutableList<Result> = mutableListOf()
    /**
     * Null until an Apply result includes bus types; while it is set, setFilterSelection does not
     * reseed listForFilter from availableRoutesList.
     */
    private var individualList: MutableList<Result>? = null
    /**
     * Input list for the time-range filters and the single bus-type branch of setFilterSelection.
     */
    private var listForFilter: MutableList<Result> = mutableListOf()
    /**
     * Input to the two-filter branch of setFilterSelection, which also sets it at its end.
     */
    private var updatedList: MutableList<Result> = mutableListOf()
    /**
     * Time ranges such as 06:00 - 12:00 from FilterActivity; a service passes when its time falls
     * in any one of them.
     */
    private var departureTime = ArrayList<FilterBy>()
    private var arrivalTime = ArrayList<FilterBy>()
    private lateinit var searchListAdapter: AvailableRoutesAdapter
    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager
    /**
     * Button and text colours from the stored theme, reused when a depart or return tab is tapped;
     * they stay empty when no theme is stored.
     */
    private var selectedColorBg: String? = ""
    private var selectedColor: String? = ""
    /**
     * Ids of the first boarding and drop-off points of the tapped service, sent to CoachActivity
     * when AppData.isAllowBpDpFare is false.
     */
    private var boardingAt = ""
    private var dropOff = ""
    /**
     * Text of the last search request, logged and passed to ApiRepo with the call.
     */
    private lateinit var availableRoutesUrl: String

    /**
     * Applies the stored theme colours to the toolbar, sort bar, labels, background, filter button
     * and arrow icons; with no stored theme the layout's own colours stay. Color.parseColor throws
     * IllegalArgumentException on text it cannot read, so the stored values must be colour strings
     * such as #RRGGBB.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.appColorResponse
        if (appColorResponse != null) {
            selectedColorBg = appColorResponse.iconsAndButtonsColor
            selectedColor = appColorResponse.textTitleColor

            changeColorCode(
                appColorResponse.navBgColor,
                toolbar,
                3,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                layout_sort_filter,
                4,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                tv_back,
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse.textTitleColor,
                tvSortFilter,
                0,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                tvDate,
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse.viewBgColor,
                main_layout,
                4,
                appColorResponse.textFieldPlaceholderColor
            )
            filterFab.backgroundTintList =
                ColorStateList.valueOf(Color.parseColor(appColorResponse.iconsAndButtonsColor))
            searchtoolbar_image_back.setColorFilter(Color.parseColor(appColorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
            imgNextDate.setColorFilter(Color.parseColor(appColorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
            imgPreDate.setColorFilter(Color.parseColor(appColorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * init must run before the date arrows are set, because init is what fills journeyDate from
     * the intent or preferences.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_routes)
        setColorTheme()
        init()
        setPreNextDateVisibility()
        if (isPreviousDate(journeyDate!!))
            imgPreDate.gone()
        else
            imgPreDate.visible()

        // The return-leg search logs a different event name from the first-leg search.
        if (isRound)
            updateFirebase("tripSearch", "roundTripSearch", this)
        else
            updateFirebase("tripSearch", "homeTripSearch", this)
    }

    /**
     * Reads route values from the intent, then getPrefData overwrites any that preferences hold,
     * so stored values win. After that it sets the header, builds the bus-type list, wires the
     * listeners, sets up the round-trip tabs and starts the first search, or shows the no-network
     * toast.
     */
    private fun init() {
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND)))
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)

        if (intent.hasExtra(getString(R.string.SOURCE)))
            source = intent.getStringExtra(getString(R.string.SOURCE)).toString()

        if (intent.hasExtra(getString(R.string.DESTINATION)))
            destination = intent.getStringExtra(getString(R.string.DESTINATION)).toString()

        if (intent.hasExtra(getString(R.string.SOURCE_ID)))
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)).toString()

        if (intent.hasExtra(getString(R.string.DESTINATION_ID)))
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)).toString()

        if (intent.hasExtra(getString(R.string.JOURNEY_DATE)))
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))

        Log.d(TAG, "journeyDate==> $journeyDate")

        getPrefData()

        tv_back.text = "$source-$destination"
        // With per-point fares, the header keeps only the part after the last comma of each place
        // name. Example: source Stop,Town with sourceId 5:x and destination City give Town-City; a
        // sourceId that starts with -1: keeps the whole source text.
        if (AppData.isAllowBpDpFare) {
            val b = when {
                (!sourceId.startsWith("-1:") && source.contains(",")) -> {
                    val split: List<String> = source.split(",")
                    split[split.size - 1]
                }
                else -> {
                    source
                }
            }
            val d = when {
                (!destinationId.startsWith("-1:") && destination.contains(",")) -> {
                    val split: List<String> = destination.split(",")
                    b + "-" + split[split.size - 1]
                }
                else -> {
                    b + "-" + destination
                }
            }
            tv_back.text = d
        }
        // Only a non-empty date is formatted for the date label.
        if (journeyDate!!.isNotEmpty())
            tvDate.text = getDateMD(journeyDate!!)

        // The list is cleared before adding. On the abc subdomain the first two entries take the
        // shuttle and sprinter strings, elsewhere Seater and Sleeper, the same names
        // getSelectedFilter produces for that subdomain.
        busList.clear()

        val busTypeA = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain))
            busTypeA.busType = getString(R.string.shuttle)
        else
            busTypeA.busType = "Seater"
        busTypeA.icon = R.drawable.ic_seater
        busList.add(busTypeA)

        val busTypeB = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain))
            busTypeB.busType = getString(R.string.sprinter)
        else
            busTypeB.busType = "Sleeper"
        busTypeB.icon = R.drawable.ic_sleeper_seat
        busList.add(busTypeB)

        val busTypeC = BusType()
        busTypeC.busType = "AC"
        busTypeC.icon = R.drawable.ic_ac
        busList.add(busTypeC)

        val busTypeD = BusType()
        busTypeD.busType = "Non-AC"
        busTypeD.icon = R.drawable.ic_no_ac
        busList.add(busTypeD)

        clickListener()

        // The depart/return tabs appear only for round trips with a stored return date. On the
        // return leg the route is swapped and the header and date label are rebuilt from the
        // swapped values. In both branches the tabs are disabled, so taps on them reach no
        // handler.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            layout_journey_type.visible()
            if (isRound) {
                valueInterchange()
                tv_back.text = "$source-$destination"
                if (journeyDate!!.isNotEmpty())
                    tvDate.text = getDateMD(journeyDate!!)
                img_tick.visible()
                btn_return.setBackgroundResource(R.drawable.tab_button_selected_)
                btn_return.setTextColor(resources.getColor(R.color.colorRed))
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselected_)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                btn_return.isEnabled = false
                btn_depart.isEnabled = false
            } else {
                // Reloads the stored route in its normal order for the first leg.
                getPrefData()
                img_tick.gone()
                btn_return.setBackgroundResource(R.drawable.tab_button_unselected_)
                btn_return.setTextColor(resources.getColor(R.color.colorDimShadow6))
                btn_return.isEnabled = false
                btn_depart.isEnabled = false
            }
        } else
            layout_journey_type.gone()

        if (isNetworkAvailable())
            availableRoutesApi()
        else
            noNetworkToast()
    }

    /**
     * Loads the stored route in reverse for the return leg: the stored source becomes the
     * destination and the stored destination becomes the source, each with its id. The leg date
     * comes from the date last changed with the arrows, when one is stored.
     */
    private fun valueInterchange() {
        if (ModelPreferencesManager.getString("pref source") != null)
            destination = ModelPreferencesManager.getString("pref source")!!
        if (ModelPreferencesManager.getString("pref source id") != null)
            destinationId = ModelPreferencesManager.getString("pref source id")!!

        if (ModelPreferencesManager.getString("pref dest") != null)
            source = ModelPreferencesManager.getString("pref dest")!!
        if (ModelPreferencesManager.getString("pref dest id") != null)
            sourceId = ModelPreferencesManager.getString("pref dest id")!!

        if (ModelPreferencesManager.getString("pref journey date changed") != null)
            journeyDate = ModelPreferencesManager.getString("pref journey date changed")!!

        // When a return date is stored, a leg date after it is replaced by getNextDate of itself,
        // and a null or empty leg date takes the return date. SimpleDateFormat.parse throws
        // ParseException if either text is not yyyy-MM-dd.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            val returnJourneyDate = ModelPreferencesManager.getString("pref return date")!!
            Log.d(TAG, "journeyDate===> $journeyDate returnJourneyDate ${returnJourneyDate}")
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            if (journeyDate != null && journeyDate!!.isNotEmpty()) {
                val d1: Date = sdf.parse(journeyDate!!)
                val d2: Date = sdf.parse(returnJourneyDate)
                if (d1.after(d2)) {
                    journeyDate = journeyDate?.let { getNextDate(it) }
                }
            } else
                journeyDate = returnJourneyDate
        }
    }

    /**
     * Takes the auth token from the stored login and each route value from preferences; a key with
     * no stored value leaves its field unchanged, so values read from the intent survive.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.loginResponse != null) {
            val loginResponse = ModelPreferencesManager.loginResponse
            val body = loginResponse?.body
            val customer = body?.customer
            val authenticationToken = customer?.authenticationToken
            if (authenticationToken != null) {
                authToken = authenticationToken
            }
        }

        if (ModelPreferencesManager.getString("pref source") != null)
            source = ModelPreferencesManager.getString("pref source")!!
        if (ModelPreferencesManager.getString("pref source id") != null)
            sourceId = ModelPreferencesManager.getString("pref source id")!!

        if (ModelPreferencesManager.getString("pref dest") != null)
            destination = ModelPreferencesManager.getString("pref dest")!!
        if (ModelPreferencesManager.getString("pref dest id") != null)
            destinationId = ModelPreferencesManager.getString("pref dest id")!!

        if (ModelPreferencesManager.getString("pref journey date") != null)
            journeyDate = ModelPreferencesManager.getString("pref journey date")!!

        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        Log.d(TAG, "destination=> pref  $destination destinationId $destinationId sourceId $sourceId")
    }

    /**
     * Sends every click to onClick(View), both radio groups to onCheckedChanged, and the four
     * bus-type buttons to onTouch so that a checked button can be unchecked.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        imgPreDate.setOnClickListener(this)
        imgNextDate.setOnClickListener(this)
        layout_sort_filter.setOnClickListener(this)
        btn_depart.setOnClickListener(this)
        btn_return.setOnClickListener(this)
        tvDate.setOnClickListener(this)
        rg1.setOnCheckedChangeListener(this)
        rg2.setOnCheckedChangeListener(this)
        layout_sleeper.setOnTouchListener(this)
        layout_seater.setOnTouchListener(this)
        layout_ac.setOnTouchListener(this)
        layout_non_ac.setOnTouchListener(this)
        filterFab.setOnClickListener(this)
    }

    /**
     * Builds the search call with or without the auth token, keeps the request text, and hands the
     * call to ApiRepo together with progress_bar and this activity, which implements ApiListener's
     * success, error and failure.
     */
    private fun availableRoutesApi() {
        val apiService = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )

        if (authToken.isEmpty()) {
            val availableRoutesCall: Call<AvailableRoutesModel> =
                apiService.availableRoutes(sourceId, destinationId, journeyDate!!)

            availableRoutesUrl = availableRoutesCall.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            ApiRepo.callRetrofit(availableRoutesCall, this, availableRoutesUrl, this,
                progress_bar, this)
        } else {
            val availableRoutesCall: Call<AvailableRoutesModel> =
                apiService.availableRoutesWithToken(sourceId, destinationId, journeyDate!!, authToken)

            availableRoutesUrl = availableRoutesCall.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            ApiRepo.callRetrofit(availableRoutesCall, this, availableRoutesUrl, this,
                progress_bar, this)
        }
    }

    /**
     * Creates a new layout manager and adapter over availableRoutesList on every call, replacing
     * whatever adapter the list had. The accent colour is iconsAndButtonsColor only when
     * textTitleColor is exactly 7 characters long, as in #3e4095; otherwise the fixed default is
     * used.
     */
    private fun setSearchListAdapter() {
        val appColorResponse = ModelPreferencesManager.appColorResponse

        val color = if (appColorResponse != null && appColorResponse.textTitleColor?.length == 7) {
            appColorResponse.iconsAndButtonsColor.toString()
        } else {
            "#3e4095"
        }
        layoutManagerBooking = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSearchList.layoutManager = layoutManagerBooking
        searchListAdapter = AvailableRoutesAdapter(this, this, availableRoutesList, color)
        rvSearchList.adapter = searchListAdapter
    }

    /**
     * Handles a tap on a service: stores its schedule, reservation id, amenities, tax status,
     * isBima flag, bus name and type, then opens CoachActivity with the route and service details.
     * Any exception, such as a position outside the list, is logged and CoachActivity is not
     * opened.
     */
    override fun onClick(view: View, position: Int) {
        try {
            // A non-empty filter result replaces availableRoutesList, so the position from the
            // adapter is read against the filtered list on screen; the replacement stays for later
            // taps.
            if (!filteredList.isNullOrEmpty())
                availableRoutesList = filteredList
            Log.d(
                TAG,
                "originId====> ${availableRoutesList[position].originId} destinationId ${availableRoutesList[position].destinationId} reservationId ${availableRoutesList[position].reservationId} filteredList ${filteredList.size}"
            )

            // On the return leg of a round trip the schedule and reservation id go to the return
            // keys; in every other case they go to the first-leg keys.
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                if (isRound) {
                    setScheduleReturn(availableRoutesList[position])
                    ModelPreferencesManager.putString(
                        "pref reservation id return",
                        availableRoutesList[position].reservationId.toString()
                    )
                } else {
                    setSchedule(availableRoutesList[position])
                    ModelPreferencesManager.putString(
                        "pref reservation id",
                        availableRoutesList[position].reservationId.toString()
                    )
                }
            } else {
                setSchedule(availableRoutesList[position])
                ModelPreferencesManager.putString(
                    "pref reservation id",
                    availableRoutesList[position].reservationId.toString()
                )
            }
            // A null amenity list is stored as an empty list.
            if(availableRoutesList[position].busAmenities != null)
                setBusAmenities(availableRoutesList[position].busAmenities!!)
            else
                setBusAmenities(ArrayList())

            ModelPreferencesManager.putString("pref tax status", availableRoutesList[position].taxStatus)

            // Only an explicit true sets bimaEnabled; null and false both leave it false.
            AppData.bimaEnabled = availableRoutesList[position].isBima == true

            // The service's own ids replace the searched ids when present, and these are the ids
            // sent to CoachActivity.
            if (availableRoutesList[position].originId != null)
                sourceId = availableRoutesList[position].originId.toString()
            if (availableRoutesList[position].destinationId != null)
                destinationId = availableRoutesList[position].destinationId.toString()

            updateFirebase("serviceselection", "serviceSelection", this)

            // A failure while computing the next date is logged and the tap goes on; a null
            // journeyDate stores the text null, because toString on null gives that.
            try {
                val nextDate = journeyDate?.let { getNextDate2(it) }
                AppData.nextDate = nextDate.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ModelPreferencesManager.putString(
                "pref bus name",
                availableRoutesList[position].number
            )
            ModelPreferencesManager.putString(
                "pref bus type",
                availableRoutesList[position].busType
            )

            val returnIntent = Intent(this@AvailableRoutesActivity, CoachActivity::class.java)
            returnIntent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
            returnIntent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
            returnIntent.putExtra(getString(R.string.BUS_TYPE), availableRoutesList[position].busType)
            returnIntent.putExtra(getString(R.string.DESCRIPTION), availableRoutesList[position].description)
            returnIntent.putExtra(getString(R.string.IS_SHOW_DESCRIPTION), availableRoutesList[position].is_show_description)
            returnIntent.putExtra(getString(R.string.BUS_NAME), availableRoutesList[position].number)
            returnIntent.putExtra( getString(R.string.DEPARTURE_TIME), availableRoutesList[position].depTime)
            returnIntent.putExtra(getString(R.string.RESERVATION_ID), availableRoutesList[position].reservationId.toString())
            returnIntent.putExtra(getString(R.string.SOURCE), source)
            returnIntent.putExtra( getString(R.string.DESTINATION), destination)
            returnIntent.putExtra(getString(R.string.SOURCE_ID), sourceId)
            returnIntent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
            // With per-point fares, the boarding point whose name equals the text before the first
            // comma of source is chosen. Example: source Stop,Town picks the point named Stop and
            // sends Stop,<origin> - <time>. With no match, no boarding extra is sent; drop-off
            // works the same way with destination.
            if (AppData.isAllowBpDpFare) {
                var boardingPointId: String
                var id: String
                if (!availableRoutesList[position].boardingPointDetails.isNullOrEmpty() && availableRoutesList[position].boardingPointDetails!!.size > 0) {
                    val findBp = availableRoutesList[position].boardingPointDetails!!
                        .find { bpDetails -> bpDetails.name.toString() == source.split(",")[0] }
                    if(findBp!=null) {
                        // The matched point's name and id are also stored under the boarding keys.
                        ModelPreferencesManager.putString("pref boarding", findBp.name.toString())
                        ModelPreferencesManager.putString(
                            "pref boarding id",
                            findBp.id.toString()
                        )
                        boardingPointId = findBp.name + "," + availableRoutesList[position].origin + " - " + findBp.time
                        returnIntent.putExtra(getString(R.string.BOARDING_DETAILS), boardingPointId)
                    }
                }
                if (!availableRoutesList[position].dropOffDetails.isNullOrEmpty() && availableRoutesList[position].dropOffDetails!!.size > 0) {
                    val findDp = availableRoutesList[position].dropOffDetails!!
                        .find { dpDetails -> dpDetails.name.toString() == destination.split(",")[0] }
                    if(findDp!=null){
                        ModelPreferencesManager.putString("pref dropping id", findDp.id.toString())
                        ModelPreferencesManager.putString("pref dropping", findDp.name.toString())
                        id = findDp.name + "," + availableRoutesList[position].destination + " - " + findDp.time
                        returnIntent.putExtra(getString(R.string.DROPPING_DETAILS), id)
                    }
                }
            } else {
                // Without per-point fares the first boarding and drop-off points are used; when a
                // list or id is null, the value kept from an earlier tap is sent instead.
                availableRoutesList[position].boardingPointDetails?.get(0)?.id?.let { boardingAt = it.toString() }
                availableRoutesList[position].dropOffDetails?.get(0)?.id?.let { dropOff = it.toString() }
                returnIntent.putExtra(getString(R.string.BOARDING_AT), boardingAt)
                returnIntent.putExtra(getString(R.string.DROP_OFF), dropOff)
            }
            startActivity(returnIntent)
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Dispatches taps by view id; ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.filterFab,
            R.id.layout_sort_filter -> {
                // Marks the busList entries named in selectedBusType so FilterActivity opens with
                // the current bus types; with no selection, every entry is unmarked. Example:
                // selectedBusType [Sleeper, AC] marks the Sleeper and AC entries.
                if (selectedBusType.isEmpty()) {
                    for (i in busList.indices)
                        busList[i].isSelected = false
                } else {
                    for (i in busList.indices)
                        busList[i].isSelected = false

                    for (i in busList.indices) {
                        for (j in selectedBusType.indices) {
                            if (busList[i].busType == selectedBusType[j]) {
                                busList[i].isSelected = true
                            }
                        }
                    }
                }
                // This assigns the activity's intent property, so later getIntent calls return
                // this filter intent rather than the launching one; the result comes back in
                // onActivityResult.
                intent = Intent(this, FilterActivity::class.java)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION), tv_back.text.toString())
                intent.putExtra(getString(R.string.SORT_TYPE), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busList)
                startActivityForResult(intent, 1008)
            }
            // The tabs only restyle themselves and show or hide layout_depart; they start no
            // search.
            R.id.btn_depart -> {
                changeColorCode(selectedColor, btn_depart, 1, selectedColorBg)
                txt_depart.setTextColor(resources.getColor(R.color.colorWhite))
                btn_return.setBackgroundResource(R.drawable.tab_button_unselected_)
                btn_return.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.visible()
            }
            R.id.btn_return -> {
                changeColorCode(selectedColor, btn_return, 1, selectedColorBg)
                btn_return.setTextColor(resources.getColor(R.color.colorWhite))
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselected_)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.gone()
            }
            // The chosen date returns in onActivityResult under the calendar tag.
            R.id.tvDate -> {
                startActivityForResult(Intent(this, CalendarActivity::class.java), 1012)
            }
            // Moves the date back, stores it under the changed-date key that valueInterchange
            // reads, refreshes the arrows and label, clears both radio groups and the bus-type
            // marks, then searches again.
            R.id.imgPreDate -> {
                journeyDate = journeyDate?.let { getPreviousDate(it) }
                ModelPreferencesManager.putString("pref journey date changed", journeyDate)
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) }
                bottomLayoutVisibility()
                for (i in busList.indices)
                    busList[i].isSelected = false
                if (isNetworkAvailable())
                    availableRoutesApi()
                else
                    noNetworkToast()
            }

            // Same steps as the previous-date arrow, moving forward with getNextDate.
            R.id.imgNextDate -> {
                journeyDate = journeyDate?.let { getNextDate(it) }
                ModelPreferencesManager.putString("pref journey date changed", journeyDate)
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) }
                bottomLayoutVisibility()
                for (i in busList.indices)
                    busList[i].isSelected = false
                if (isNetworkAvailable())
                    availableRoutesApi()
                else
                    noNetworkToast()
            }
        }
    }

    /**
     * Unchecks both radio groups; RadioGroup.clearCheck notifies the group's
     * OnCheckedChangeListener, so onCheckedChanged reruns setFilterSelection.
     */
    private fun bottomLayoutVisibility() {
        rg1.clearCheck()
        rg2.clearCheck()
    }

    /**
     * Filters the services by the bus types chosen in the radio groups and shows the result. Two
     * names, one from each group, require a service to match both; no name gives the list from
     * getAvailableRoutes; one name matches that type alone.
     */
    private fun setFilterSelection(selectedFilters: ArrayList<String>) {
        selectedBusType = selectedFilters
        filteredList = mutableListOf()

        // The two-filter case scans updatedList, splitting each busType on commas and trimming
        // each token. Example: Sleeper, AC with filters [Sleeper, AC] sets the first flag on
        // Sleeper and the second on AC, so the service is added. The first filter may also match
        // by substring, and a token containing Semi counts for Seater but not for Sleeper.
        if (selectedFilters.isNotEmpty() && selectedFilters.size > 1) {
            Log.d(TAG, "selectedFilters0===> ${selectedFilters[0]} selectedFilters1===> ${selectedFilters[1]}")

            for (i in updatedList.indices) {
                var isFirstFilterAvailable = false
                var isSecondFilterAvailable = false
                val busType = updatedList[i].busType
                val split: List<String>? = busType?.split(",")
                split?.forEach {
                    val infoBusType = it.trim()
                    if (infoBusType.equals(selectedFilters[0], true))
                        isFirstFilterAvailable = true
                    // a "Semi" sleeper is not counted as a sleeper
                    else if (infoBusType.contains(selectedFilters[0], true))
                        isFirstFilterAvailable =
                            !(selectedFilters[0] == "Sleeper" && infoBusType.contains("Semi", true))
                    else if (infoBusType.contains("Semi", true) && selectedFilters[0] == "Seater")
                        isFirstFilterAvailable = true
                    else if (infoBusType.equals(
                            selectedFilters[1],
                            true
                        )
                    )
                        isSecondFilterAvailable = true
                }
                Log.d(TAG, "isFirstFilterAvailable $isFirstFilterAvailable isSecondFilterAvailable $isSecondFilterAvailable")
                // The contains check keeps a service from being added twice.
                if (isFirstFilterAvailable && isSecondFilterAvailable && !(filteredList.contains(updatedList[i])))
                    filteredList.add(updatedList[i])
            }
        } else if (selectedFilters.isEmpty()) {
            filteredList = getAvailableRoutes()
        } else {
            // listForFilter is seeded from availableRoutesList only when no bus-type filter has
            // run. Once onActivityResult sets individualList, it keeps the time-filtered list
            // chosen there until the next search result arrives.
            if (individualList == null && listForFilter.isEmpty())
                listForFilter = availableRoutesList
            // For one filter, the last token containing the filter name is kept, then the service
            // is tested against each busList entry.
            for (i in listForFilter.indices) {
                val busType = listForFilter[i].busType
                val split: List<String>? = busType?.split(",")
                var isMatchingSeaterBusType = ""
                split?.forEach {
                    val infoBusType = it.trim()
                    if (infoBusType.contains(selectedFilters[0], true)) {
                        isMatchingSeaterBusType = infoBusType
                    }

                }
                for (j in busList.indices) {

                    // Sleeper or sprinter: the kept token must not contain Semi and must contain a
                    // busList name; the Sleeper token contains the Sleeper entry, so it is added.
                    if (selectedFilters[0] == "Sleeper" || selectedFilters[0] == getString(R.string.sprinter)) {
                        if (!isMatchingSeaterBusType.contains("Semi", true) && isMatchingSeaterBusType.contains(busList[j].busType!!)) {
                            if (!(filteredList.contains(listForFilter[i])))
                                filteredList.add(listForFilter[i])
                        }
                    } else if (selectedFilters[0] == "Seater" || selectedFilters[0] == getString(R.string.shuttle)) {
                        if (isMatchingSeaterBusType.contains(busList[j].busType!!,false) || listForFilter[i].busType!!.contains("Semi",false)) {
                            if (!(filteredList.contains(listForFilter[i])))
                                filteredList.add(listForFilter[i])
                        }
                    } else {
                        // AC or Non-AC: a token must equal the filter ignoring case and also equal
                        // a busList name. Example: filter AC with Seater, Non-AC finds no token
                        // equal to AC, so the service is left out even though Non-AC contains AC.
                        var matchingBusType = ""
                        split?.forEach {
                            val infoBusType = it.trim()
                            if (infoBusType.equals(
                                    selectedFilters[0],
                                    true
                                )
                            ) {
                                matchingBusType = infoBusType
                            }
                        }
                        if (busList[j].busType.equals(matchingBusType, true)) {
                            if (!(filteredList.contains(listForFilter[i])))
                                filteredList.add(listForFilter[i])
                        }
                    }
                }
            }
        }

        // The adapter is rebuilt over availableRoutesList and then narrowed to filteredList.
        setSearchListAdapter()
        if (!filteredList.isNullOrEmpty())
            updatedList = filteredList
        layoutVisibility(filteredList)
        searchListAdapter.filterList(filteredList)
        // After this call updatedList is availableRoutesList when no time range is set, otherwise
        // filteredList, and the next two-filter run reads it.
        updatedList =
            if (departureTime.isNullOrEmpty() && arrivalTime.isNullOrEmpty())
                availableRoutesList
            else
                filteredList
    }

    /**
     * Keeps the services whose busType contains the name, case-sensitively, without reading or
     * changing listForFilter. Example: Sleeper keeps Sleeper, AC and Semi Sleeper, but not
     * sleeper.
     */
    private fun setFilterSingleSelection(busTypeSingle: String) {
        this.busTypeSingle = busTypeSingle
        filteredList = mutableListOf()

        for (i in availableRoutesList.indices) {
            val busType = availableRoutesList[i].busType
            if (busType!!.contains(busTypeSingle, false)) {
                if (!(filteredList.contains(availableRoutesList[i])))
                    filteredList.add(availableRoutesList[i])
            }
        }
        layoutVisibility(filteredList)
        searchListAdapter.filterList(filteredList)
    }

    /**
     * Hides the previous or next arrow according to isPreviousDate and isNextDate on journeyDate,
     * which must be non-null here.
     */
    private fun setPreNextDateVisibility() {
        if (isPreviousDate(journeyDate!!))
            imgPreDate.gone()
        else
            imgPreDate.visible()
        if (isNextDate(journeyDate!!))
            imgNextDate.gone()
        else
            imgNextDate.visible()

        Log.d(TAG, "journeyDate => $journeyDate getTodayDate() => ${getTodayDate()}")
    }

    /** A 12-hour time such as "01:00 PM" as "13:00"; any other text as it is. */
    private fun twentyFourHourTime(time: String): String =
        if (time.contains("AM", true) || time.contains("PM", true)) amPmToTwentyFour(time) else time

    /**
     * Handles the search reply. Any code other than 200 shows the no-service layout and leaves
     * availableRoutesList unchanged; on 200 a non-null result replaces the list, is stored with
     * setAvailableRoutes, and a new adapter is built over it.
     */
    override fun success(url: String, response: Any) {
        val availableRoutesModel = response as AvailableRoutesModel
        if (availableRoutesModel.code != 200) {
            layout_available_route.gone()
            layout_no_service_bottom.visible()
        } else {
            layout_available_route.visible()
            layout_no_service_bottom.gone()

            if (availableRoutesModel.result != null) {
                val result = availableRoutesModel.result!!
                availableRoutesList.clear()
                availableRoutesList = result
                setAvailableRoutes(result)
                individualList = null
                listForFilter = mutableListOf()
            }

            layoutVisibility(availableRoutesList)
            setSearchListAdapter()
        }
    }

    /**
     * Shows the list when it has items, otherwise the no-service layout.
     */
    private fun layoutVisibility(list: MutableList<Result>) {
        if (list.isNotEmpty()) {
            rvSearchList.visible()
            tvNoService.gone()
            layout_no_service.gone()
        } else {
            layout_no_service.visible()
            rvSearchList.gone()
            tvNoService.gone()
            tvNoService.text = getString(R.string.NO_SERVICE_AVAILABLE)
        }
    }

    /**
     * Both failure paths only log and show a toast; the list on screen stays as it was.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(message)
    }

    /**
     * Branches on the SCREEN_TAG extra rather than on the request code: Apply comes from
     * FilterActivity, CalendarActivity.TAG from the calendar, and any other tag resets the
     * filters. Results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Unchecking both radio groups first drops any on-screen bus-type filter before the
            // returned choices are applied.
            bottomLayoutVisibility()
            val screenTag = data?.getStringExtra(getString(R.string.SCREEN_TAG))
            if (screenTag != null) {
                if (screenTag.equals("Apply", true)) {
                    filteredList = mutableListOf()
                    // The time-range filters start from the full search result. The extras are
                    // read with !! and casts, so FilterActivity has to send every one of them.
                    listForFilter = availableRoutesList
                    sortType = data?.getStringExtra(getString(R.string.SORT_BY))!!
                    busTypeSingle = data?.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
                    departureTime =
                        data?.getSerializableExtra(getString(R.string.DEPARTURE_TIME)) as ArrayList<FilterBy>
                    departureList =
                        data?.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
                    arrivalTime =
                        data?.getSerializableExtra(getString(R.string.ARRIVAL_TIME)) as ArrayList<FilterBy>
                    arrivalList =
                        data?.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
                    // BUS_TYPE holds only the chosen types, while BUS_TYPE_LIST replaces busList
                    // with the full list and its marks.
                    val busType = data?.getSerializableExtra(getString(R.string.BUS_TYPE))
                            as ArrayList<BusType>
                    busList.clear()
                    busList = data?.getSerializableExtra(getString(R.string.BUS_TYPE_LIST))
                            as ArrayList<BusType>
                    Log.d(
                        TAG,
                        "sortType===> $sortType busType==> ${busType.size} arrivalTime===> ${arrivalTime.size} departureTime===> ${departureTime.size}"
                    )
                    // A sort choice reloads availableRoutesList from getAvailableRoutes, then
                    // sorts that list in place and shows it.
                    if (sortType.isNotEmpty()) {
                        Log.d(TAG, "getAvailableRoutes ${getAvailableRoutes().size}")
                        availableRoutesList = getAvailableRoutes()
                        // Cheapest first orders the services by fare, lowest first, using sort.
                        if (sortType == "Cheapest first") {
                            availableRoutesList = sort(availableRoutesList)
                            layoutVisibility(availableRoutesList)
                            searchListAdapter.filterList(availableRoutesList)
                        } else if (sortType == "Early departure") {
                            if (availableRoutesList.any {
                                    it.depTime!!.contains(
                                        "AM",
                                        true
                                    ) || it.depTime!!.contains("PM", true)
                                }) {
                                // Times containing "AM" come first, then by "PM", then by 24-hour
                                // time. Example: "07:15 AM" is listed before "09:30 PM".
                                availableRoutesList.sortWith(
                                    compareByDescending<Result> { it.depTime!!.contains("AM", true) }
                                        .thenBy { it.depTime!!.contains("PM", true) }
                                        .thenBy { twentyFourHourTime(it.depTime!!) })
                            } else {
                                // With no AM or PM anywhere, both flags are false for every
                                // service, so the order falls to the depTime text; zero-padded
                                // HH:mm orders correctly as text, putting 06:30 before 18:00.
                                availableRoutesList.sortWith(
                                    compareBy<Result> { it.depTime!!.contains("AM", true) }
                                        .thenBy { it.depTime!!.contains("PM", true) }
                                        .thenBy { it.depTime })
                            }
                            layoutVisibility(availableRoutesList)
                            searchListAdapter.filterList(availableRoutesList)
                        } else {
                            // Any other sort value lists later departures first.
                            if (availableRoutesList.any {
                                    it.depTime!!.contains(
                                        "AM",
                                        true
                                    ) || it.depTime!!.contains("PM", true)
                                }) {
                                // Times containing "PM" come first, then by "AM", then by 24-hour
                                // time. Example: "09:30 PM" is listed before "07:15 AM".
                                availableRoutesList.sortWith(
                                    compareByDescending<Result> { it.depTime!!.contains("PM", true) }
                                        .thenBy { it.depTime!!.contains("AM", true) }
                                        .thenBy { twentyFourHourTime(it.depTime!!) })
                            } else {
                                // Same keys as the early case but descending on the depTime text,
                                // putting 18:00 before 06:30.
                                availableRoutesList.sortWith(
                                    compareBy<Result> { it.depTime!!.contains("AM", true) }
                                        .thenBy { it.depTime!!.contains("PM", true) }
                                        .thenByDescending { it.depTime })
                            }
                            layoutVisibility(availableRoutesList)
                            searchListAdapter.filterList(availableRoutesList)
                        }
                    }

                    // Keeps services whose departure falls in any chosen range, start inclusive
                    // and end exclusive. Example: range 06:00 - 12:00 keeps 06:00 and 11:59 but
                    // not 12:00. Times with AM or PM are converted first. A parse failure ends the
                    // loop, and services added before it stay.
                    if (departureTime.isNotEmpty()) {
                        try {
                            for (i in listForFilter.indices) {
                                val depTime = listForFilter[i].depTime

                                for (j in departureTime.indices) {
                                    if (departureTime[j].time != null) {
                                        // The range text is split on the hyphen, so each bound
                                        // must be HH:mm text around a single hyphen.
                                        val split = departureTime[j].time!!.split("-")
                                        val start = split[0].trim()
                                        val end = split[1].trim()
                                        val formatter = SimpleDateFormat("HH:mm")
                                        val sTime: Date =
                                            if (depTime!!.contains("AM", true) || depTime.contains(
                                                    "PM",
                                                    true
                                                )
                                            )
                                                formatter.parse(amPmToTwentyFour(depTime))
                                            else
                                                formatter.parse(depTime)
                                        val sTimeStart: Date = formatter.parse(start)
                                        val sTimeEnd: Date = formatter.parse(end)
                                        if (sTime.after(sTimeStart) || sTime == sTimeStart) {
                                            if (sTime.before(sTimeEnd)) {
                                                if (!(filteredList.contains(listForFilter[i])))
                                                    filteredList.add(listForFilter[i])
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "exceptionMsg ${e.message}")
                        }
                        layoutVisibility(filteredList)
                        searchListAdapter.filterList(filteredList)
                    }

                    // Arrival ranges narrow the departure result when departure ranges were
                    // applied, otherwise the full list, and their output replaces filteredList;
                    // each range is tested the same way as for departure.
                    if (arrivalTime.isNotEmpty()) {
                        listForFilter = if (departureTime.isNotEmpty())
                            filteredList
                        else
                            availableRoutesList
                        filteredList = mutableListOf()
                        try {
                            for (i in listForFilter.indices) {
                                val arrTime = listForFilter[i].arrTime

                                for (j in arrivalTime.indices) {
                                    if (arrivalTime[j].time != null) {
                                        val split = arrivalTime[j].time!!.split("-")
                                        val start = split[0].trim()
                                        val end = split[1].trim()
                                        val formatter = SimpleDateFormat("HH:mm")
                                        val sTime: Date =
                                            if (arrTime!!.contains("AM", true) || arrTime.contains(
                                                    "PM",
                                                    true
                                                )
                                            )
                                                formatter.parse(amPmToTwentyFour(arrTime))
                                            else
                                                formatter.parse(arrTime)
                                        val sTimeStart: Date = formatter.parse(start)
                                        val sTimeEnd: Date = formatter.parse(end)
                                        if (sTime.after(sTimeStart) || sTime == sTimeStart) {
                                            if (sTime.before(sTimeEnd)) {
                                                if (!(filteredList.contains(listForFilter[i])))
                                                    filteredList.add(listForFilter[i])
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "exceptionMsg ${e.message}")
                        }
                        layoutVisibility(filteredList)
                        searchListAdapter.filterList(filteredList)
                    }

                    // The list to filter by bus type is fixed here before any button is checked,
                    // because checking a radio button calls onCheckedChanged, which runs
                    // setFilterSelection on listForFilter.
                    if (busType.isNotEmpty()) {
                        listForFilter =
                            if (departureTime.isNullOrEmpty() && arrivalTime.isNullOrEmpty())
                                availableRoutesList
                            else
                                filteredList

                        individualList = listForFilter
                        Log.d(TAG, "listForFilter ${listForFilter.size}")

                        // A single type checks its own button; sprinter maps to the sleeper button
                        // and shuttle to the seater button.
                        if (busType.size == 1) {
                            val s = busType[0].busType
                            if (s == "Sleeper") {
                                layout_sleeper.isChecked = true
                            } else if (s == getString(R.string.sprinter)) {
                                layout_sleeper.isChecked = true
                            } else if (s == "Seater") {
                                layout_seater.isChecked = true
                            } else if (s == getString(R.string.shuttle)) {
                                layout_seater.isChecked = true
                            } else if (s == "AC") {
                                layout_ac.isChecked = true
                            } else if (s == "Non-AC") {
                                layout_non_ac.isChecked = true
                            }


                        } else {
                            // Only the first two types are read; each match checks a button, and a
                            // later check in the same radio group replaces the earlier one.
                            val firstFilterSelected = busType[0].busType
                            val secondFilterSelected = busType[1].busType

                            if (getString(R.string.sprinter).equals(
                                    firstFilterSelected,
                                    true
                                ) ||
                                getString(R.string.sprinter).equals(secondFilterSelected, true) ||
                                "Sleeper".equals(firstFilterSelected, true) ||
                                "Sleeper".equals(secondFilterSelected, true)
                            ) {
                                layout_sleeper.isChecked = true
                            }

                            if (getString(R.string.shuttle).equals(
                                    firstFilterSelected,
                                    true
                                ) ||
                                getString(R.string.shuttle).equals(secondFilterSelected, true) ||
                                "Seater".equals(firstFilterSelected, true) ||
                                "Seater".equals(secondFilterSelected, true)
                            ) {
                                layout_seater.isChecked = true
                            }

                            if ("AC".equals(firstFilterSelected, true) ||
                                "AC".equals(secondFilterSelected, true)
                            ) {
                                layout_ac.isChecked = true
                            }

                            if ("Non-AC".equals(firstFilterSelected, true) ||
                                "Non-AC".equals(secondFilterSelected, true)
                            ) {
                                layout_non_ac.isChecked = true
                            }
                        }
                    }

                    // With no sort, type or time choice, the list from getAvailableRoutes is shown
                    // as it is.
                    if (sortType.isEmpty() && busType.isEmpty() &&
                        arrivalTime.isEmpty() && departureTime.isEmpty()
                    ) {
                        availableRoutesList = getAvailableRoutes()
                        layoutVisibility(availableRoutesList)
                        searchListAdapter.filterList(availableRoutesList)
                    }
                } else if (screenTag == CalendarActivity.TAG) {
                    // The calendar's date is converted with getDateYMD before it becomes
                    // journeyDate; the bus-type marks are cleared and a new search runs.
                    journeyDate = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    journeyDate = getDateYMD(journeyDate!!)

                    setPreNextDateVisibility()

                    tvDate.text = journeyDate?.let { getDateMD(it) }

                    for (i in busList.indices)
                        busList[i].isSelected = false
                    if (isNetworkAvailable())
                        availableRoutesApi()
                    else
                        noNetworkToast()
                } else {
                    // Any other tag clears sort, single type and time lists and unmarks bus types,
                    // then shows the stored list.
                    sortType = ""
                    busTypeSingle = ""
                    departureList.clear()
                    arrivalList.clear()
                    for (i in busList.indices)
                        busList[i].isSelected = false
                    availableRoutesList = getAvailableRoutes()
                    layoutVisibility(availableRoutesList)
                    searchListAdapter.filterList(availableRoutesList)
                }
            }
        }
    }

    /**
     * Sorts in place by fareString parsed as a double and returns the same list. Example: 450.0
     * comes before 1200, where text order would put 1200 first. A null or non-numeric fare throws
     * NumberFormatException.
     */
    private fun sort(availableRoutes: MutableList<Result>): MutableList<Result> {
        availableRoutes.sortWith { first, second ->
            first.fareString.toString().toDouble().compareTo(second.fareString.toString().toDouble())
        }
        return availableRoutes
    }

    /**
     * The filter is rebuilt from the current state of both groups, whichever group changed.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        setFilterSelection(getSelectedFilter(checkedId))
    }

    /**
     * Tapping a button that is already checked clears its group and consumes the touch, so a
     * second tap unchecks it and the clear reruns the filter; returning false otherwise lets the
     * tap check the button as usual. The sleeper and seater buttons clear rg1, the AC and Non-AC
     * buttons clear rg2.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        val checkedRadioButton = v as RadioButton
        if (checkedRadioButton.isChecked) {
            when (checkedRadioButton.id) {
                R.id.layout_sleeper,
                R.id.layout_seater -> {
                    rg1.clearCheck()
                    return true
                }
                R.id.layout_ac,
                R.id.layout_non_ac -> {
                    rg2.clearCheck()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the rg1 name first and the rg2 name second, which is the order the two-filter branch
     * of setFilterSelection reads. Example: sleeper and AC checked give [Sleeper, AC], or the
     * sprinter string and AC on the abc subdomain.
     */
    private fun getSelectedFilter(checkedId: Int): ArrayList<String> {
        val checkedList: ArrayList<String> = ArrayList()

        if (rg1.checkedRadioButtonId != -1) {
            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                if (layout_sleeper.isChecked)
                    checkedList.add(getString(R.string.sprinter))
                else
                    checkedList.add(getString(R.string.shuttle))
            } else {
                if (layout_sleeper.isChecked)
                    checkedList.add("Sleeper")
                else
                    checkedList.add("Seater")
            }
        }
        if (rg2.checkedRadioButtonId != -1) {
            if (layout_ac.isChecked)
                checkedList.add("AC")
            else
                checkedList.add("Non-AC")
        }
        return checkedList
    }
}
