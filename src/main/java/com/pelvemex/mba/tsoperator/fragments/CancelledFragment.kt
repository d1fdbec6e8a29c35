/*
 * Shows cancelled bookings and opens BookingDetailsActivity for the tapped one. The constructor
 * list is saved in the arguments. onCreateView reads it back from there, calls updateFirebase,
 * then either builds the adapter or shows the no-booking text. The fragment passes itself to
 * BookingAdapter as OnItemClickListener, so onClick positions index the same cancelledList the
 * adapter shows.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.adapter.BookingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.fragment_cancelled.view.*

class CancelledFragment(var cancelledList: List<Transaction> = emptyList()) : Fragment(), OnItemClickListener {
    // The framework re-creates a fragment through its empty constructor and hands it these
    // arguments again, so the list is kept in them.
    init {
        // Copying into an ArrayList gives bundleOf a Serializable value, which onCreateView reads
        // back with getSerializable.
        arguments = bundleOf("list" to ArrayList(cancelledList))
    }

    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager
    private lateinit var bookingAdapter: BookingAdapter

    companion object {
        /**
         * TAG is also the adapter's first argument and the BOOKING_TYPE extra, so renaming the
         * class changes those values.
         */
        var TAG = CancelledFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_cancelled, container, false)
        // Replaces cancelledList with the copy from the arguments before anything uses it.
        @Suppress("UNCHECKED_CAST")
        cancelledList = requireArguments().getSerializable("list") as List<Transaction>
        updateFirebase("mybookings", "cancelledBookings", context?.applicationContext!!)
        // With no bookings, the adapter and its layout manager are never assigned.
        if (cancelledList.isNotEmpty()) {
            rootView.rvFutureBooking.visible()
            rootView.tvNoBookingFound.gone()
            setBookingAdapter(rootView)
        } else {
            rootView.rvFutureBooking.gone()
            rootView.tvNoBookingFound.visible()
            rootView.tvNoBookingFound.text = getString(R.string.NO_BOOKING_FOUND)
        }

        return rootView
    }

    private fun setBookingAdapter(root: View) {
        layoutManagerBooking = LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        root.rvFutureBooking.layoutManager = layoutManagerBooking

        bookingAdapter = BookingAdapter(
            TAG, context?.applicationContext!!,
            this, cancelledList
        )
        root.rvFutureBooking.adapter = bookingAdapter
    }

    /**
     * click listener for clicking a booking item
     */
    override fun onClick(view: View, position: Int) {

        Log.d(
            TAG, "pnrNumber===> " +
                    cancelledList[position].pnrNumber
        )

        // A null name comes through as the text "null": originName "A" with a null destinationName
        // gives "A - null".
        val routeName = cancelledList[position].originName + " - " + cancelledList[position].destinationName
        // A null travelDate skips getDateEDMY, and toString then turns the null into the text
        // "null".
        val journeyDate = cancelledList[position].travelDate?.let { getDateEDMY(it) }.toString()
        // A booking without a pnrNumber throws here, after the log line but before updateFirebase
        // runs or the details screen starts.
        val pnrNumber = cancelledList[position].pnrNumber!!

        updateFirebase("mybookings", "myBookingsDetails", context?.applicationContext!!)
        val intent = Intent(
            lifecycleActivity,
            BookingDetailsActivity::class.java
        )
        intent.putExtra(getString(R.string.BOOKING_TYPE), TAG)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), routeName)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        // The whole Transaction is passed along with the separate route, date and PNR extras.
        intent.putExtra(getString(R.string.TRANSACTION), cancelledList[position])
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }
}
