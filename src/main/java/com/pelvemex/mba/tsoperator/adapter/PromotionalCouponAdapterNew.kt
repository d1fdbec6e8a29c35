/*
 * Lists promotion coupons as single-choice rows, each showing a description with its HTML markup
 * stripped, a coupon code and a radio button. Tapping either the radio or the whole row runs the
 * same click(). It records the row's position, rebinds all rows so that only that one is checked,
 * and passes the row layout and the position to the OnItemClickListener. The first selection comes
 * from the constructor's lastPosition, and nothing in this adapter clears a selection once it is
 * made.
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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class PromotionalCouponAdapterNew(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var offersList: List<PromotionCoupon>,
    private val lastPosition: Int
) :
    RecyclerView.Adapter<PromotionalCouponAdapterNew.ViewHolder>() {

    /**
     * Empty defaults are kept unless preferences hold a saved color response, which init copies
     * in.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()


    /**
     * Checked row index. The value -1, or any index with no matching row, leaves all radios
     * unchecked.
     */
    private var lastSelectedPosition = -1

    init {
        lastSelectedPosition = lastPosition

        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPromotionCoupon: RadioButton = view.findViewById(R.id.radioPromotionCoupon)
        val childLayoutPromotionType: ConstraintLayout =
            view.findViewById(R.id.childLayoutPromotionType)
        val tvPromotionDetails: TextView = view.findViewById(R.id.tvPromotionDetails)
        val tvPromotionCouponCode: TextView = view.findViewById(R.id.tvPromotionCouponCode)

        init {

            radioPromotionCoupon.setOnClickListener {
                click()
            }

            // The whole row is clickable so that the user does not have to hit the small radio
            // itself.
            childLayoutPromotionType.setOnClickListener {
                click()
            }

        }

        /**
         * The layout view, not the radio, is tagged APPLY_OFFER and handed to the listener,
         * whichever of the two was tapped. notifyDataSetChanged runs before the callback, so the
         * checks on screen already match the new index when the listener runs.
         */
        fun click() {
            childLayoutPromotionType.tag = context.getString(R.string.APPLY_OFFER)
            lastSelectedPosition = adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(childLayoutPromotionType, lastSelectedPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.child_layout_promotion_type, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        //change color here
        colorCodes?.let {
            changeColorCode(it?.iconsAndButtonsColor, holder.radioPromotionCoupon, 14, colorCodes!!.textTitleColor)
        }

        val currentItem =offersList[position]
        // HtmlCompat parses the description and toString keeps only the plain text, so markup
        // styling is dropped; a null description becomes the text "null".
        holder.tvPromotionDetails.text =
            HtmlCompat.fromHtml(
                currentItem.description.toString(),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            ).toString()
        // The checked state is recomputed on every bind, so a recycled holder never keeps the
        // check from an earlier row.
        holder.radioPromotionCoupon.isChecked = lastSelectedPosition == position
        //set coupon code here
        holder.tvPromotionCouponCode.text = currentItem.couponCode
    }

    override fun getItemCount() = offersList.size
}
