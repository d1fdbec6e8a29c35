/*
 * Shows stage details as tappable rows built from child_city_selection, one row per StageDetail.
 * Each row's text joins the stage name, city and time, and a tap passes the row position to the
 * OnItemClickListener. filterList replaces the shown list and refreshes every row.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail

class BoardingDroppingAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private var cityList: List<StageDetail>) : RecyclerView.Adapter<BoardingDroppingAdapter.ViewHolder>() {

    private val TAG = "BoardingDroppingAdapter"
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_city_selection, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val object_ = cityList[position]
        // For name "Central", city "Town" and time "08:30", the row reads "Central,Town - 08:30".
        holder.tvCity.text = object_.name + "," + object_.city + " - " + object_.time
        holder.tvCity.gravity = Gravity.LEFT
        // The position is the one captured when the row was bound.
        holder.layoutCitySelection.setOnClickListener {
            onItemClickListener.onClick(holder.layoutCitySelection, position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCity = view.findViewById<TextView>(R.id.tvCity)
        val layoutCitySelection = view.findViewById<LinearLayout>(R.id.layout_city_selection)

    }

    /**
     * Swaps in the filtered stages and redraws all rows, so positions passed to the listener then
     * refer to this new list.
     */
    fun filterList(filteredNames: List<StageDetail>) {
        cityList = filteredNames;
        notifyDataSetChanged()
    }


}
