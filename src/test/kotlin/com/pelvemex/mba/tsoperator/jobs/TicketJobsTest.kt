/*
 * Tests the ticket screens under Robolectric: booking tabs, lookup by PNR, e-mail and date,
 * sharing, map, tracking, invoice download, seat cancellation, boarding and phone updates, open
 * tickets, rating and feedback. lookUp fills and submits a lookup screen's form. next then waits
 * for the intent that screen starts and consumes it, and the test builds that intent into the
 * following activity. Results on the server are checked through api, while some tests first edit
 * BackendStub.seed or BackendStub.tickets to set up a case. Each test calls openApp before it
 * starts any screen.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import backend.BackendStub

import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketDetailsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.LocateMapActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketDetail
import com.pelvemex.mba.tsoperator.activity.RateServiceActivity
import com.pelvemex.mba.tsoperator.activity.RefundStatusDetailActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketDataActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.fragments.FutureFragment

import kotlinx.android.synthetic.main.activity_booking_details.*
import kotlinx.android.synthetic.main.activity_modify_ticket_common.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Ticket jobs on the stand-in's seeded tickets: TS9001 upcoming (L1, L2), TS9002 completed, TS9003 cancelled. */
class TicketJobsTest : JobTest() {
    /**
     * A getter, so each use builds a new ApiInterface from APIClient's client. The !! fails if
     * there is no client.
     */
    private val api get() = APIClient.getClient()!!.create(ApiInterface::class.java)

    /**
     * setClass overwrites any component, so a plain Intent() carrying only extras is enough to
     * start A.
     */
    private inline fun <reified A : Activity> start(intent: Intent = Intent()): A =
        Robolectric.buildActivity(A::class.java, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), A::class.java)).setup().get()

    /**
     * Waits until the screen has started an activity, then removes and returns that intent, so two
     * calls in a row return two successive starts.
     */
    private fun next(a: Activity): Intent { idleUntil { shadowOf(a).peekNextStartedActivity() != null }; return shadowOf(a).nextStartedActivity }

    /** The ticket screen as ViewTicketActivity opens it. */
    private fun ticket(): BookingDetailsActivity =
        start<BookingDetailsActivity>(Intent().putExtra("PNR_NUMBER", "TS9001")).also { a -> idleUntil { a.tvName.text.isNotEmpty() } }

    /** Fills the PNR / e-mail / journey-date form of a ticket-lookup screen and submits it. */
    private fun lookUp(a: Activity, pnr: String = "TS9001", days: Int = 4) {
        a.etPnrNumber.setText(pnr)
        a.etEmail.setText("asha@example.com")
        // The journey date is today plus days, in dd-MM-yyyy. For example, days = 4 gives 4 ×
        // 86,400,000 = 345,600,000 ms ahead. The L suffix makes the product a Long, because as an
        // Int it would overflow from 25 days on.
        a.tvJourneyDate.text = SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Date(System.currentTimeMillis() + days * 86_400_000L))
        a.btnModifyTicketCommon.performClick()
    }

    /**
     * Reads the tvDetailValue text of each row. Every position must be laid out or the !! throws,
     * so callers first wait for the last row.
     */
    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvDetailValue).text.toString()
    }

    @Test
    fun myBookingsSplitsTicketsIntoTabsAndOpensDetails() {
        openApp(); logIn()
        // Kept as a controller so the same screen can be recreated at the end.
        val screen = Robolectric.buildActivity(HomeActivity::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity::class.java).putExtra("isViewMyBookings", true)).setup()
        val home = screen.get()
        next(home) // the login screen's own HomeActivity
        val pager = home.findViewById<ViewPager>(R.id.viewpager_booking)
        idleUntil { pager.adapter != null }
        // Tabs are visited in the order 2, 1, 0. instantiateItem returns the pager's fragment for
        // each tab, and the wait ensures its first row is laid out before the list is used.
        val tabs = (2 downTo 0).map { tab ->
            pager.currentItem = tab
            val rv = ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, tab) as Fragment)
                .requireView().findViewById<RecyclerView>(R.id.rvFutureBooking)
            idleUntil { rv.findViewHolderForAdapterPosition(0) != null }
            rv
        }
        // Each tab holds one ticket: tab 2 the cancelled TS9003, tab 1 the completed TS9002 and
        // tab 0 the upcoming TS9001.
        assertEquals(listOf("TS9003", "TS9002", "TS9001"), tabs.map {
            assertEquals(1, it.adapter!!.itemCount)
            it.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvPnrNumber).text.toString()
        })
        // tabs[2] is tab 0, the upcoming list. Clicking its ticket must start the screen built
        // below.
        tabs[2].findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = Robolectric.buildActivity(BookingDetailsActivity::class.java, next(home)).setup().get()
        idleUntil { details.tvName.text.isNotEmpty() }
        assertEquals("Asha Rao", details.tvName.text.toString())
        // Both seats, L1 and L2, appear as passenger rows.
        assertEquals(listOf("L1", "L2"), (0..1).map {
            details.rvPassengers.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvSeatNumber).text.toString()
        })
        assertEquals("Majestic", details.tvOriginLandmark.text.toString())
        // Re-created, as on rotation, the restored upcoming tab still lists its ticket.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val again = screen.recreate().get()
        idleUntil { all(again.supportFragmentManager).any { it is FutureFragment && it.view?.findViewById<RecyclerView>(R.id.rvFutureBooking)?.adapter?.itemCount == 1 } }
    }

    @Test
    fun findTicketByPnrEmailAndDate() {
        openApp()
        val find = start<ViewTicketActivity>()
        lookUp(find)
        assertEquals("TS9001", next(find).getStringExtra("PNR_NUMBER"))
        // An unknown PNR gives a not-found toast. The cancelled TS9003, looked up six days ahead,
        // gives a toast saying it is already cancelled.
        lookUp(find, pnr = "TS0000")
        idleUntil { ShadowToast.getTextOfLatestToast() == "No ticket found for PNR TS0000" }
        lookUp(find, pnr = "TS9003", days = 6)
        idleUntil { ShadowToast.getTextOfLatestToast() == "This ticket is already cancelled" }
        // A ticket booked without an e-mail matches no typed e-mail.
        BackendStub.tickets.first { it["pnr"].asString == "TS9001" }["contact"].asJsonObject.remove("email")
        lookUp(find)
        // The expected message includes its trailing space, as the comparison is exact.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == "Please check the email Id " }
    }

    @Test
    fun shareTicketDetails() {
        openApp()
        val a = ticket()
        a.tvShareDetails.performClick()
        // The chooser wraps an ACTION_SEND intent under EXTRA_INTENT, and that intent's text is
        // exactly the ticket-number line.
        val send = next(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Ticket Number : TS9001", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun locateDroppingPointOnMap() {
        openApp()
        val a = ticket()
        a.tvLocateDesination.performClick()
        val map = Robolectric.buildActivity(LocateMapActivity::class.java, next(a)).setup().get()
        map.findViewById<View>(R.id.btnOpenMap).performClick()
        // The dropping point's coordinates appear in the maps query with six decimals.
        assertEquals("http://maps.google.com/maps?q=loc:13.069000,80.195000", next(map).dataString)
    }

    @Test
    fun trackMyBusOpensTheTrackingLink() {
        openApp()
        val a = ticket()
        a.tvTrackBus.performClick()
        // The tracking link opens from the dialog's btn_open_browser button, not from the ticket
        // screen itself.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<Button>(R.id.btn_open_browser).performClick()
        assertEquals("http://www.tracking.example/", next(a).dataString)
    }

    @Test
    fun downloadTaxInvoice() {
        openApp()
        val a = ticket()
        // The storage permission is granted before the tap, so the invoice download is requested.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        a.tvTaxInvoice.performClick()
        val downloads = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        idleUntil { downloads.requestCount == 1 }
        val address = shadowOf(downloads.getRequest(0)).uri.toString()
        // Exactly one DownloadManager request is queued, for the invoice file with the PNR as its
        // query parameter.
        assertTrue(address.endsWith("tax_invoice.pdf?pnr_number=TS9001"))
        // ISO-8859-1 maps each byte to one character, so binary parts of the PDF decode without
        // loss and its text can still be searched.
        val pdf = String(URL(address).readBytes(), Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // 1600.0 + 80.0 = 1680.0, and all three values must appear. Each value is also passed as
        // the failure message.
        listOf("TS9001", "1600.0", "80.0", "1680.0").forEach { assertTrue(it, pdf.contains(it)) }
    }

    @Test
    fun cancelOneSeatFreesItAndRefundsByPolicy() {
        openApp()
        val find = start<CancelTicketActivity>()
        lookUp(find)
        val cancel = Robolectric.buildActivity(CancelTicketDetailsActivity::class.java, next(find)).setup().get()
        val seats = cancel.findViewById<android.view.ViewGroup>(R.id.layoutSeats)
        (0 until seats.childCount).map { seats.getChildAt(it) as CheckBox }.first { it.text == "L1" }.isChecked = true
        cancel.findViewById<View>(R.id.btnCancelTicket).performClick()
        val refund = next(cancel)
        // Cancelling starts the refund status screen with the amounts as string extras.
        assertEquals(RefundStatusDetailActivity::class.java.name, refund.component!!.className)
        // 4 days before departure: 10 % of the seat's share (840) is charged.
        assertEquals("756.0", refund.getStringExtra("REFUNDAMOUNT"))
        // 756.0 + 84.0 = 840.0, which is the 1680 ticket total split over its two seats.
        assertEquals("84.0", refund.getStringExtra("CANCELLATIONCHARGE"))
        // Afterwards the server lists only L2 on the ticket, so L1 has been freed.
        assertEquals("L2", api.ticketDetails("TS9001", "", "").execute().body()!!.seatNumbers)
    }

    @Test
    fun updateBoardingStageAndPhone() {
        openApp()
        val find = start<UpdateTicketActivity>()
        // Updates the ticket with the phone and, if given, another boarding stage.
        fun update(phone: String, stage: Int? = null) {
            lookUp(find)
            val update = Robolectric.buildActivity(UpdateTicketDataActivity::class.java, next(find)).setup().get()
            val stages = update.findViewById<Spinner>(R.id.spinner_boarding_point)
            // Waits for all three boarding stages and a drawn selection before changing anything.
            idleUntil { (stages.adapter?.count ?: 0) == 3 && stages.selectedView != null }
            // After setSelection, waits for the spinner's layout to settle before the phone is
            // typed and the form submitted.
            stage?.let { stages.setSelection(it); idleUntil { !stages.isLayoutRequested } }
            update.findViewById<TextView>(R.id.etphNumber).text = phone
            update.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
            // The update screen reports success by starting an intent whose UPDATE extra is
            // "update".
            assertEquals("update", next(update).getStringExtra("UPDATE"))
        }
        // Without a stage the boarding point stays at Majestic.
        update("9123456781")
        assertEquals("Majestic", api.ticketDetails("TS9001", "", "").execute().body()!!.boardingDetails!!.address)
        // Picking stage 2 moves boarding to Silk Board and stores the new phone on the first
        // passenger.
        update("9123456780", 2)
        val t = api.ticketDetails("TS9001", "", "").execute().body()!!
        assertEquals("Silk Board", t.boardingDetails!!.address)
        assertEquals("9123456780", t.passengerDetails!![0].mobile)
        // Stages listed out of time order: the spinner shows them by time and sends the one picked.
        BackendStub.seed["services"].asJsonArray[0].asJsonObject["stages"].asJsonArray.apply { set(0, set(1, get(0))) }
        update("9123456780", 1)
        assertEquals("Majestic", api.ticketDetails("TS9001", "", "").execute().body()!!.boardingDetails!!.address)
        // From the ticket screen, for a ticket booked without an e-mail.
        BackendStub.tickets.first { it["pnr"].asString == "TS9001" }["contact"].asJsonObject.remove("email")
        val a = ticket()
        a.btnUpdateBooking.performClick()
        // The update button on the ticket screen opens UpdateTicketDataActivity even though the
        // ticket now has no e-mail.
        assertEquals(UpdateTicketDataActivity::class.java.name, next(a).component!!.className)
    }

    @Test
    fun convertToOpenTicket() {
        openApp()
        val find = start<PrePostponeTicketActivity>()
        lookUp(find)
        val detail = Robolectric.buildActivity(PrePostponeTicketDetail::class.java, next(find)).setup().get()
        // Choosing the open-ticket option shows its validity note before submitting.
        detail.findViewById<View>(R.id.radio_openticket).performClick()
        assertEquals("An open ticket can be used within 6 months.", detail.findViewById<TextView>(R.id.text_ticket_info).text.toString().trim())
        detail.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
        val list = detail.findViewById<RecyclerView>(R.id.ticket_detail_list)
        // Waits for the fifth row so rows can read all five values.
        idleUntil { list.findViewHolderForAdapterPosition(4) != null }
        // The rows are PNR, seats, total 1680, refund 1512 and charge 168. 168 is 10 % of 1680,
        // and 1512 + 168 = 1680.
        assertEquals(listOf("TS9001", "L1,L2", "INR 1680.0", "INR 1512.0", "INR 168.0"), rows(list))
    }

    @Test
    fun rateCompletedTrip() {
        openApp()
        val rate = start<RateServiceActivity>(Intent().putExtra("PNR_NUMBER", "TS9002"))
        val list = rate.findViewById<RecyclerView>(R.id.rvRateList)
        // Three rating rows are expected, and each gets four stars before submitting.
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        (0..2).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<RatingBar>(R.id.ratingBar).rating = 4f }
        rate.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting the ratings starts HomeActivity and shows a thank-you toast.
        assertEquals(HomeActivity::class.java.name, next(rate).component!!.className)
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun writeGeneralFeedback() {
        openApp()
        val a = start<WriteFeedbackActivity>()
        a.findViewById<TextView>(R.id.etName).text = "Asha"
        a.findViewById<TextView>(R.id.etEmail).text = "asha@example.com"
        a.findViewById<TextView>(R.id.etMobile).text = "9876543210"
        a.findViewById<View>(R.id.btnSubmit).performClick()
        // Name, e-mail and mobile alone are rejected with a toast asking for feedback.
        assertEquals("Please enter feedback", ShadowToast.getTextOfLatestToast())
        a.findViewById<TextView>(R.id.etComments).text = "Clean bus"
        a.findViewById<View>(R.id.btnSubmit).performClick()
        // Once comments are filled in, the screen finishes and shows a thank-you toast.
        idleUntil { a.isFinishing }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
    }
}
