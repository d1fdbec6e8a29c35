/*
 * Shows BusType filter rows where only one row can be highlighted at a time. The adapter keeps the
 * chosen index in lastSelectedPosition, seeded from the constructor, and binding highlights only
 * the row whose position matches it. A click stores the new index, redraws every row so the old
 * highlight clears, then reports the click.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType

class BusTypeAdapterSingleSelection(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var busTypeList: List<BusType>,
    var selectedPositionBusType: Int
) :
    RecyclerView.Adapter<BusTypeAdapterSingleSelection.ViewHolder>() {

    private var TAG = "BusTypeAdapterSingleSelection"
    /**
     * Copied once, so later writes to selectedPositionBusType don't move the highlight. A value
     * that matches no row, such as -1, leaves all rows white.
     */
    private var lastSelectedPosition = selectedPositionBusType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(
                R.layout.layout_filter, parent, false
            )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return busTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val busTypeModel = busTypeList[position]
        holder.tvTime.text = "${busTypeModel.busType}"
        busTypeModel.icon?.let { holder.imgIcon.setImageResource(it) }

        if (lastSelectedPosition == position) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffdd21"))
        } else {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
        }

    }

    /**
     * Declared inner so the click handler can write lastSelectedPosition and call
     * notifyDataSetChanged on the enclosing adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime = view.findViewById(R.id.tvTime) as TextView
        val imgIcon = view.findViewById(R.id.img_icon) as ImageView
        val layoutFilter = view.findViewById(R.id.layout_filter) as LinearLayout

        init {
            layoutFilter.setOnClickListener {
                layoutFilter.tag = context.getString(R.string.BUS_TYPE)
                // Example: with row 2 highlighted, clicking row 4 sets this to 4, and the full
                // redraw paints row 2 white and row 4 highlighted.
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(layoutFilter, lastSelectedPosition)
            }
        }
    }
}
