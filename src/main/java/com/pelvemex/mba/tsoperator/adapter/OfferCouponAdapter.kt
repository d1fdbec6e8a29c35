/*
 * Shows offer coupons as a single-choice radio list, with the checked row held in
 * lastSelectedPosition, which starts at the index the caller passes in. Tapping a row or its radio
 * button stores that row, redraws every row and reports the radio button to the listener, tagged
 * with the apply-offer string. On bind, only the stored row is checked, and that row shows one of
 * two remove links chosen by offerType. Tapping a remove link reports the current row with the
 * remove-offer tag, then clears the selection to -1.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class OfferCouponAdapter(
    private val context: Context, private val offerType: String,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<OfferCoupon>,
    private var lastPosition: Int
) : RecyclerView.Adapter<OfferCouponAdapter.ViewHolder>() {

    /**
     * Index of the checked row; -1 matches no position, so after a removal no row binds as
     * checked.
     */
    private var lastSelectedPosition = lastPosition
    /**
     * Starts as a default AppColorCodes and is replaced only when saved colors exist, so in this
     * code it is not null when rows are bound.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()

    init {
        // getAppColorResponse is called twice here, once to test for null and once to read the
        // value.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            // Get the colors
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    companion object {
        var TAG = "OfferCouponAdapter"
    }

    /**
     * Both click listeners run the same steps, so tapping anywhere on the row acts like tapping
     * the radio button.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioOffer = view.findViewById<RadioButton>(R.id.radioOffer)
        val tvRemoveOffer: TextView = view.findViewById(R.id.tvRemoveOffer)
        val tvRemoveOfferRedeem: TextView = view.findViewById(R.id.tvRemoveOfferRedeem)
        val layoutOffers = view.findViewById<RelativeLayout>(R.id.layout_offers)

        init {
            radioOffer.setOnClickListener {
                radioOffer.tag = context.getString(R.string.APPLY_OFFER)
                // adapterPosition is read at click time, so it gives the row's current place; if
                // the holder has no position it is RecyclerView.NO_POSITION (-1), which leaves no
                // row checked.
                lastSelectedPosition = adapterPosition
                // A full redraw is needed so the row that was checked before is rebound as
                // unchecked and its remove link is hidden.
                notifyDataSetChanged()
                onItemClickListener.onClick(radioOffer as View, lastSelectedPosition)
            }
            layoutOffers.setOnClickListener {
                radioOffer.tag = context.getString(R.string.APPLY_OFFER)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioOffer as View, lastSelectedPosition)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer_coupons, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mPosition = position
        val offer = offersList[position]

        holder.radioOffer.text = offer.description.toString()
        // Exactly one row can be checked: for example, with lastSelectedPosition 2, only the third
        // row is checked.
        holder.radioOffer.isChecked = lastSelectedPosition == mPosition
        if (colorCodes != null) {
            changeColorCode(
                colorCodes?.iconsAndButtonsColor, holder.radioOffer,
                14, colorCodes?.textTitleColor
            )
        }
        // Holders are reused, so each branch sets both links; otherwise a recycled row could keep
        // a link from an earlier offer. Only the exact string "Redeem Smart Miles points" picks
        // the redeem link.
        if (holder.radioOffer.isChecked) {
            if (offerType == "Redeem Smart Miles points") {
                holder.tvRemoveOffer.gone()
                holder.tvRemoveOfferRedeem.visible()
            } else {
                holder.tvRemoveOffer.visible()
                holder.tvRemoveOfferRedeem.gone()
            }
        } else {
            holder.tvRemoveOffer.gone()
            holder.tvRemoveOfferRedeem.gone()
        }

        // These listeners are set again on each bind because the holder may now show a different
        // row. The radio button is unchecked directly, without a redraw. The listener gets the old
        // index before it is reset to -1, so these two steps must stay in this order.
        holder.tvRemoveOffer.setOnClickListener {
            holder.tvRemoveOffer.gone()
            holder.radioOffer.isChecked = false
            holder.tvRemoveOffer.tag = context.getString(R.string.REMOVE_OFFER)
            onItemClickListener.onClick(holder.tvRemoveOffer as View, lastSelectedPosition)
            lastSelectedPosition = -1
        }
        // Same steps as the plain remove link, for the redeem variant; the listener tells the two
        // apart by the view passed to it.
        holder.tvRemoveOfferRedeem.setOnClickListener {
            holder.tvRemoveOfferRedeem.gone()
            holder.radioOffer.isChecked = false
            holder.tvRemoveOfferRedeem.tag = context.getString(R.string.REMOVE_OFFER)
            onItemClickListener.onClick(holder.tvRemoveOfferRedeem as View, lastSelectedPosition)
            lastSelectedPosition = -1
        }


    }
}
