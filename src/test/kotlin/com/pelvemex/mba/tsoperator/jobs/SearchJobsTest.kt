/*
 * Drives the search flow through the real screens on a phone-sized configuration. Home takes its
 * cities and dates from CityActivity and CalendarActivity, and AvailableRoutesActivity lists and
 * filters services. CoachActivity picks seats, BoardingDroppingActivity picks stops, and
 * TravellersActivity collects passengers for PaymentDetailsActivity. No screen is launched for
 * real: each helper takes the intent a screen started, checks its target and builds that activity
 * with it. For result screens, answer() feeds the child's result back by hand. The rows, row and
 * texts helpers read laid-out RecyclerView children and all their nested text.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.ExistingCustomerActivity
import com.pelvemex.mba.tsoperator.activity.FilterActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date

/** Jobs 14-20: search, refine, round trip, seats, bus details, boarding/dropping, travellers (on a phone-sized screen). */
@Config(qualifiers = "w411dp-h891dp")
class SearchJobsTest : JobTest() {
    // Seats L1 and L2 of DT-101 are booked on this day in the stand-in's seed.
    private val day: LocalDate = LocalDate.now().plusDays(4)

    /**
     * Fails at once if the intent targets another screen, then creates, starts and resumes the
     * activity with that intent.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Runs every task queued on the main looper, so adapters and posted work have filled the views
     * before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only children the RecyclerView has laid out are returned, so rows scrolled past the screen
     * are missing; the travellers test reaches those through findViewHolderForAdapterPosition
     * instead.
     */
    private fun rows(a: Activity, id: Int): List<View> {
        idle()
        return a.findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    }

    /**
     * Picks the first row in which some TextView's whole text equals text; the error lists every
     * row's texts so a failure shows what was listed.
     */
    private fun row(a: Activity, list: Int, text: String) = rows(a, list).let { r -> r.firstOrNull { text in texts(it) } ?: error("$text not in ${r.map { texts(it) }}") }

    /**
     * Depth-first: a TextView, which includes buttons, radio buttons and edit fields, gives its
     * own text, a ViewGroup gives its children's texts in order, and any other view gives nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Answers the screen [from] started for a result with what [screen] set. */
    private fun answer(from: Activity, screen: Activity) {
        // Consumes the oldest pending result request of from and replies with the code and intent
        // the child set, as if the child had returned.
        val req = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).receiveResult(req.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun pickCity(home: HomeActivity, field: Int, name: String) {
        home.findViewById<View>(field).performClick()
        // Peeking leaves the request queued, so answer() can consume it after the city is chosen.
        val city = open(CityActivity::class.java, shadowOf(home).peekNextStartedActivityForResult().intent)
        row(city, R.id.rvCity, name).findViewById<View>(R.id.layout_city_selection).performClick()
        answer(home, city)
    }

    /** Taps [date] in the calendar's month pages. */
    private fun tapDay(cal: CalendarActivity, date: LocalDate) {
        idle()
        val pager = cal.findViewById<ViewGroup>(R.id.calendarViewPager)
        // Searches each month page attached to the pager for a cell whose Date, taken in the
        // system zone, falls on date. The first match gives the grid and the adapter position;
        // firstNotNullOf throws when no attached page holds the day.
        val (grid, at) = (0 until pager.childCount).map { pager.getChildAt(it) as GridView }.firstNotNullOf { g ->
            (0 until g.count).firstOrNull { (g.getItemAtPosition(it) as Date).toInstant().atZone(ZoneId.systemDefault()).toLocalDate() == date }?.let { g to it }
        }
        // getChildAt counts from the first visible cell, so the adapter position is shifted:
        // position 12 with first visible 5 taps child 7.
        grid.performItemClick(grid.getChildAt(at - grid.firstVisiblePosition), at, grid.getItemIdAtPosition(at))
    }

    /** Opens the calendar from [field]: yesterday cannot be picked, [date] is returned to Home. */
    private fun pickDate(home: HomeActivity, field: Int, date: LocalDate) {
        home.findViewById<View>(field).performClick()
        val cal = open(CalendarActivity::class.java, shadowOf(home).peekNextStartedActivityForResult().intent)
        // Tapping yesterday must leave the calendar open; only the wanted day finishes it and
        // returns a result.
        tapDay(cal, LocalDate.now().minusDays(1))
        assertTrue(!cal.isFinishing)
        tapDay(cal, date)
        assertTrue(cal.isFinishing)
        answer(home, cal)
    }

    /** Searches Bengaluru to Chennai from Home (with a return date if [back]); returns the listed results. */
    private fun search(back: LocalDate? = null, login: Boolean = false): AvailableRoutesActivity {
        val next = openApp()
        if (login) logIn()
        val home = open(HomeActivity::class.java, next)
        // After the origin city is stored, searching before any city is picked must only raise the
        // select-source toast and not open the results.
        idleUntil { ModelPreferencesManager.getOriginCity() != null }
        home.findViewById<View>(R.id.btnSearch).performClick()
        assertEquals(home.getString(R.string.selectSourceCity), ShadowToast.getTextOfLatestToast())
        assertNotEquals(AvailableRoutesActivity::class.java.name, shadowOf(home).peekNextStartedActivity()?.component?.className)
        pickCity(home, R.id.tvSource, "Bengaluru")
        pickCity(home, R.id.tvDestination, "Chennai")
        pickDate(home, R.id.tvSelectDate, day)
        // The return date is picked only when back is given, which makes the search a round trip.
        back?.let { pickDate(home, R.id.tvSelectReturnDate, it) }
        home.findViewById<View>(R.id.btnSearch).performClick()
        // nextStartedActivity removes the intent from the queue, so later checks on Home see only
        // newer launches.
        return listed(open(AvailableRoutesActivity::class.java, shadowOf(home).nextStartedActivity))
    }

    private fun listed(routes: AvailableRoutesActivity): AvailableRoutesActivity {
        idleUntil { rows(routes, R.id.rvSearchList).isNotEmpty() }
        return routes
    }

    /**
     * Rows that are not shown are left out, so the list gives what the user sees, in display
     * order.
     */
    private fun buses(routes: Activity) = rows(routes, R.id.rvSearchList).filter { it.isShown }.map { it.findViewById<TextView>(R.id.tvNumber).text.toString() }

    private fun coach(routes: Activity, bus: String): CoachActivity = coachScreen(routes, bus).get()

    private fun coachScreen(routes: Activity, bus: String): ActivityController<CoachActivity> {
        row(routes, R.id.rvSearchList, bus).findViewById<View>(R.id.layout_route).performClick()
        val intent = shadowOf(routes).nextStartedActivity
        assertEquals(CoachActivity::class.java.name, intent.component!!.className)
        // Seat views are looked up by plain numeric ids; the wait ends when seat 1 exists. The
        // tests read id n as seat Ln, so ids 3 and 4 show as "L3,L4".
        return Robolectric.buildActivity(CoachActivity::class.java, intent).setup().also { idleUntil { seat(it.get(), 1) != null } }
    }

    private fun seat(coach: Activity, id: Int): View? = coach.findViewById<ViewGroup>(R.id.layoutSeatlower).findViewById(id)

    /** Picks a seat, then the [boarding] and [dropping] points; returns the screen the dropping point opens. */
    private fun board(coach: CoachActivity, seatId: Int, boarding: String, dropping: String): Intent {
        // Callers may click further seats first, so this seat adds to their choice before btnSeats
        // is pressed.
        seat(coach, seatId)!!.performClick()
        coach.findViewById<View>(R.id.btnSeats).performClick()
        val bd = open(BoardingDroppingActivity::class.java, shadowOf(coach).nextStartedActivity)
        row(bd, R.id.rvBoardingPoints, boarding).findViewById<View>(R.id.layoutChild).performClick()
        // Lets the screen react to the boarding choice before the dropping list is searched.
        idle()
        row(bd, R.id.rvBoardingDroppingPoints, dropping).findViewById<View>(R.id.layoutChild).performClick()
        assertEquals(boarding, text(bd, R.id.tvBoarding))
        // The started intent is returned unchecked; callers open it with the screen they expect,
        // which is either travellers or a second routes list.
        return shadowOf(bd).nextStartedActivity
    }

    @Test
    fun searchListsOnlyThePairsServices() {
        // Sorted, because this test checks which services are listed, not their order.
        assertEquals(listOf("DT-101", "DT-102"), buses(search()).sorted())
    }

    @Test
    fun refineByDaySortAndFilter() {
        val routes = search()
        routes.findViewById<View>(R.id.imgNextDate).performClick()
        settle()
        // After moving one day ahead the header shows the new date as "dd MMM", and both services
        // are still listed.
        assertEquals(day.plusDays(1).format(DateTimeFormatter.ofPattern("dd MMM")), text(routes, R.id.tvDate))
        assertEquals(2, buses(routes).size)
        // Opens the filter screen, taps the clickable view of the row holding choice, applies the
        // filter and hands its result back to the routes list.
        fun filter(list: Int, choice: String, click: Int) {
            routes.findViewById<View>(R.id.layout_sort_filter).performClick()
            val f = open(FilterActivity::class.java, shadowOf(routes).peekNextStartedActivityForResult().intent)
            row(f, list, choice).findViewById<View>(click).performClick()
            f.findViewById<View>(R.id.btnApply).performClick()
            answer(routes, f)
        }
        // Each sort reorders the same two services: cheapest and early departure both put DT-102
        // first, and late departure puts DT-101 first.
        filter(R.id.rvSortBy, "Cheapest first", R.id.radioSortBy)
        assertEquals(listOf("DT-102", "DT-101"), buses(routes))
        filter(R.id.rvSortBy, "Late departure", R.id.radioSortBy)
        assertEquals(listOf("DT-101", "DT-102"), buses(routes))
        filter(R.id.rvSortBy, "Early departure", R.id.radioSortBy)
        assertEquals(listOf("DT-102", "DT-101"), buses(routes))
        // The evening departure window leaves only DT-101, which must also remain under the
        // arrival window.
        filter(R.id.rvDepartureTime, "18:00 - 24:00", R.id.layout_filter)
        assertEquals(listOf("DT-101"), buses(routes))
        filter(R.id.rvArrivalTime, "00:00 - 06:00", R.id.layout_filter)
        assertEquals(listOf("DT-101"), buses(routes))
        // Moving to the next day must list both services again.
        routes.findViewById<View>(R.id.imgNextDate).performClick()
        settle()
        assertEquals(2, buses(routes).size)
        // The seater toggle acts without opening the filter screen and leaves only DT-102.
        routes.findViewById<View>(R.id.layout_seater).performClick()
        assertEquals(listOf("DT-102"), buses(routes))
    }

    @Test
    fun chooseSeatsOnTheCoach() {
        val coach = coach(search(), "DT-101")
        // Seat 1 is L1, which is already booked, so it is refused with a toast; seats 3 and 4 are
        // then chosen.
        seat(coach, 1)!!.performClick()
        assertEquals(coach.getString(R.string.seatIsBooked), ShadowToast.getTextOfLatestToast())
        seat(coach, 3)!!.performClick()
        seat(coach, 4)!!.performClick()
        assertEquals("Seats: L3,L4", text(coach, R.id.tvSelectedSeats))
        assertTrue(text(coach, R.id.tvTotalFare).endsWith("1600.00"))
    }

    @Test
    fun busAmenitiesPoliciesAndStops() {
        val screen = coachScreen(search(), "DT-101")
        val coach = screen.get()
        val pager = coach.findViewById<ViewPager>(R.id.viewpager_bus)
        // The third page of the bus details pager is selected; the assertion reads the text of
        // every attached page, covering stops, amenities and policies.
        pager.currentItem = 2
        idle()
        val shown = texts(pager)
        assertTrue(shown.toString(), listOf("Silk Board,Bengaluru - 10:15 PM", "Blanket", "24 hours or more before departure: 10.0% cancellation charge").all { it in shown })
        coach.findViewById<View>(R.id.bottombar).performClick()
        idle()
        // The bottom bar opens the sheet tagged "ActionBottomDialog", which must be visible.
        assertTrue(coach.supportFragmentManager.findFragmentByTag("ActionBottomDialog")!!.isVisible)
        // Re-created, as on rotation, the screen brings the sheet back with its tabs.
        val sheet = screen.recreate().get().supportFragmentManager.findFragmentByTag("ActionBottomDialog")!!
        idle()
        assertEquals(3, sheet.requireView().findViewById<TabLayout>(R.id.tabs_bus).tabCount)
    }

    @Test
    fun chooseBoardingAndDroppingPoints() {
        val next = board(coach(search(), "DT-101"), 3, "Silk Board", "Guindy")
        assertEquals(TravellersActivity::class.java.name, next.component!!.className)
        // The dropping choice must be stored under "pref dropping".
        assertEquals("Guindy", ModelPreferencesManager.getString("pref dropping"))
    }

    @Test
    fun travellerDetailsInvalidAgeRefused() {
        // Seats 4 and 5 plus seat 3 from board() make three travellers, logged in so saved
        // travellers can be fetched.
        val t = open(TravellersActivity::class.java, board(coach(search(login = true), "DT-101").also { seat(it, 4)!!.performClick(); seat(it, 5)!!.performClick() }, 3, "Majestic", "Koyambedu"))
        t.findViewById<View>(R.id.tvExistingCustomer).performClick()
        val saved = open(ExistingCustomerActivity::class.java, shadowOf(t).peekNextStartedActivityForResult().intent)
        idleUntil { rows(saved, R.id.rvTravellersList).isNotEmpty() }
        row(saved, R.id.rvTravellersList, "Mr. Ravi Rao").performClick()
        saved.findViewById<View>(R.id.btnAdd).performClick()
        answer(t, saved)
        val r = rows(t, R.id.rvTravellers)[0]
        assertEquals("Ravi Rao", r.findViewById<TextView>(R.id.etFirstName).text.toString())
        // Clears the first traveller's age so that proceeding must be refused on that field.
        r.findViewById<TextView>(R.id.etAge).text = ""
        // The other travellers' rows lie below the first one, past the end of the screen.
        for (i in 1..2) t.findViewById<RecyclerView>(R.id.rvTravellers).findViewHolderForAdapterPosition(i)!!.itemView.apply {
            findViewById<TextView>(R.id.etFirstName).text = "Guest $i"
            findViewById<TextView>(R.id.etAge).text = "30"
            findViewById<RadioButton>(R.id.rb_female).isChecked = true
        }
        t.findViewById<TextView>(R.id.etEmail).text = "ravi@example.com"
        t.findViewById<TextView>(R.id.etMobileNumber).text = "9123456780"
        t.findViewById<View>(R.id.proceed).performClick()
        // The refusal must set the error on that age field and start no payment screen.
        assertEquals("Please enter age", r.findViewById<TextView>(R.id.etAge).error)
        assertNotEquals(PaymentDetailsActivity::class.java.name, shadowOf(t).peekNextStartedActivity()?.component?.className)
        r.findViewById<TextView>(R.id.etAge).text = "30"
        t.findViewById<View>(R.id.proceed).performClick()
        assertEquals(PaymentDetailsActivity::class.java.name, shadowOf(t).nextStartedActivity.component!!.className)
    }

    @Test
    fun roundTripChoosesBothLegsAndIsPaid() {
        // The return date is two days after the outward one, yet the first list still shows the
        // outward date.
        val routes = search(day.plusDays(2), login = true)
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd MMM")), text(routes, R.id.tvDate))
        // Choosing the outward leg opens a second routes list for the return leg instead of the
        // travellers screen.
        val back = listed(open(AvailableRoutesActivity::class.java, board(coach(routes, "DT-101").also { seat(it, 4)!!.performClick() }, 3, "Majestic", "Koyambedu")))
        assertEquals(listOf("DT-201"), buses(back))
        // The return leg takes seats 2 and 1 on DT-201, from Koyambedu back to Majestic.
        val t = open(TravellersActivity::class.java, board(coach(back, "DT-201").also { seat(it, 2)!!.performClick() }, 1, "Koyambedu", "Majestic"))
        // Both legs hold two passengers, so each list's first two rows get the same names, age and
        // gender.
        for (list in listOf(R.id.rvTravellers, R.id.rvTravellersReturn)) rows(t, list).zip(listOf("Asha", "Ravi")).forEach { (r, name) ->
            r.findViewById<TextView>(R.id.etFirstName).text = name
            r.findViewById<TextView>(R.id.etAge).text = "30"
            r.findViewById<RadioButton>(R.id.rb_male).isChecked = true
        }
        t.findViewById<TextView>(R.id.etEmail).text = "ravi@example.com"
        t.findViewById<TextView>(R.id.etMobileNumber).text = "9123456780"
        t.findViewById<View>(R.id.proceed).performClick()
        val p = open(PaymentDetailsActivity::class.java, shadowOf(t).nextStartedActivity)
        // Payment is usable once the total shows a digit and at least one payment method row is
        // laid out.
        idleUntil { p.findViewById<TextView>(R.id.tvTotalFare).text.any(Char::isDigit) && p.findViewById<RecyclerView>(R.id.rvPaymentMethod).childCount > 0 }
        val (g, pnr) = gateway(p)
        // The ticket read with the second value gateway returns must list both passengers, each
        // paired with that same value.
        assertEquals(listOf("Asha" to pnr, "Ravi" to pnr), viewTicket(g, pnr))
    }
}
