/*
 * Shows BusType entries as toggleable filter rows, and any number of rows can be selected at once.
 * Selection state lives in each model's isSelected flag. A click flips that flag, repaints the row
 * and forwards the click. onBindViewHolder repaints from the same flag whenever a row is bound or
 * recycled.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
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

class BusTypeAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var busTypeList: List<BusType>
) :
    RecyclerView.Adapter<BusTypeAdapter.ViewHolder>() {

    private var TAG = "BusTypeAdapter"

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

        holder.layoutFilter.setOnClickListener {
            // The listener receives tvTime, and this tag marks the click as coming from the bus
            // type filter.
            holder.tvTime.tag = context.getString(R.string.BUS_TYPE)
            Log.d(TAG, "busType====> ${busTypeModel.busType}")

            // isSelected must be non-null on every model, because the !! throws otherwise.
            // Toggling the model instead of only the view keeps the state right after the row is
            // recycled.
            val wasSelected = busTypeModel.isSelected!!
            busTypeModel.isSelected = !wasSelected

            if (busTypeModel.isSelected!!) {
                holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffdd21"))
            } else {
                holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
            }

            onItemClickListener.onClick(holder.tvTime, position)
        }

        // Repaints on every bind so a recycled holder doesn't keep another item's highlight.
        // Selected rows get the highlight color and the rest are painted white.
        if (busTypeModel.isSelected!!) {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffdd21"))
        } else {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime = view.findViewById(R.id.tvTime) as TextView
        val imgIcon = view.findViewById(R.id.img_icon) as ImageView
        val layoutFilter = view.findViewById(R.id.layout_filter) as LinearLayout

    }
}
