/*
 * Shows price filter options as a single-choice list, with the chosen row drawn in a dark style.
 * The adapter keeps only the chosen index. A tap stores the new index, rebinds every row so
 * exactly one row is highlighted, and then reports that index to the listener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel

class FilterPriceAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var filterPriceList: MutableList<FilterPriceModel>
) : RecyclerView.Adapter<FilterPriceAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first entry shows as chosen before any tap.
     */
    private var lastSelectedPosition = 0
    private var TAG = FilterPriceAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_filter_price, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterPriceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = filterPriceList[position]

        // "ALL" is shown unchanged. Any other price is parsed as a double and cut to an int, so
        // "149.99" is shown as the currency text, a space, then "149". A null or non-numeric price
        // throws here.
        if (model.price == "ALL") {
            holder.tvFilterPrice.text = model.price
        } else {
            holder.tvFilterPrice.text =
                AppData.getCurrencyType() + " " + model.price!!.toDouble().toInt().toString()
        }

        if (lastSelectedPosition == position) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorWhite))
        } else {
            holder.layoutFilter.background =
                context.resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
            holder.tvFilterPrice.setTextColor(context.resources.getColor(R.color.colorBlackShadow))
        }
    }

    /**
     * Declared inner so its click handler can change lastSelectedPosition and call
     * notifyDataSetChanged on the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterPrice: TextView = view.findViewById(R.id.tvFilterPrice)
        val layoutFilter: LinearLayout = view.findViewById(R.id.layoutFilter)

        init {
            layoutFilter.setOnClickListener {
                // adapterPosition is read at tap time, so it stays correct even if the row moved
                // after it was bound.
                lastSelectedPosition = adapterPosition
                // A full rebind is needed so the row that was chosen before goes back to the plain
                // background.
                notifyDataSetChanged()
                onItemClickListener.onClick(layoutFilter, lastSelectedPosition)
            }
        }
    }
}
