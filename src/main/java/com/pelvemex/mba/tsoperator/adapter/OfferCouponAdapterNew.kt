/*
 * Shows promotion coupons as a single-choice radio list, where each row shows the coupon
 * description as plain text and the coupon code. The checked row is held in lastSelectedPosition,
 * which starts at the index passed to the constructor. Tapping the row layout or its radio button
 * runs click(), which stores the row, redraws all rows and reports the row layout to the listener,
 * tagged with the apply-offer string. There is no remove action here, so the selection changes
 * only when the user taps a row.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class OfferCouponAdapterNew(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<OfferCoupon>,
    private val lastPosition: Int
) : RecyclerView.Adapter<OfferCouponAdapterNew.ViewHolder>() {

    private var lastSelectedPosition = lastPosition
    /**
     * Starts as a default instance and is replaced only when saved app colors exist.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()

    init {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            // Get the colors
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPromotionCoupon = view.findViewById<RadioButton>(R.id.radioPromotionCoupon)
        val childLayoutPromotionType: ConstraintLayout = view.findViewById(R.id.childLayoutPromotionType)
        val tvPromotionDetails: TextView = view.findViewById<TextView>(R.id.tvPromotionDetails)
        val tvPromotionCouponCode: TextView = view.findViewById<TextView>(R.id.tvPromotionCouponCode)

        init {
            radioPromotionCoupon.setOnClickListener {
                click()
            }
            childLayoutPromotionType.setOnClickListener {
                click()
            }
        }

        /**
         * The tag is set before the listener is called, so the listener can read it from the view.
         * The listener gets the row layout, not the radio button. notifyDataSetChanged rebinds
         * every row, so the row that was checked before becomes unchecked.
         */
        fun click() {
            childLayoutPromotionType.tag = context.getString(R.string.APPLY_OFFER)
            // If the holder has no position, this stores -1 and no row shows as checked.
            lastSelectedPosition = adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(
                childLayoutPromotionType as View,
                lastSelectedPosition
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.child_layout_promotion_type, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (colorCodes != null) {
            changeColorCode(
                colorCodes?.iconsAndButtonsColor, holder.radioPromotionCoupon,
                14, colorCodes?.textTitleColor
            )
        }
        val promotion = offersList[position]
        // fromHtml followed by toString removes the markup and its styling: for example,
        // "<b>10%</b> off" is shown as the plain text "10% off".
        holder.tvPromotionDetails.text = HtmlCompat.fromHtml(
            promotion.description.toString(),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        ).toString()
        // Only the row whose index equals the stored selection is checked. This is set on every
        // bind, so recycled holders do not keep an old checked state.
        holder.radioPromotionCoupon.isChecked = lastSelectedPosition == position
        holder.tvPromotionCouponCode.text = promotion.couponCode
    }

}
