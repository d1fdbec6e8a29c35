/*
 * Drives the boarding-then-dropping step of a booking for one leg. init reads the search details
 * from the intent, turns the chosen schedule's points into Stage lists and shows the boarding
 * list. A row tap saves that point under the leg's own setters and keys, then swaps in a
 * DroppingPointFragment with the dropping list. Its choice comes back as a name through
 * selectedPoint. The leg is held both in isRound and in the "pref is return type" preference, so
 * this screen and the fragment agree on it.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.DroppingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.RoutePoint
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateDMY2
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_boarding_dropping.*

/**
 * Boarding points of the chosen service (from its schedule, the return one on the return leg),
 * then its dropping points in a DroppingPointFragment, which stores the dropping point and moves
 * on to TravellersActivity, or to the return search on a round trip's outbound leg.
 */
class BoardingDroppingActivity : AppCompatActivity(), FragmentListener, OnItemClickListener, View.OnClickListener {
    // When true, the return schedule, the ...Return setters and the "return" preference keys are
    // used instead of the outbound ones.
    private var isRound = false
    private var source = ""
    private var destination = ""
    // Stamped as travelDate on every Stage built here and saved as the leg's journey day when a
    // boarding point is picked.
    private var journeyDate = ""
    // Filled once in init and never filtered, so positions match the adapter rows that onClick
    // indexes.
    private val boardingPointsList = ArrayList<Stage>()
    private val droppingPointsList = ArrayList<Stage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping)
        init()
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.sectionHeaderTextColor, text_boarding, 0, it.sectionHeaderTextColor)
        }
    }

    private fun init() {
        isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        source = intent.getStringExtra(getString(R.string.SOURCE)) ?: ""
        destination = intent.getStringExtra(getString(R.string.DESTINATION)) ?: ""
        journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)) ?: ""
        tv_back.text = "$source - $destination"
        tvBusName.text = intent.getStringExtra(getString(R.string.BUS_NAME))
        tvBusType.text = intent.getStringExtra(getString(R.string.BUS_TYPE))
        // If getDateDMY2 returns null, the raw journeyDate is shown instead; a missing departure
        // time leaves the text ending in " - ".
        tvDateTime.text =
            "${journeyDate.getDateDMY2() ?: journeyDate} - ${intent.getStringExtra(getString(R.string.DEPARTURE_TIME)).orEmpty()}"
        tvDuration.text = intent.getStringExtra(getString(R.string.DURATION))

        // A schedule without a point list leaves the matching list empty, so no rows show.
        val schedule = if (isRound) getScheduleReturn() else getSchedule()
        schedule.boardingPointDetails?.forEach { boardingPointsList.add(stage(it)) }
        schedule.dropOffDetails?.forEach { droppingPointsList.add(stage(it)) }
        // DroppingPointFragment reads this flag (with !!) to tell the return leg from the outbound one.
        ModelPreferencesManager.putString("pref is return type", getString(if (isRound) R.string.TRUE else R.string.FALSE))

        rvBoardingPoints.layoutManager = LinearLayoutManager(this)
        // The adapter gets this same ArrayList, so rows follow boardingPointsList's order.
        rvBoardingPoints.adapter = DroppingPointsAdapter(this, this, boardingPointsList, getString(R.string.selectBoarding), -1)
        btn_back.setOnClickListener(this)
    }

    // The schedule gives id, name and time; the points are taken to be on the journey date.
    private fun stage(point: RoutePoint) = Stage().apply {
        // A null id stays null here rather than becoming the text "null".
        setId(point.id?.toString())
        setName(point.name)
        time = point.time
        travelDate = journeyDate
    }

    // On a round trip the outbound keys, such as "pref departure time", are left untouched while
    // the return leg writes its own keys. travelDate is always journeyDate for the stages built
    // here, so orEmpty does not change it.
    override fun onClick(view: View, position: Int) {
        val boardingPoint = boardingPointsList[position]
        if (isRound) {
            setBoardingPointReturn(boardingPoint)
            AppData.bpDateR = boardingPoint.travelDate.orEmpty()
            ModelPreferencesManager.putString("pref departure time return", boardingPoint.time)
            ModelPreferencesManager.putString("pref journey date day return", journeyDate)
        } else {
            setBoardingPoint(boardingPoint)
            AppData.bpDate = boardingPoint.travelDate.orEmpty()
            ModelPreferencesManager.putString("pref departure time", boardingPoint.time)
            ModelPreferencesManager.putString("pref journey date day", journeyDate)
        }
        tvBoarding.text = boardingPoint.name
        // Choosing again replaces the fragment with a fresh one through replace, and the list is
        // bundled anew.
        showDroppingPoints()
    }

    // The dropping list shows once a boarding point is chosen, so both points are set before the
    // fragment moves on.
    private fun showDroppingPoints() {
        val bundle = Bundle()
        bundle.putBoolean("isRound", isRound)
        bundle.putString("source", source)
        bundle.putString("destination", destination)
        // The list travels as a Serializable, which needs its Stage items to serialize as well.
        bundle.putSerializable("droppingPointsList", droppingPointsList)
        // commit() only schedules the transaction, so the fragment attaches on a later main-thread
        // pass, after the frame is made visible.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameDroppingPoint, DroppingPointFragment.newInstance(bundle))
            .commit()
        frameDroppingPoint.visible()
    }

    // This is the FragmentListener callback. Only the name is shown; tag is not used here.
    override fun selectedPoint(name: String, tag: String) {
        tvDropping.text = name
    }

    // This is separate from the row callback onClick(View, Int) above and handles only the toolbar
    // back button.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }
}
