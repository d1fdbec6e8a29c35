/*
 * Shows offer types as a single-choice radio list, each row labelled with the item's name. The
 * checked row is held in lastSelectedPosition, which starts at the index passed to the
 * constructor. A tap on the row layout or its radio button stores that row, redraws every row and
 * reports the radio button to the listener. The radio button is tagged with TAG rather than a
 * resource string. Colors come from saved app color codes when they exist.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class OfferTypeAdapter(
    private val context: Context, private val onItemClickListener: OnItemClickListener,
    private var offerTypeList: List<OffersDropdown>,
    private var lastPosition: Int
) : RecyclerView.Adapter<OfferTypeAdapter.ViewHolder>() {

    private var lastSelectedPosition = lastPosition
    private var colorCodes: AppColorCodes? = AppColorCodes()

    init {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            // Get the colors
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    companion object {
        /**
         * TAG is used both as the log tag and as the tag on the clicked view, so changing it
         * changes what the listener sees.
         */
        var TAG = "OfferTypeAdapter"
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOfferType: TextView = view.findViewById(R.id.tvOfferType)
        val radioOffer: RadioButton = view.findViewById<RadioButton>(R.id.radioOffer)
        val layoutOfferType = view.findViewById<LinearLayout>(R.id.layout_offer_type)

        init {
            radioOffer.setOnClickListener {

                radioOffer.tag = TAG
                // adapterPosition is read when the tap happens; a holder with no position stores
                // -1, which leaves no row checked.
                lastSelectedPosition = adapterPosition
                // Rebinding every row is what unchecks the row that was selected before.
                notifyDataSetChanged()
                onItemClickListener.onClick(radioOffer as View, lastSelectedPosition)
            }
            layoutOfferType.setOnClickListener {
                radioOffer.tag = TAG
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioOffer as View, lastSelectedPosition)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offerTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set on every bind, because a reused holder may still carry the checked state of another
        // row.
        holder.radioOffer.isChecked = lastSelectedPosition == position
        val offerType = offerTypeList[position]

        // This runs on every bind, so each notifyDataSetChanged logs once for each row that is
        // rebound.
        Log.d(TAG, "lastSelectedPosition ${lastSelectedPosition}")

        holder.tvOfferType.text = offerType.name.toString()

        if (colorCodes != null) {
            changeColorCode(
                colorCodes?.iconsAndButtonsColor, holder.radioOffer,
                14, colorCodes?.textTitleColor
            )
        }
    }


}
