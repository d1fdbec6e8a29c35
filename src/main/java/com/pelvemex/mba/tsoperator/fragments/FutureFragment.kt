/*
 * Shows the upcoming bookings in a vertical RecyclerView, or a "no booking found" text when there
 * are none. onCreateView reloads the list from the arguments, calls updateFirebase, and picks
 * which of the two views to show. setBookingAdapter builds the adapter on that same list, so row
 * clicks come back to onClick with a position that indexes straight into it. onClick calls
 * updateFirebase again and opens BookingDetailsActivity with the row's route, date, transaction
 * and PNR.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView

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

/**
 * Lists the upcoming bookings given at construction and kept in the arguments. The adapter and
 * onClick use this same list, so a click position indexes straight into it.
 */
class FutureFragment(private var futureList: List<Transaction> = emptyList()) : Fragment(), OnItemClickListener {
    // The framework re-creates a fragment through its empty constructor and hands it these
    // arguments again, so the list is kept in them.
    init {
        arguments = bundleOf("list" to ArrayList(futureList))
    }

    /**
     * Both lateinit fields are set only in setBookingAdapter, so they stay unset when the list is
     * empty; reading them then throws UninitializedPropertyAccessException.
     */
    private lateinit var bookingAdapter: BookingAdapter
    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val root = inflater.inflate(R.layout.fragment_future, container, false)
        // The arguments always exist because init sets them, so requireArguments does not throw
        // here. The cast is unchecked because getSerializable returns a plain Serializable holding
        // the ArrayList stored in init.
        @Suppress("UNCHECKED_CAST")
        futureList = requireArguments().getSerializable("list") as List<Transaction>

        // The `!!` throws if the fragment has no context, but a fragment is attached by the time
        // onCreateView runs.
        updateFirebase("mybookings",
            "futureBookings", context?.applicationContext!!)

        // Exactly one of the list and the empty text is visible: an empty list hides the
        // RecyclerView, and a list of one or more items hides the text.
        if (futureList.isNotEmpty()) {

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
        // This fragment is the click listener, so BookingAdapter reports row clicks through
        // onClick. TAG is also handed to the adapter.
        bookingAdapter =
            BookingAdapter(TAG, this.context?.applicationContext!!, this, futureList)
        root.findViewById<RecyclerView>(R.id.rvFutureBooking).adapter =
            bookingAdapter
    }

    companion object {
        /**
         * Holds "FutureFragment". It serves as the log tag and as the BOOKING_TYPE extra sent to
         * BookingDetailsActivity.
         */
        var TAG: String = FutureFragment::class.java.simpleName
    }

    override fun onClick(
        view: View,
        position: Int,
    ) {
        Log.d(TAG, "pnrNumber===> ${futureList[position].pnrNumber}")
        // Joins the two names with " - ", so origin "A" and destination "B" give "A - B"; a null
        // name appears as "null".
        val boardingDestination =
            futureList[position].originName + " - " + futureList[position].destinationName
        // A null travelDate makes the safe call yield null, and toString then turns it into the
        // text "null".
        val journeyDate =
            futureList[position].travelDate?.getDateEDMY().toString()
        // A null pnrNumber throws NullPointerException here, before any extra is added.
        val pnrNumber = futureList[position].pnrNumber!!
        updateFirebase("mybookings",
            "myBookingsDetails", context?.applicationContext!!)

        val intent = Intent(lifecycleActivity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOOKING_TYPE), TAG)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination)
        intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        // This putExtra overload compiles only because Transaction is Serializable or Parcelable,
        // as bundleOf in init also requires.
        intent.putExtra(getString(R.string.TRANSACTION), futureList[position])
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }

    /**
     * Builds a cancelable dialog from dialog_rate_bar. The rate button only logs the chosen rating
     * and then closes the dialog, the same way cancel does.
     */
    private fun ratingDialog() {
        val alertDialog = AlertDialog.Builder(lifecycleActivity).create()
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_rate_bar, null)
        alertDialog.setCancelable(true)
        dialogView.findViewById<Button>(R.id.btn_rate).setOnClickListener {
            val rating: Float = dialogView.findViewById<RatingBar>(R.id.ratingBar).rating
            android.util.Log.d(TAG, "rating " + rating)
            alertDialog.cancel()

        }
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { alertDialog.cancel() }
        alertDialog.setView(dialogView)
        alertDialog.show()
    }
}
