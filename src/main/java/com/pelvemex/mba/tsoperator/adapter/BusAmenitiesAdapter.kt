/*
 * Fills one TextView per BusAmenity with its name, in the order of the list given. The rows have
 * no click handling, and the adapter never changes the list. The row count is the list size each
 * time RecyclerView asks.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity

/**
 * Display-only list of the bus amenities by name.
 */
class BusAmenitiesAdapter(
    private val context: Context,
    private val busAmenitiesList: List<BusAmenity>
) : RecyclerView.Adapter<BusAmenitiesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_bus_amenity, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return busAmenitiesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvAmenityName.text = busAmenitiesList[position].name
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAmenityName: TextView = view.findViewById(R.id.tvAmenityName)
    }
}
