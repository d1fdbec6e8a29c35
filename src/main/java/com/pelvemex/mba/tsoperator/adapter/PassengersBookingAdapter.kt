/*
 * Lists the passengers of one booked ticket. Each row shows a PassengerDetail's name and seat, and
 * the same ticketNumber given at construction. The row count is the size of passengerDetails, and
 * there is no click handling.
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
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail

/**
 * The passengers of a booked ticket: name, seat and the ticket number they travel on.
 */
class PassengersBookingAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val passengerDetails: List<PassengerDetail>,
    private val ticketNumber: String
) : RecyclerView.Adapter<PassengersBookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_passenger_booking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return passengerDetails.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvPassengerName.text = passengerDetails[position].name
        holder.tvSeatNumber.text = passengerDetails[position].seatNumber
        // Every row shows the one ticketNumber. For example, two passengers on seats 5 and 6 show
        // their own seats but the same ticket number.
        holder.tvTicketNumber.text = ticketNumber
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvSeatNumber: TextView = view.findViewById(R.id.tvSeatNumber)
        val tvTicketNumber: TextView = view.findViewById(R.id.tvTicketNumber)
    }
}
