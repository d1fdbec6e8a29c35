/*
 * Checks two list adapters by binding them into real RecyclerViews inside a plain
 * AppCompatActivity. BookingAdapter is checked for the tags its row and rate-button clicks report.
 * WalletAdapter is checked for how its four fragment pages filter one transaction list by type.
 * Each list is measured and laid out by hand at 1080×1920 so its view holders exist, and rows are
 * then read through findViewHolderForAdapterPosition.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.fragments.WalletBooking
import com.pelvemex.mba.tsoperator.fragments.WalletCancellation
import com.pelvemex.mba.tsoperator.fragments.WalletCaskBack
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingAndWalletAdaptersTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Builds a minimal trip. Only the PNR and the feedback flag differ between rows; the flag
     * decides whether the rate button shows.
     */
    private fun transaction(pnr: String, feedbackSubmitted: Boolean) = Transaction().apply {
        pnrNumber = pnr
        originName = "Pune"
        destinationName = "Goa"
        travelDate = "2024-01-02"
        isFeedbackSubmitted = feedbackSubmitted
    }

    @Test
    fun previousBookingRowReportsDetailsTagAndRateButtonReportsRateTag() {
        val clicks = ArrayList<Pair<Any?, Int>>()
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = BookingAdapter(PreviousFragment.TAG, activity, object : OnItemClickListener {
            override fun onClick(view: View, position: Int) {
                clicks.add(view.tag to position)
            }
        }, listOf(transaction("PNR1", true), transaction("PNR2", false)))
        activity.setContentView(recyclerView)
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        recyclerView.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recyclerView.layout(0, 0, 1080, 1920)

        val row = recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("PNR2", row.findViewById<TextView>(R.id.tvPnrNumber).text.toString())
        // a trip already rated shows no rate button
        assertEquals(View.GONE,
            recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvRate).visibility)

        // Both clicks are on position 1, the unrated trip. The listener records each view's tag,
        // which tells a row tap from a rate tap.
        row.performClick()
        row.findViewById<View>(R.id.tvRate).performClick()

        // Expected: the row reports the bookingDetails string and the rate button reports the
        // rateService string, both with position 1, in that order.
        assertEquals(listOf<Pair<Any?, Int>>(
            activity.getString(R.string.bookingDetails) to 1,
            activity.getString(R.string.rateService) to 1), clicks)
    }

    @Test
    fun walletPagesSplitTransactionsByType() {
        val types = listOf("Booking", "Phone Booking", "Cancellation", "Wallet Recharge",
            "Birthday Cashback", "Refer and Earn", "Other")
        // Seven transactions, one of each type. "Other" belongs to no filtered page, so it should
        // appear only on the first page.
        val transactions = ArrayList(types.map { type ->
            TransactionData().apply { paymentTransactionType = type; transactionNumber = "T-$type" }
        })
        // The 4 is the page count; pages 0 to 3 are fetched below with getItem.
        val adapter = WalletAdapter(activity, activity.supportFragmentManager, 4, transactions)

        fun shownTypes(fragment: Fragment): List<String> {
            // commitNow attaches the fragment synchronously, so requireView works straight away.
            // Each call adds one more fragment to the content view.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.transaction_list)
            list.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            // Reads the type text of every bound row, in adapter order.
            return (0 until list.adapter!!.itemCount).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<TextView>(R.id.tvTransactionType).text.toString()
            }
        }

        // Page 0 shows all seven types in their original order.
        assertEquals(types, shownTypes(adapter.getItem(0)))
        val booking = adapter.getItem(1)
        assertTrue(booking is WalletBooking)
        assertEquals(listOf("Booking", "Phone Booking"), shownTypes(booking))
        val cancellation = adapter.getItem(2)
        assertTrue(cancellation is WalletCancellation)
        assertEquals(listOf("Cancellation"), shownTypes(cancellation))
        val cashBack = adapter.getItem(3)
        assertTrue(cashBack is WalletCaskBack)
        // Wallet Recharge counts as cashback alongside the birthday and referral types.
        // Cancellation and Other are absent from this page.
        assertEquals(listOf("Wallet Recharge", "Birthday Cashback", "Refer and Earn"), shownTypes(cashBack))
    }
}
