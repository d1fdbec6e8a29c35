/*
 * Lists departure-time FilterBy options as toggle chips, each showing its time and an optional
 * icon. Theme colors are loaded once from ModelPreferencesManager at construction and are used
 * only for selected chips. A tap flips the item's own isSelected, recolors the chip on the spot
 * and passes tvTime, tagged with filterType, plus the position to the shared listener.
 * onBindViewHolder styles each chip from isSelected, so recycled rows always match their model. A
 * null isSelected on any item throws, because it is unwrapped with !! in both paths.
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
class FilterByDepartureAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val filterType: String,
    private var filterList: MutableList<FilterBy>
) : RecyclerView.Adapter<FilterByDepartureAdapter.ViewHolder>() {

    private var TAG: String = FilterByDepartureAdapter::class.java.simpleName
    /**
     * Non-null from the start because of the default instance. A stored response replaces it in
     * init only when preferences return one.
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

        // The listener is replaced on each bind, so it always works on this row's item and on the
        // position captured when the row was bound.
        holder.layoutFilter.setOnClickListener {
            // The listener can read filterType back from this tag to tell which filter group fired
            // the tap.
            holder.tvTime.tag = filterType
            // The item is changed in place, so the caller's list sees the new state too, and the
            // next bind shows it.
            filterBy.isSelected = !filterBy.isSelected!!

            // Styling happens here directly instead of through a rebind. The selected look comes
            // from iconsAndButtonsColor and textTitleColor; the unselected look uses fixed values.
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
                holder.layoutFilter.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"))
                holder.tvTime.setTextColor(android.graphics.Color.parseColor("#747f8d"))
            }
            // Runs after the toggle and the recolor, so the listener gets the updated flag.
            onItemClickListener.onClick(holder.tvTime, position)
        }

        // Repeats the tap-time styling so a reused view never keeps the colors of its previous
        // item.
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
            holder.layoutFilter.setBackgroundColor(android.graphics.Color.parseColor("#ffffff"))
            holder.tvTime.setTextColor(android.graphics.Color.parseColor("#747f8d"))
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val imgIcon: ImageView = view.findViewById(R.id.img_icon)
        val layoutFilter: LinearLayout = view.findViewById(R.id.layout_filter)
    }
}
