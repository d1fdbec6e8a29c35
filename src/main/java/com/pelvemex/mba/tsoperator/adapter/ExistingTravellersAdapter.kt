/*
 * Lists saved travellers, each with a checkbox whose state is kept in the item's own isSelected
 * field. The checkbox ignores direct taps, so a selection changes only through a tap on the row.
 * That tap flips the checkbox, which writes isSelected back to the item. It then calls onItemCheck
 * or onItemUncheck on OnItemCheckListener with the new state.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList

class ExistingTravellersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var travellersList: List<TravellersList>,
    private var onItemCheckListener: OnItemCheckListener
) :
    RecyclerView.Adapter<ExistingTravellersAdapter.ViewHolder>() {
    private var TAG = ExistingTravellersAdapter::class.java.simpleName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_existing_customer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return travellersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This local hides the list field, so from here on the name means the single item.
        val travellersList = travellersList[position]

        holder.tvEmail.text = travellersList.email ?: context.getString(R.string.empty)
        if (travellersList.title != null) {
            holder.tvName.text =
                "${travellersList.title}. ${travellersList.name ?: context.getString(R.string.empty)}"

            // The title decides the gender text: "Mr" gives Male, while "Mrs", "Ms" or any title
            // without "Mr" gives Female.
            if (travellersList.title!!.contains("Mr") && !travellersList.title!!.contains("Mrs")) {
                holder.tvGender.text = "Male"
            } else {
                holder.tvGender.text = "Female"
            }
        } else {
            holder.tvName.text = travellersList.name ?: context.getString(R.string.empty)
            holder.tvGender.text = context.getString(R.string.empty)
        }

        // The old listener is removed first, so restoring a recycled row's state cannot write into
        // the previous item's isSelected.
        holder.chkTraveller.setOnCheckedChangeListener(null)
        Log.d(TAG, "isSelected=> ${travellersList.isSelected}")
        holder.chkTraveller.isChecked = travellersList.isSelected ?: false

        // Storing the state on the item lets the selection survive scrolling and rebinding.
        holder.chkTraveller.setOnCheckedChangeListener { buttonView, isChecked ->
            travellersList.isSelected = isChecked
        }

        // layoutParent is nullable; if the layout lacks it, the row gets no tap handler and can't
        // be toggled. The listener on the checkbox updates isSelected before the callback runs.
        holder.layoutParent?.setOnClickListener {
            holder.chkTraveller.isChecked = !holder.chkTraveller.isChecked
            if (holder.chkTraveller.isChecked) onItemCheckListener.onItemCheck(travellersList)
            else onItemCheckListener.onItemUncheck(travellersList)
        }
    }

    /**
     * Implemented by the host to collect chosen travellers, one call for each toggle.
     */
    interface OnItemCheckListener {
        fun onItemCheck(travellersList: TravellersList)
        fun onItemUncheck(travellersList: TravellersList)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvEmail: TextView = view.findViewById(R.id.tvEmail)
        val tvGender: TextView = view.findViewById(R.id.tvGender)
        val chkTraveller: CheckBox = view.findViewById(R.id.chkTraveller)
        val layoutParent: RelativeLayout? = view.findViewById(R.id.layoutParent)

        init {
            // Direct taps are disabled so every toggle goes through the row handler and reaches
            // onItemCheckListener.
            chkTraveller.isClickable = false

        }
    }

}
