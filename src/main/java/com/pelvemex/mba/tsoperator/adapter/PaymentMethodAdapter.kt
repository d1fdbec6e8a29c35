/*
 * Shows payment types as single-choice radio rows and reports each tap to the given listener. One
 * adapter-wide position holds the selection. Every click handler in the view holder stores the
 * holder's position, redraws all rows with notifyDataSetChanged, and then calls the listener.
 * onBindViewHolder then checks only the row that matches. The tag set on the radio button before
 * the callback tells the listener whether a row or one of the two info icons was tapped.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * A negative lastSelectedPositionPayment means no row starts selected, which lets the
 * select-first-option rule in onBindViewHolder apply; a value of 2 checks row 2 on first draw.
 */
class PaymentMethodAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var paymentOptionList: List<PayGayType>,
    private var lastSelectedPositionPayment: Int) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    /**
     * The defaults are used unless a stored color response exists, in which case the init block
     * below replaces them.
     */
    private var colorCodes = AppColorCodes()


    companion object {
        var TAG = "PaymentMethodAdapter"
    }

    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }

    private var lastSelectedPosition = lastSelectedPositionPayment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.child_payment_options, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = paymentOptionList[position]
        Log.d(TAG,"lastSelectedPosition $lastSelectedPosition")
        holder.radioPayOptions.text = item.payGayTypeName.toString()

        // If the position is 2, only row 2 is checked; because every click redraws all rows, the
        // row checked before is unchecked on rebind.
        holder.radioPayOptions.isChecked = lastSelectedPosition == position

        // The first option may be forced as checked by app-wide settings
        if (AppData.selectFirstOption && position == 0 && lastSelectedPosition < 0) {
            // Applies only while no row is selected, so row 0 clears once another row is
            // selected.
            holder.radioPayOptions.isChecked = true
        }

        colorCodes.apply {
            changeColorCode(iconsAndButtonsColor, holder.radioPayOptions,
                14, textTitleColor)
        }

        // Names are compared ignoring case, and the icon is hidden for every other row so a
        // recycled view does not keep it.
        if (item.payGayTypeName.equals("Pay From Wallet", true)) {
            holder.imgInfo.visible()
        } else {
            holder.imgInfo.gone()
        }

        if (item.payGayTypeName.equals("Phone Booking", true)) {
            holder.imgInfoPhoneBook.visible()
        } else {
            holder.imgInfoPhoneBook.gone()
        }
    }

    /**
     * Declared inner so its click handlers can change lastSelectedPosition and call
     * notifyDataSetChanged on the enclosing adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPayOptions: RadioButton = view.findViewById(R.id.radioPayOptions)
        val layoutPayment: RelativeLayout = view.findViewById(R.id.layout_payment)
        val imgInfo: ImageView = view.findViewById(R.id.img_info)
        val imgInfoPhoneBook: ImageView = view.findViewById(R.id.img_info_phonebook)

        init {
            radioPayOptions.setOnClickListener {
                // The tag is set before the callback so the listener can read which control was
                // tapped; TAG marks a plain row selection.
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

            imgInfo.setOnClickListener {
                // Tapping an info icon also selects its row, but the tag carries a string resource
                // so the listener can tell it apart; the radio button, not the icon, is still the
                // view passed.
                radioPayOptions.tag = context.getString(R.string.PROMOTIONAL_INFO)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }

            imgInfoPhoneBook.setOnClickListener {
                radioPayOptions.tag = context.getString(R.string.PHONEBOOKING_INFO)
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }
        }
    }
}
