/*
 * Lists one leg's boarding or dropping points, filters them as the user types and returns the
 * tapped one. pointList holds every point and shownList the current filtered view. The adapter's
 * rows are shownList mapped to StageDetail, so a tap's position is read from shownList. The pick
 * is written to preferences, then the screen finishes with RESULT_OK carrying the side, a details
 * text and the id.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.RoutePoint
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn

import kotlinx.android.synthetic.main.activity_boarding_dropping_point.*

/**
 * Picks one boarding (SOURCE_SELECTION) or dropping (DESTINATION_SELECTION) point of the chosen
 * service for CoachActivity in BP/DP-fare mode (requests 1001/1002). The pick is also saved under
 * "pref boarding"/"pref dropping" (+ " id"), which CoachActivity reloads the fares with.
 */
class BoardingDroppingPointActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {
    // Any value other than DESTINATION_SELECTION, including a missing extra, means boarding.
    private var isBoarding = true
    // This is the schedule's origin or destination, used both for each row's city and for the
    // returned details text.
    private var city = ""
    private var pointList: List<RoutePoint> = ArrayList()
    // This list is replaced on every keystroke and must stay in the adapter's row order; pointList
    // never changes after init.
    private var shownList: List<RoutePoint> = ArrayList()
    private lateinit var boardingDroppingAdapter: BoardingDroppingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boarding_dropping_point)
        init()
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                // This is a case-insensitive substring match on the name. For example, "gate"
                // keeps "North Gate" and "Gateway" but not "Depot"; a null name is matched as
                // empty text.
                shownList = pointList.filter { it.name.orEmpty().contains(p0.toString(), true) }
                // The rows are rebuilt from shownList, so row n and shownList[n] are always the
                // same point.
                boardingDroppingAdapter.filterList(shownList.map { stageDetail(it) })
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
        }
    }

    private fun init() {
        isBoarding = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)) != getString(R.string.DESTINATION_SELECTION)
        // The return leg's points belong to the return schedule; "pref is return type" marks that
        // leg, as in DroppingPointFragment.
        val schedule = if (ModelPreferencesManager.getString("pref is return type") == getString(R.string.TRUE))
            getScheduleReturn() else getSchedule()
        if (isBoarding) {
            tv_back.text = getString(R.string.selectBoarding)
            city = schedule.origin.orEmpty()
            // A schedule without the list gives an empty list and no rows.
            pointList = schedule.boardingPointDetails ?: ArrayList()
        } else {
            tv_back.text = getString(R.string.selectDropping)
            city = schedule.destination.orEmpty()
            pointList = schedule.dropOffDetails ?: ArrayList()
        }
        shownList = pointList
        rvBoardingDropping.layoutManager = LinearLayoutManager(this)
        boardingDroppingAdapter = BoardingDroppingAdapter(this, this, shownList.map { stageDetail(it) })
        rvBoardingDropping.adapter = boardingDroppingAdapter
        btn_back.setOnClickListener(this)
    }

    // Every row carries the same city, the leg's origin or destination, beside the point's own
    // name and time.
    private fun stageDetail(point: RoutePoint) = StageDetail().apply {
        name = point.name
        city = this@BoardingDroppingPointActivity.city
        time = point.time
    }

    // For a boarding point "Stop A" at 07:30 with origin "City X", the details text is "Stop
    // A,City X - 07:30". toString on a null id or name yields the text "null", which is what gets
    // stored and returned.
    override fun onClick(view: View, position: Int) {
        val point = shownList[position]
        val id = point.id.toString()
        if (isBoarding) {
            ModelPreferencesManager.putString("pref boarding", point.name.toString())
            ModelPreferencesManager.putString("pref boarding id", id)
        } else {
            ModelPreferencesManager.putString("pref dropping", point.name.toString())
            ModelPreferencesManager.putString("pref dropping id", id)
        }
        val returnIntent = Intent()
        // The side is returned as the selectBoarding or selectDropping string, the same text shown
        // as the title.
        returnIntent.putExtra(
            getString(R.string.SELECTED_CITY_TYPE),
            getString(if (isBoarding) R.string.selectBoarding else R.string.selectDropping)
        )
        // Same "name,city - time" text as AvailableRoutesActivity's BOARDING_DETAILS.
        returnIntent.putExtra(getString(R.string.SELECTED_CITY_DETAILS), point.name + "," + city + " - " + point.time)
        returnIntent.putExtra(getString(R.string.SELECTED_CITY_ID), id)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    // This overload is separate from the row callback above and handles only the toolbar back
    // button.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }
}
