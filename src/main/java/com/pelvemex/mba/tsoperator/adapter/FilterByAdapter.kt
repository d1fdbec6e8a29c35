/*
 * Shows a list of FilterBy items as toggle chips, each with its time text and an optional icon.
 * Colors come from AppColorCodes, read once from ModelPreferencesManager when the adapter is
 * created. A tap flips the item's isSelected flag in place, restyles the chip at once and then
 * reports the tap to the listener. Binding applies the same styling from isSelected, so the model
 * flag decides how the chip looks. Every item needs a non-null isSelected, since both the tap path
 * and the bind path unwrap it with !!.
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
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

@Suppress("UNREACHABLE_CODE")
class FilterByAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val filterType: String,
    private var filterList: MutableList<FilterBy>
) : RecyclerView.Adapter<FilterByAdapter.ViewHolder>() {

    private var TAG = FilterByAdapter::class.java.simpleName
    /**
     * Starts as a default AppColorCodes, so it is never null. The init block replaces it only when
     * a stored color response exists.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()

    init {
        if (ModelPreferencesManager?.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager?.getAppColorResponse()!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_filter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filterBy = filterList[position]

        holder.tvTime.text = filterBy.time.toString()
        filterBy.icon?.let { holder.imgIcon.setImageResource(it) }

        // Set again on every bind, so the lambda always uses the current filterBy and the position
        // bound at that time.
        holder.layoutFilter.setOnClickListener {
            // The tag carries filterType to the listener, so a listener that serves several filter
            // lists can read which list the tapped view came from.
            holder.tvTime.tag = filterType
            // This changes the object held in filterList, so the new state survives later rebinds
            // without copying it back.
            filterBy.isSelected = !filterBy.isSelected!!

            // The chip is restyled right here and no notify call is made. Selected chips use the
            // stored color codes, and unselected chips use fixed colors.
            if (filterBy.isSelected!!) {
                if (colorCodes != null) {
                    changeColorCode(
                        colorCodes?.iconsAndButtonsColor,
                        holder.layoutFilter,
                        4,
                        colorCodes?.textTitleColor
                    )
                    changeColorCode(
                        colorCodes?.textTitleColor,
                        holder.tvTime,
                        0,
                        colorCodes?.textTitleColor
                    )
                }
            } else {
                holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
                holder.tvTime.setTextColor(Color.parseColor("#747f8d"))
            }
            // Called after the flag flips, so the listener sees the new selection state.
            onItemClickListener.onClick(holder.tvTime, position)
        }

        // Done on every bind so a recycled view takes this item's colors and not the colors of the
        // item it showed before.
        if (filterBy.isSelected!!) {
            if (colorCodes != null) {
                changeColorCode(
                    colorCodes?.iconsAndButtonsColor,
                    holder.layoutFilter,
                    4,
                    colorCodes?.textTitleColor
                )
                changeColorCode(
                    colorCodes?.textTitleColor,
                    holder.tvTime,
                    0,
                    colorCodes?.textTitleColor
                )
            }
        } else {
            holder.layoutFilter.setBackgroundColor(Color.parseColor("#ffffff"))
            holder.tvTime.setTextColor(Color.parseColor("#747f8d"))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val imgIcon: ImageView = view.findViewById(R.id.img_icon)
        val layoutFilter: LinearLayout = view.findViewById(R.id.layout_filter)
    }
}
