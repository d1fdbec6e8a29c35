/*
 * Binds one Transaction per row of a bookings tab and reports taps to the shared
 * OnItemClickListener with the tapped view and its position. The listener tells a row tap from a
 * rate tap by the view's tag, which is set to a string resource. The rate button appears only when
 * tag equals PreviousFragment.TAG and the trip's isFeedbackSubmitted is false.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Lists bookings of one tab (tag = the fragment's TAG). A row tap reports the row tagged
 * R.string.bookingDetails; on the previous tab a trip without feedback also shows a rate button
 * tagged R.string.rateService.
 */
class BookingAdapter(
    private val tag: String,
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val bookingList: List<Transaction>
) : RecyclerView.Adapter<BookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_booking, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bookingList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = bookingList[position]
        holder.tvPnrNumber.text = model.pnrNumber
        holder.tvRoute.text = "${model.originName} - ${model.destinationName}"
        holder.tvTravelDate.text = model.travelDate
        holder.tvStatus.text = model.transactionStatus

        // Set on every bind, so a recycled row always carries the booking-details tag.
        holder.itemView.tag = context.getString(R.string.bookingDetails)
        holder.itemView.setOnClickListener {
            // position is the index captured at bind time; it is captured again on every rebind.
            onItemClickListener.onClick(holder.itemView, position)
        }

        // "== false" excludes null, so a trip whose feedback state is null gets no rate button.
        if (tag == PreviousFragment.TAG && model.isFeedbackSubmitted == false) {
            holder.tvRate.visible()
            holder.tvRate.tag = context.getString(R.string.rateService)
            holder.tvRate.setOnClickListener {
                onItemClickListener.onClick(holder.tvRate, position)
            }
        } else {
            // Needed because holders are recycled: a view that showed the button for one trip must
            // hide it for the next.
            holder.tvRate.gone()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPnrNumber: TextView = view.findViewById(R.id.tvPnrNumber)
        val tvRoute: TextView = view.findViewById(R.id.tvRoute)
        val tvTravelDate: TextView = view.findViewById(R.id.tvTravelDate)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val tvRate: TextView = view.findViewById(R.id.tvRate)
    }
}
