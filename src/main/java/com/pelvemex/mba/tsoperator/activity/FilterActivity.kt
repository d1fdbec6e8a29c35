/*
 * Collects sort, time and bus-type choices and hands them back. init takes the lists from the
 * intent and fills empty time lists with four six-hour ranges. setAdapters binds all four lists;
 * the grid adapters mark isSelected on the very objects held here. Reset clears every mark and
 * rebuilds the adapters. Apply returns both the selected items and the whole lists.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByDepartureAdapter
import com.pelvemex.mba.tsoperator.adapter.SortByAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.activity_filter.*

/**
 * Sort and filter choices for AvailableRoutesActivity (request 1008). The FilterBy and BusType
 * objects keep their own isSelected, so Apply hands back the full lists and the selected ones.
 */
class FilterActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {
    private val sortList = mutableListOf<SortBy>()
    // This holds the chosen sort title, or empty when none is chosen. It is matched against
    // sortByTitle to pick the highlighted row.
    private var sortType = ""
    // This is only read from the intent, cleared by Reset and returned; no tap here changes it.
    private var busTypeSingle = ""
    private var departureList = ArrayList<FilterBy>()
    private var arrivalList = ArrayList<FilterBy>()
    private var busList = ArrayList<BusType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        init()
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnApply, 11, it.textTitleColor)
        }
    }

    // The casts cannot check element types at runtime, hence the Suppress. An extra that is
    // missing or not an ArrayList leaves the field's empty list.
    @Suppress("UNCHECKED_CAST")
    private fun init() {
        tv_back.text = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION)) ?: getString(R.string.empty)
        sortType = intent.getStringExtra(getString(R.string.SORT_TYPE)) ?: ""
        busTypeSingle = intent.getStringExtra(getString(R.string.BUS_TYPE_SINGLE)) ?: ""
        (intent.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as? ArrayList<FilterBy>)?.let { departureList = it }
        (intent.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as? ArrayList<FilterBy>)?.let { arrivalList = it }
        (intent.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as? ArrayList<BusType>)?.let { busList = it }
        // The caller's time lists start empty. AvailableRoutesActivity splits each time on "-"
        // and keeps start <= HH:mm < end.
        if (departureList.isEmpty()) departureList = timeRanges()
        if (arrivalList.isEmpty()) arrivalList = timeRanges()
        // AvailableRoutesActivity sorts by these titles; any other title sorts late departures first.
        for (title in listOf("Cheapest first", "Early departure", "Late departure"))
            sortList.add(SortBy().apply { sortByTitle = title })
        setAdapters()
        btn_back.setOnClickListener(this)
        btnReset.setOnClickListener(this)
        btnApply.setOnClickListener(this)
    }

    // Under the start <= HH:mm < end rule, a 06:00 departure falls in "06:00 - 12:00", not the
    // first slot, and "23:59" falls in the last one.
    private fun timeRanges(): ArrayList<FilterBy> {
        val list = ArrayList<FilterBy>()
        for (time in listOf("00:00 - 06:00", "06:00 - 12:00", "12:00 - 18:00", "18:00 - 24:00"))
            list.add(FilterBy().apply { this.time = time })
        return list
    }

    private fun setAdapters() {
        rvSortBy.layoutManager = LinearLayoutManager(this)
        // indexOfFirst gives -1 when sortType matches no title, for example when it is empty after
        // Reset, and that -1 is passed as the chosen index.
        rvSortBy.adapter = SortByAdapter(this, this, sortList, sortList.indexOfFirst { it.sortByTitle == sortType })
        // Four columns fit the four time slots in one row; bus types wrap after every four.
        rvDepartureTime.layoutManager = GridLayoutManager(this, 4)
        rvDepartureTime.adapter =
            FilterByDepartureAdapter(this, this, getString(R.string.DEPARTURE_TIME), departureList)
        rvArrivalTime.layoutManager = GridLayoutManager(this, 4)
        rvArrivalTime.adapter = FilterByAdapter(this, this, getString(R.string.ARRIVAL_TIME), arrivalList)
        rvBusType.layoutManager = GridLayoutManager(this, 4)
        rvBusType.adapter = BusTypeAdapter(this, this, busList)
    }

    // Time and bus-type rows flip isSelected on their own model; only the sort choice is kept here.
    override fun onClick(view: View, position: Int) {
        // Only a tap on a view tagged with the SORT_BY string changes sortType; other taps leave
        // it as it is.
        if (view.tag == getString(R.string.SORT_BY))
            sortType = sortList[position].sortByTitle.toString()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnReset -> {
                sortType = ""
                busTypeSingle = ""
                // The marks are cleared on the shared objects, then setAdapters makes new adapters
                // so every row redraws unmarked and the sort index falls back to -1.
                departureList.forEach { it.isSelected = false }
                arrivalList.forEach { it.isSelected = false }
                busList.forEach { it.isSelected = false }
                setAdapters()
            }
            R.id.btnApply -> {
                val returnIntent = Intent()
                // "Apply" marks this result; Back sets no result, so the caller gets
                // RESULT_CANCELED.
                returnIntent.putExtra(getString(R.string.SCREEN_TAG), "Apply")
                returnIntent.putExtra(getString(R.string.SORT_BY), sortType)
                returnIntent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                // isSelected is compared with true, so a null mark counts as unselected. The
                // filtered list is wrapped in an ArrayList so it goes in as a Serializable.
                returnIntent.putExtra(getString(R.string.DEPARTURE_TIME), ArrayList(departureList.filter { it.isSelected == true }))
                returnIntent.putExtra(getString(R.string.DEPARTURE_LIST), departureList)
                returnIntent.putExtra(getString(R.string.ARRIVAL_TIME), ArrayList(arrivalList.filter { it.isSelected == true }))
                returnIntent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList)
                returnIntent.putExtra(getString(R.string.BUS_TYPE), ArrayList(busList.filter { it.isSelected == true }))
                // A copy: the caller clears its own bus list before it reads this one.
                returnIntent.putExtra(getString(R.string.BUS_TYPE_LIST), ArrayList(busList))
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        }
    }
}
