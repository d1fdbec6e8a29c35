/*
 * Shows promotion coupons as single-choice radio rows, each with a remove link that is visible
 * only on the selected row. The selected index is kept in lastSelectedPosition and seeded from the
 * constructor. Tapping a radio updates that index, rebinds every row so that only that row stays
 * checked, and then reports the position to the OnItemClickListener. Tapping remove reports the
 * current selection and clears it without a rebind. Colors come from a stored AppColorCodes when
 * one exists.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class PromoCouponAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<PromotionCoupon>,
    private var lastPosition: Int
) :
    RecyclerView.Adapter<PromoCouponAdapter.ViewHolder>() {

    /**
     * Starts as an empty AppColorCodes so binding always has an object; init replaces it when
     * preferences hold a stored color response.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()


    /**
     * Index of the checked row, where -1 means no row is checked. A value outside 0 until
     * itemCount minus 1 also leaves every row unchecked.
     */
    private var lastSelectedPosition = -1

    init {
        // Restores the selection passed in by the caller, for example 2 to show the third coupon
        // as already applied.
        lastSelectedPosition = lastPosition

        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }

    companion object {
        var TAG: String = PromoCouponAdapter::class.java.simpleName
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioOffer: RadioButton = view.findViewById(R.id.radioOffer)
        val tvRemoveOffer: TextView = view.findViewById(R.id.tvRemoveOffer)

        init {
            // Example: with row 0 selected, tapping row 2 sets lastSelectedPosition to 2. The full
            // rebind then unchecks row 0, hides its remove link, checks row 2 and shows its link,
            // and only after that is the listener called with (radioOffer, 2).
            radioOffer.setOnClickListener {
                // The listener receives this view, which is tagged with the APPLY_OFFER string;
                // the remove link is tagged REMOVE_OFFER instead.
                radioOffer.tag = context.getString(R.string.APPLY_OFFER)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioOffer, lastSelectedPosition)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.child_offer_coupons, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = offersList[position]
        holder.radioOffer.text =
            HtmlCompat.fromHtml(
                currentItem.description.toString(),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            ).toString()
        Log.d(TAG, "selectedLastPosition $lastSelectedPosition == $position")

        colorCodes?.let {
            // Applies the stored icon and button color and the title text color to the radio on
            // every bind.
            changeColorCode(it?.iconsAndButtonsColor, holder.radioOffer, 14, colorCodes!!.textTitleColor)
        }
        // Sets the checked state from the shared index rather than from the view, because recycled
        // holders would otherwise keep a stale check.
        holder.radioOffer.isChecked = lastSelectedPosition == position

        if (holder.radioOffer.isChecked) {
            holder.tvRemoveOffer.visible()
        } else {
            holder.tvRemoveOffer.gone()
        }

        // Removing hides the link and unchecks only this holder. The listener receives
        // lastSelectedPosition, which is then reset to -1.
        holder.tvRemoveOffer.setOnClickListener {
            holder.tvRemoveOffer.gone()
            holder.radioOffer.isChecked = false
            holder.tvRemoveOffer.tag = context.getString(R.string.REMOVE_OFFER)
            onItemClickListener.onClick(holder.tvRemoveOffer, lastSelectedPosition)
            lastSelectedPosition = -1
        }
    }

    override fun getItemCount() = offersList.size

}
