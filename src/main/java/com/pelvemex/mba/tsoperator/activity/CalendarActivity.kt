/*
 * Lets the user pick one date and hands it back to the launching screen as an activity result.
 * onCreate paints the toolbar, calendar header and back views from stored colors, reads a set of
 * string extras, and sets the back label from the trip type. It then sets the shown date and
 * selectable range from the first extra found, in a fixed order: sign-up, passport, ticket
 * modification, ticket viewing, onward date, journey date, otherwise a default window. A day click
 * listener puts the formatted date and this class's simple name into the result intent and closes
 * the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateFormatFromCalendar
import com.pelvemex.mba.tsoperator.R
import java.util.Calendar
import java.util.Date

class CalendarActivity : AppCompatActivity() {

//Tag variable for logging
    companion object {
        /**
         * Used both as the log tag and as the value returned under the SCREEN_TAG extra, so
         * renaming the class changes what the caller receives.
         */
        var TAG: String = CalendarActivity::class.java.simpleName
    }

    // creating the variables
    private var viewTicket: String? = null
    /**
     * Each of these holds one string extra read in onCreate; mostly only whether it is null picks
     * the branch, but the onward and journey dates are also parsed, the trip type is compared with
     * Single and Round, and the passport value is compared with PASSPORT_ISSUE_DATE.
     */
    private var dob: String? = null
    private var onwardsDate: String? = null
    private var journeyDate: String? = null
    private var tripType: String? = null

    private var modifyTickets: String? = null
    private var passportIssueExpiryDate: String? = null

    /**
     * Applying the colors stored in the preferences to the toolbar, calendar header and back views
     */
    fun setColorTheme() {
        // If no color response is stored, apply is skipped and nothing changes. Color.parseColor
        // throws IllegalArgumentException on a malformed string; the catch logs it, and steps
        // after the failing one do not run, so the views can end up partly themed.
        try {
            ModelPreferencesManager.getAppColorResponse()?.apply {
                changeColorCode(navBgColor, findViewById<Toolbar>(R.id.toolbar), 3, textTitleColor)
                findViewById<CalendarView>(R.id.calendarView).setHeaderColor(
                    Color.parseColor(navBgColor)
                )

                // The placeholder color also tints the back arrow with SRC_IN, which keeps the
                // icon's shape and replaces its color.
                val placeholderColor = Color.parseColor(textFieldPlaceholderColor)

                changeColorCode(textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back), 0, textFieldPlaceholderColor)
                findViewById<ImageView>(R.id.btn_back).setColorFilter(
                    placeholderColor,
                    PorterDuff.Mode.SRC_IN
                )

            }

        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setColorTheme and every findViewById below, since the views only exist
        // after inflation.
        setContentView(R.layout.activity_calendar)

        //apply themes.
        setColorTheme()

        //button\layout click listener
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }

        //instances
        val minTempDate: Calendar = Calendar.getInstance()
        val maxTempDate: Calendar = Calendar.getInstance()
        val defaultCalenderDate: Calendar = Calendar.getInstance()

        // Checks if the intent contains the extra with the key
        intent = intent
        intent.hasExtra(getString(R.string.SIGNUP))
        dob = intent.getStringExtra(getString(R.string.SIGNUP))

        intent.hasExtra(getString(R.string.PASSPORT))
        passportIssueExpiryDate = intent.getStringExtra(getString(R.string.PASSPORT))

        // tickets modifications
        intent.hasExtra(getString(R.string.MODIFY_TICKETS))
        modifyTickets = intent.getStringExtra(getString(R.string.MODIFY_TICKETS))

        // tickets viewing
        intent.hasExtra(getString(R.string.viewTicket))
        viewTicket = intent.getStringExtra(getString(R.string.viewTicket))

        intent.hasExtra(getString(R.string.ONWARDS_DATE))
        onwardsDate = intent.getStringExtra(getString(R.string.ONWARDS_DATE))

        intent.hasExtra(getString(R.string.JOURNEY_DATE))
        journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))

        intent.hasExtra(getString(R.string.TRIP_TYPE))
        tripType = intent.getStringExtra(getString(R.string.TRIP_TYPE))

        // Single shows the onward-date prompt and Round the return-date prompt; any other value or
        // a missing extra uses the string resource named empty.
        if (tripType != null && tripType == "Single") {
            findViewById<TextView>(R.id.tv_back).text =
                getString(R.string.selectOnwardDate)
        } else if (tripType != null && tripType == "Round") {
            findViewById<TextView>(R.id.tv_back).text =
                getString(R.string.selectReturnDateLower)
        } else {
            findViewById<TextView>(R.id.tv_back).text =
                getString(R.string.empty)
        }


        // Setting the calender values and applying them to the view according to the conditions with respective values
        if (dob != null) {
            // The indexed assignment calls Calendar.set(year, month, day) with a zero-based month,
            // so this is 1 September 1950 and the next one is 15 June 2015. Only the upper bound
            // is applied, no minimum date is set, and the second setDate call comes after the
            // first.
            minTempDate[1950, 8] =
                1
            findViewById<CalendarView>(R.id.calendarView).setDate(minTempDate)
            maxTempDate[2015, 5] =
                15
            findViewById<CalendarView>(R.id.calendarView).setDate(maxTempDate)
            findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
        } else if (passportIssueExpiryDate != null) {
            findViewById<CalendarView>(R.id.calendarView).setDate(Date())

            // Any value other than PASSPORT_ISSUE_DATE takes the expiry path. Issue dates range
            // from ten years before now up to now; expiry dates range from now up to ten years
            // ahead.
            if (passportIssueExpiryDate.equals(getString(R.string.PASSPORT_ISSUE_DATE))) {
                minTempDate.add(Calendar.YEAR, -10)
                findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
                findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
            } else {
                maxTempDate.add(Calendar.YEAR, 10)
                findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
                findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
            }
        } else if (modifyTickets != null) {
            // Today is both the shown date and the earliest date, and the latest is two years from
            // today.
            maxTempDate.add(Calendar.YEAR, 2)
            findViewById<CalendarView>(R.id.calendarView).setDate(minTempDate)
            findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
            findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
        } else if (viewTicket != null) {
            // The range runs from two years before to two years after today, and the calendar
            // opens on today.
            minTempDate.add(Calendar.YEAR, -2)
            maxTempDate.add(Calendar.YEAR, 2)
            findViewById<CalendarView>(R.id.calendarView).setDate(defaultCalenderDate)
            findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
            findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
        } else if (onwardsDate != null && onwardsDate!!.isNotEmpty()) {
            try {
                // onward date is given as day-month-year
                val parts: List<String> =
                    onwardsDate!!.split("-")
                // For example "05-03-2024" splits into day 5, month index 2 (March) and year 2024.
                // Too few parts or a non-number throws and is caught below, so this branch then
                // sets no date or range.
                val day: Int = parts[0].toInt()
                val month: Int = parts[1].toInt() - 1
                val year: Int = parts[2].toInt()
                minTempDate[year, month] = day
                findViewById<CalendarView>(R.id.calendarView).setDate(minTempDate)
                findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
                // The maximum is counted from today, not from the onward date: with 30 advance
                // booking days it is today plus 30 days, whatever date was parsed.
                maxTempDate.add(
                    Calendar.DATE,
                    AppData.advanceBookingDays
                )
                findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
            } catch (exceptionMsg: Exception) {
                Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
            }
        } else if (journeyDate != null && journeyDate!!.isNotEmpty()) {
            try {
                Log.d(TAG, "journeyDate=> $journeyDate")

                //journey date is given as year-month-day
                val parts: List<String> =
                    journeyDate!!.split("-")
                // Same parsing with the order reversed, so "2024-03-05" also gives 5 March 2024.
                // Only a minimum is set in this branch; no maximum date is applied.
                val day: Int = parts[2].toInt()
                val month: Int = parts[1].toInt() - 1
                val year: Int = parts[0].toInt()
                minTempDate[year, month] = day
                findViewById<CalendarView>(R.id.calendarView).setDate(minTempDate)
                findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
            } catch (exceptionMsg: Exception) {
                Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
            }
        } else {
            // Used when no recognized extra is present: the range runs from today through today
            // plus AppData.advanceBookingDays, and the calendar opens on today.
            findViewById<CalendarView>(R.id.calendarView).setMinimumDate(minTempDate)
            maxTempDate.add(Calendar.DATE, AppData.advanceBookingDays)
            findViewById<CalendarView>(R.id.calendarView).setMaximumDate(maxTempDate)
            findViewById<CalendarView>(R.id.calendarView).setDate(minTempDate)
        }

        // Returns the clicked date to the caller if the day is selectable
        findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object : OnDayClickListener { override fun onDayClick(eventDay: EventDay) {
            // A result is sent only when eventDay.isEnabled is false; for a day where it is true
            // the listener does nothing and the screen stays open.
            val clickedDayCalendar = eventDay.calendar
            // Days outside the min/max range come in with isEnabled set (the library's flag marks
            // the days that may not be picked); tapping them does nothing and the screen stays open.
            if (!eventDay.isEnabled) {
                val returnIntent = Intent()
                returnIntent.putExtra(
                    getString(R.string.SCREEN_TAG),
                    TAG
                )
                // The date text comes from the getDateFormatFromCalendar extension on Calendar,
                // and the caller reads it under CALENDER_DATE.
                returnIntent.putExtra(
                    getString(R.string.CALENDER_DATE),
                    clickedDayCalendar.getDateFormatFromCalendar()
                )
                // setResult has to come before finish so that RESULT_OK and the intent reach the
                // launching screen.
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        }})
    }
}
