/*
 * Checks the date helpers that turn screen dates into API dates, read the format of a date or a
 * setting, build display labels and step a day forward or back. Relative days are compared against
 * ymd, so those asserts hold on any run date. The default locale is set to English before every
 * test because the expected labels use English day and month names.
 */
package com.pelvemex.mba.tsoperator.util

import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getDateFormatFromCalendar
import com.pelvemex.mba.tsoperator.util.common.getDateMD
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getNextDate
import com.pelvemex.mba.tsoperator.util.common.getNextDate2
import com.pelvemex.mba.tsoperator.util.common.getPreviousDate
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getYesterdayDate
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.isNextDate
import com.pelvemex.mba.tsoperator.util.common.isPreviousDate
import com.pelvemex.mba.tsoperator.util.common.todayDate
import com.pelvemex.mba.tsoperator.util.common.todayDateDMMMYHm12
import com.pelvemex.mba.tsoperator.util.common.tomorrowDate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateHelpersTest {
    /**
     * Gives today plus the given number of days as yyyy-MM-dd. Calendar rolls over month ends, so
     * on 2024-03-01 ymd(-1) gives 2024-02-29.
     */
    private fun ymd(daysFromToday: Int): String = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        .format(Calendar.getInstance().apply { add(Calendar.DATE, daysFromToday) }.time)

    @Before
    fun english() = Locale.setDefault(Locale.ENGLISH)

    @Test
    fun screenDatesGoToApiDates() {
        assertEquals("2024-01-31", getDateYMD("31-01-2024"))
        // BookingDetails sends the server's 31/01/2024 as 31-01-2024.
        assertEquals("2024-01-31", "31/01/2024".replace("/", "-").getDateYMD())
        assertEquals(getDateYMD(getTodayDate()), ymd(0))
        assertEquals(getDateYMD(todayDate), ymd(0))
        assertEquals(getDateYMD(tomorrowDate), ymd(1))
        assertEquals(getDateYMD(getYesterdayDate()), ymd(-1))
        // Calendar months count from zero, so MARCH is 2. The expected 05-03-2024 is
        // day-month-year with the month counted from one.
        val picked = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5) }
        assertEquals("05-03-2024", picked.getDateFormatFromCalendar())
    }

    @Test
    fun serverDateFormatIsReadFromTheDateOrTheSetting() {
        // The helper reads both actual dates and format settings. The field order and the
        // separator pick the pattern, and dd/mm/yyyy and %Y-%m-%d become Java pattern letters,
        // since mm would mean minutes. Unreadable text gives an empty string.
        assertEquals("yyyy-MM-dd", getServerDateFormat("2024-01-31"))
        assertEquals("dd/MM/yyyy", getServerDateFormat("31/01/2024"))
        assertEquals("dd-MM-yyyy", getServerDateFormat(getTodayDate()))
        assertEquals("dd/MM/yyyy", getServerDateFormat("dd/mm/yyyy"))
        assertEquals("yyyy-MM-dd", "%Y-%m-%d".getServerDateFormat())
        assertEquals("", getServerDateFormat("tomorrow"))
    }

    @Test
    fun datesAreShownAsLabels() {
        assertEquals("31 Jan", getDateMD("2024-01-31"))
        assertEquals("Wed, 31 Jan 2024", getDateEDMY("2024-01-31"))
        assertEquals("Wed, 31 Jan 2024", "31/01/2024".getDateEDMY())
        assertNull(getDateEDMY("not a date"))
        assertEquals("Wed, 31 Jan 2024", inputFormatToEDMY("31/01/2024", "dd/MM/yyyy"))
        assertEquals("Wed, 31 January 2024", inputFormatToEDMMMY("2024-01-31", "yyyy-MM-dd"))
        // A recent search keeps its time; the date part is read back on the home screen.
        val datePart = todayDateDMMMYHm12.split(" ")[0]
        assertEquals(
            SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(Date()),
            inputFormatToEDMY(datePart, getServerDateFormat(datePart))
        )
        // For 06:30 PM the helper adds twelve hours. For 12:05 am it gives hour 00, which shows
        // lower-case am is accepted.
        assertEquals("18:30", amPmToTwentyFour("06:30 PM"))
        assertEquals("00:05", amPmToTwentyFour("12:05 am"))
    }

    @Test
    fun nextAndPreviousDayCrossMonthEnds() {
        // Covers a month end, the 2024 leap day and a year end. 2023 is not a leap year, so May 1
        // steps back to April 30.
        assertEquals("2024-02-01", getNextDate("2024-01-31"))
        assertEquals("2024-02-29", getNextDate("2024-02-28"))
        assertEquals("2024-01-01", getNextDate("2023-12-31"))
        assertEquals("2024-02-29", getPreviousDate("2024-03-01"))
        assertEquals("2023-04-30", getPreviousDate("2023-05-01"))
        assertEquals("01 Feb", getNextDate2("2024-01-31"))
    }

    @Test
    fun arrowsStopAtTodayAndTheBookingRange() {
        assertTrue(isPreviousDate(ymd(0)))
        assertTrue(isPreviousDate(ymd(-3)))
        assertFalse(isPreviousDate(ymd(1)))

        // AppData is shared, so this value stays set for later tests in the same JVM. With 2
        // booking days, isNextDate is false for today and tomorrow and true from today plus 2.
        AppData.advanceBookingDays = 2
        assertFalse(isNextDate(ymd(0)))
        assertFalse(isNextDate(ymd(1)))
        assertTrue(isNextDate(ymd(2)))
    }
}
