/*
 * Lists past bookings the same way the upcoming list does, reusing the same view IDs in
 * fragment_previous. The list is reloaded from the arguments in onCreateView, and the adapter
 * reads that same list. onClick checks the clicked view's tag: the bookingDetails tag opens
 * BookingDetailsActivity, and any other view opens RateServiceActivity with only the PNR.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.RateServiceActivity
import com.pelvemex.mba.tsoperator.adapter.BookingAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Unlike FutureFragment, the list is a public var, and onCreateView overwrites it with the copy
 * kept in the arguments.
 */
class PreviousFragment(var previousList: List<Transaction> = emptyList()) : Fragment(), OnItemClickListener {
    // The framework re-creates a fragment through its empty constructor and hands it these
    // arguments again, so the list is kept in them.
    init {
        arguments = bundleOf("list" to ArrayList(previousList))
    }

    private lateinit var bookingAdapter: BookingAdapter
    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.fragment_previous, container, false)
        // The arguments always exist because init sets them. The cast is unchecked because
        // getSerializable returns the stored ArrayList typed only as Serializable.
        @Suppress("UNCHECKED_CAST")
        previousList = requireArguments().getSerializable("list") as List<Transaction>

        // Runs on every view creation, before the list is checked, so it fires even when there are
        // no bookings.
        updateFirebase("mybookings",
            "previousBookings", context?.applicationContext!!)

        // These are the same IDs the upcoming layout uses, so fragment_previous must declare both
        // rvFutureBooking and tvNoBookingFound.
        if (previousList.isNotEmpty()) {
            root.findViewById<RecyclerView>(R.id.rvFutureBooking).visible()
            root.findViewById<TextView>(R.id.tvNoBookingFound).gone()
            setBookingAdapter(root)

        } else {

            root.findViewById<RecyclerView>(R.id.rvFutureBooking).gone()
            root.findViewById<TextView>(R.id.tvNoBookingFound).visible()
            root.findViewById<TextView>(R.id.tvNoBookingFound).text =
                getString(R.string.NO_BOOKING_FOUND)
        }

        return root
    }

    private fun setBookingAdapter(root: View) {
        layoutManagerBooking =
            LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
        root.findViewById<RecyclerView>(R.id.rvFutureBooking).layoutManager = layoutManagerBooking
        // This fragment is the click listener, so onClick receives adapter positions into
        // previousList.
        bookingAdapter =
            BookingAdapter(TAG, this.context?.applicationContext!!, this, previousList)
        root.findViewById<RecyclerView>(R.id.rvFutureBooking).adapter =
            bookingAdapter
    }

    companion object {
        var TAG: String = PreviousFragment::class.java.simpleName
    }

    override fun onClick(
        view: View,
        position: Int,
    ) {
        // Read before branching, so a null PNR throws NullPointerException whichever view was
        // clicked.
        val pnrNumber = previousList[position].pnrNumber!!
        // A null tag or any tag other than the bookingDetails string leads to rating. Only a view
        // tagged with that exact string takes the details branch.
        if (view.tag == null || view.tag != getString(R.string.bookingDetails)) {
            val intent = Intent(lifecycleActivity, RateServiceActivity::class.java)
            intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
            startActivity(intent)
        } else {
            val boardingDestination =
                previousList[position].originName + " - " + previousList[position].destinationName
            val journeyDate = (previousList[position].travelDate?.getDateEDMY()).toString()
            Log.d(TAG, "journeyDate===> $journeyDate")
            // Called only on the details branch, never when opening the rating screen.
            updateFirebase("mybookings",
                "myBookingsDetails", context?.applicationContext!!)
            val intent = Intent(lifecycleActivity, BookingDetailsActivity::class.java)
            // A null isFeedbackSubmitted throws here. When feedback is already submitted,
            // BOOKING_TYPE is left out, so BookingDetailsActivity receives no booking type for
            // that row.
            if (!previousList[position].isFeedbackSubmitted!!) {
                intent.putExtra(getString(R.string.BOOKING_TYPE), TAG)
            }
            intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination)
            intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
            intent.putExtra(getString(R.string.TRANSACTION), previousList[position])
            intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
            startActivity(intent)
        }
    }
}
