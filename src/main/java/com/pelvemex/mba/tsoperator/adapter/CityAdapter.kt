/*
 * Lists city names and forwards row clicks, and filterList swaps in a new list. The position
 * handed to the listener indexes whichever list was supplied last. A caller holding a filtered
 * list must therefore look up the city in that list, not the full one.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel

class CityAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var cityList : List<CityModel>
) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    private var TAG = "CityAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(
                R.layout.child_city_selection, parent, false
            )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = cityList[position]
        holder.tvCity.text = "${model.name}"

        // Captures the position at bind time, and the listener gets the row layout rather than the
        // model.
        holder.layoutCitySelection.setOnClickListener {
            onItemClickListener.onClick(holder.layoutCitySelection, position)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCity = view.findViewById<TextView>(R.id.tvCity)
        val layoutCitySelection = view.findViewById<LinearLayout>(R.id.layout_city_selection)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filterList(filteredNames : List<CityModel>) {
        this.cityList = filteredNames
        notifyDataSetChanged()
    }

}
