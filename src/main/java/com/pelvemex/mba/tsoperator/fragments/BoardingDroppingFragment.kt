package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BoardingDroppingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.RoutePoint
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn

/**
 * The "Boarding & Dropping" page of the bus sheet: the boarding points of the chosen service (in
 * its origin city) followed by its dropping points (in its destination city). Display only.
 */
class BoardingDroppingFragment : Fragment(), OnItemClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // On the return leg ("pref is return type" TRUE) the points are those of the return service.
        val schedule = if (ModelPreferencesManager.getString("pref is return type") == getString(R.string.TRUE))
            getScheduleReturn() else getSchedule()
        val stages = schedule.boardingPointDetails.orEmpty().map { stage(it, schedule.origin) } +
                schedule.dropOffDetails.orEmpty().map { stage(it, schedule.destination) }
        val rootView = RecyclerView(inflater.context)
        rootView.layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        rootView.adapter = BoardingDroppingAdapter(inflater.context, this, stages)
        return rootView
    }

    private fun stage(point: RoutePoint, city: String?) = StageDetail().apply {
        name = point.name
        this.city = city
        time = point.time
    }

    override fun onClick(view: View, position: Int) {
    }
}
