/*
 * Shows each TicketData as a name and value pair, one row per entry, in list order, with no click
 * handling. Text is set on every bind, so recycled rows do not keep old values.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData

/**
 * Display-only ticket detail rows: a label and its value.
 */
class TicketDetailAdapter(
    private val context: Context,
    private val ticketDataList: List<TicketData>
) : RecyclerView.Adapter<TicketDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_ticket_detail, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ticketDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvDetailName.text = ticketDataList[position].name
        holder.tvDetailValue.text = ticketDataList[position].value
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDetailName: TextView = view.findViewById(R.id.tvDetailName)
        val tvDetailValue: TextView = view.findViewById(R.id.tvDetailValue)
    }
}
