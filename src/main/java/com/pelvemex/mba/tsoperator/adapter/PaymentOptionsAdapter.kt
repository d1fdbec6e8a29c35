/*
 * Shows payment types as single-choice radio rows, drawing any type whose name contains "Razor" in
 * a separate layout inside the same row view. One adapter-wide position marks the selection. Each
 * click handler stores the holder's position, redraws all rows and then calls the listener, and
 * binding checks the radio of the matching row. Selection starts at row 0, so the first option is
 * checked before any tap.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class PaymentOptionsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener, private var paymentOptionList: List<PayGayType>
) : RecyclerView.Adapter<PaymentOptionsAdapter.ViewHolder>() {

    private var colorCodes = AppColorCodes()
    companion object {
        var TAG = "PaymentOptionsAdapter"
    }

    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }

    /**
     * Starts at 0 rather than a negative value: with the list [Cash, Razorpay], Cash is checked on
     * first draw, and tapping the Razorpay row sets 1, so the rebind unchecks Cash and checks
     * radioRazorPay.
     */
    private var lastSelectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_payment_options,
            parent,
            false

        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = paymentOptionList[position]
        // Razorpay options use their own layout instead of the generic one
        if (item.payGayTypeName?.contains("Razor", true) ==  true) {
            // A null name makes the safe call yield null, so the row falls to the generic branch;
            // each branch sets both layouts because a recycled holder may have shown the other
            // one.
            holder.layoutPayment.gone()
            holder.layoutPaymentRazorPay.visible()
            holder.radioRazorPay.isChecked = lastSelectedPosition == position
        } else {
            holder.layoutPayment.visible()
            holder.layoutPaymentRazorPay.gone()
            holder.radioPayOptions.text = item.payGayTypeName.toString()
            holder.radioPayOptions.isChecked = lastSelectedPosition == position

            // Theme colors are applied only to the generic radio button; the Razorpay radio is not
            // recolored here.
            colorCodes.apply {
                changeColorCode(iconsAndButtonsColor, holder.radioPayOptions,
                    14, textTitleColor)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPayOptions: RadioButton = view.findViewById(R.id.radioPayOptions)
        val layoutPayment: RelativeLayout = view.findViewById(R.id.layout_payment)
        val layoutPaymentRazorPay: LinearLayout = view.findViewById(R.id.layout_payment_razor_pay)
        val radioRazorPay: RadioButton = view.findViewById(R.id.radioRazorPay)

        init {
            radioPayOptions.setOnClickListener {
                radioPayOptions.tag = TAG
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }

            layoutPayment.setOnClickListener {
                radioPayOptions.tag = TAG
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }

            // Unlike the generic rows, the view passed to the listener here is the tapped Razorpay
            // control itself.
            radioRazorPay.setOnClickListener {
                radioRazorPay.tag = TAG
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioRazorPay, lastSelectedPosition)
            }

            layoutPaymentRazorPay.setOnClickListener {
               // This handler tags the layout with PaymentMethodAdapter.TAG and passes the layout
               // as the view. Any exception from the selection update or from the listener is only
               // logged, so a failing callback leaves the new selection in place.
               try {
                   layoutPaymentRazorPay.tag = PaymentMethodAdapter.TAG
                   lastSelectedPosition = adapterPosition
                   notifyDataSetChanged()
                   onItemClickListener.onClick(layoutPaymentRazorPay, lastSelectedPosition)
               } catch (e: Exception) {
                   Log.d(TAG,"Error in payment option adapter: ${e.message}")
                   e.printStackTrace()
               }
            }
        }
    }
}
