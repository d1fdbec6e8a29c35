/*
 * Shows sort options as a single-choice list of radio buttons. lastSelectedPosition starts from
 * the constructor's selectedPosition and is the only record of which option is checked, so each
 * bind checks the radio only for that row. A radio tap stores the tapped position, then rebinds
 * every row so the old choice unchecks. After that it reports the tap to the OnItemClickListener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

@Suppress("DEPRECATION")
class SortByAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var sortList: MutableList<SortBy>,
    private var selectedPosition: Int
) : RecyclerView.Adapter<SortByAdapter.ViewHolder>() {
    private var TAG = SortByAdapter::class.java.simpleName
    /**
     * Colour codes are read once at construction. When none are stored, a default AppColorCodes is
     * used, so colorCodes is never null after construction.
     */
    private var colorCodes: AppColorCodes? =
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            ModelPreferencesManager.getAppColorResponse()!!
        } else {
            AppColorCodes()
        }
    /**
     * -1 means no option is checked until init copies selectedPosition in.
     */
    private var lastSelectedPosition = -1

    init {
        lastSelectedPosition = selectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.layout_sortby, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return sortList.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sort = sortList[position]
        holder.radioSortBy.isChecked = lastSelectedPosition == position
        holder.tvSortBy.text = "${sort.sortByTitle}"

        colorCodes?.let {
            changeColorCode(
                it.iconsAndButtonsColor,
                holder.radioSortBy,
                14,
                it.textTitleColor
            )
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var radioSortBy: RadioButton = view.findViewById(R.id.radioSortBy)
        var tvSortBy: TextView = view.findViewById(R.id.tvSortBy)

        init {

            // The listener is set once per holder, so the position comes from adapterPosition at
            // tap time rather than from a bind. The tag is set before onClick so the listener can
            // recognise a sort choice.
            radioSortBy.setOnClickListener {
                radioSortBy.tag = context.getString(R.string.SORT_BY)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioSortBy, lastSelectedPosition)
            }

        }
    }

}
