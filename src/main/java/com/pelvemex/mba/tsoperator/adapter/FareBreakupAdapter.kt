/*
 * Binds each FareBreakup to a row with a title and an amount. The list may hold nulls, and each
 * null entry still takes a row. Text is set on every bind, so recycled rows do not keep old
 * values.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup

/**
 * Fare breakup rows: a title and its amount. A null entry shows an empty row.
 */
class FareBreakupAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val fareBreakupList: List<FareBreakup?>
) : RecyclerView.Adapter<FareBreakupAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_fare_breakup, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fareBreakupList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The ?. calls turn a null entry into null text, which a TextView shows as empty; both
        // fields of such a row are cleared.
        holder.tvFareTitle.text = fareBreakupList[position]?.title
        holder.tvFareValue.text = fareBreakupList[position]?.value
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFareTitle: TextView = view.findViewById(R.id.tvFareTitle)
        val tvFareValue: TextView = view.findViewById(R.id.tvFareValue)
    }
}
