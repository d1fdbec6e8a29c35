/*
 * Shows a list of virtual payment banks as single-choice radio rows, each with a bank name and an
 * icon loaded through Glide. One adapter-level index, lastSelectedPosition, decides which row is
 * checked: a tap on a row or its radio button updates it, redraws every row, and then reports the
 * position to the supplied OnItemClickListener. Colours come from the app colour response stored
 * in ModelPreferencesManager, read once when the adapter is built.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

class VirtualPaymentBankAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private var paymentOptionList: List<rb_virtual_banks>) : RecyclerView.Adapter<VirtualPaymentBankAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first bank shows as checked before any tap; with an empty list no row is
     * checked.
     */
    private var lastSelectedPosition=0
    private var colorCodes: AppColorCodes? = null
    /**
     * Falls back to a default AppColorCodes when no colour response is stored, so colorCodes is
     * non-null after construction.
     */
    init {
        colorCodes = AppColorCodes()
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }
    companion object {
        var TAG = "VirtualPaymentBankAdapter"
    }

      inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioPayOptions = view.findViewById(R.id.radioPayOptions) as RadioButton
        val layoutPayment = view.findViewById(R.id.layout_payment) as RelativeLayout
        val imgView = view.findViewById(R.id.img_info) as ImageView

        /**
         * The radio button and the whole row layout run the same steps, so a tap anywhere on the
         * row selects it.
         */
        init {
            radioPayOptions.setOnClickListener {
                // The listener receives the radio view carrying this adapter's TAG, which lets a
                // shared listener tell which list the click came from.
                radioPayOptions.tag = TAG
                lastSelectedPosition = adapterPosition
                // The full rebind is what unchecks the previously selected row, because
                // onBindViewHolder sets isChecked from lastSelectedPosition for every row.
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }
            layoutPayment.setOnClickListener {
                radioPayOptions.tag = TAG
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioPayOptions, lastSelectedPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView=LayoutInflater.from(context).inflate(R.layout.vbank_name_list,parent,false)
        return ViewHolder(mView)
    }

    override fun getItemCount(): Int {
        return paymentOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val radioPayOptionsData = paymentOptionList[position]
        holder.radioPayOptions.text = radioPayOptionsData.name.toString()
        // Only the row whose position equals lastSelectedPosition is checked; the others are set
        // false explicitly, so recycled views never keep a stale check.
        holder.radioPayOptions.isChecked = lastSelectedPosition == position

        // If the image URL fails to load, the launcher icon is shown instead.
        Glide.with(context).load(radioPayOptionsData.imageUrl).error(R.mipmap.ic_launcher).into(holder.imgView)
        holder.imgView.visible()

        //change color
        colorCodes?.let {
            changeColorCode(
                it.getIconsAndButtonsColor(),
                holder.radioPayOptions,
                14,
                it.getTextTitleColor()
            )
        }

    }
}
