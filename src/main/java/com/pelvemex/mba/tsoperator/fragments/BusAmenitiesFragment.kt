/*
 * Shows the shared busAmenities list in a vertical RecyclerView, or a no-amenities layout when
 * that list is null or empty. onCreateView inflates the layout and passes the root to
 * setBusAmenitiesAdapter. That method switches between the two views and attaches a layout manager
 * and adapter only when there is something to show. The list is read once each time the view is
 * created.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusAmenitiesAdapter
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.util.common.busAmenities
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.fragment_bus_amenities.view.*

class BusAmenitiesFragment : Fragment() {
    private val TAG = BusAmenitiesFragment::class.java.simpleName
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var busAmenitiesAdapter: BusAmenitiesAdapter
    private lateinit var busAmenitiesList: List<BusAmenity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_bus_amenities, container, false)

        setBusAmenitiesAdapter(rootView)

        return rootView
    }

    private fun setBusAmenitiesAdapter(root: View) {
        // Starting from an empty list lets a null busAmenities fall into the empty-state branch.
        busAmenitiesList = ArrayList()
        if (busAmenities != null) {
            busAmenitiesList = busAmenities!!
        }

        if(busAmenitiesList.size>0)
        {
            root.rvBusAmenities.visible()
            root.layout_no_amenities.gone()
            // The layoutManager and busAmenitiesAdapter fields are assigned only here, so with
            // zero amenities they stay uninitialised.
            layoutManager = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
            root.rvBusAmenities.layoutManager = layoutManager

            busAmenitiesAdapter = BusAmenitiesAdapter(lifecycleActivity!!.applicationContext, busAmenitiesList)
            root.rvBusAmenities.adapter = busAmenitiesAdapter
        }
        else
        {
            root.rvBusAmenities.gone()
            root.layout_no_amenities.visible()
        }
    }
}
