/*
 * Lists the passengers being paid for, one Seats entry per row: name, seat number and an
 * age/gender line. A null list counts as zero rows, so RecyclerView binds nothing.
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
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/**
 * The passengers of a booking being paid for: name, seat, age and gender. A null list shows no
 * rows.
 */
class PassengerDetailsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val passengerList: List<Seats>?
) : RecyclerView.Adapter<PassengerDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_passenger_details, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With a null list the count is 0, so onBindViewHolder is not called, and the !! below
        // runs only on a non-null list.
        return passengerList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seat = passengerList!![position]
        holder.tvPassengerName.text = seat.name
        holder.tvSeatNumber.text = seat.seatNumber
        // A null age or sex becomes empty text. For example, age 34 with sex null shows "34 ", and
        // both null show a single space.
        holder.tvAgeGender.text = "${seat.age ?: ""} ${seat.sex ?: ""}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvSeatNumber: TextView = view.findViewById(R.id.tvSeatNumber)
        val tvAgeGender: TextView = view.findViewById(R.id.tvAgeGender)
    }
}
