package com.pelvemex.mba.tsoperator.util.common

import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.util.extentions.toast
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// ---------------------------------------------------------------- colours and analytics

/**
 * Applies an operator colour ("#RRGGBB") to [view]. type: 0 text; 1, 3, 4, 13 background
 * (tabs, toolbar, layouts, radio buttons); 5 tab indicator and selected tab text; 6 card;
 * 7, 1001 icon tint; 10 text and its drawables; 11 background with [secondColor] as text;
 * 14 button tint of a radio button or check box. A missing or malformed colour changes nothing.
 */
fun changeColorCode(color: String?, view: View, type: Int, secondColor: String?) {
    val c = parseColorOrNull(color) ?: return
    when (type) {
        0 -> (view as? TextView)?.setTextColor(c)
        1, 3, 4, 13 -> paintBackground(view, c)
        5 -> (view as? TabLayout)?.let {
            it.setSelectedTabIndicatorColor(c)
            it.setTabTextColors(it.tabTextColors?.defaultColor ?: Color.GRAY, c)
        }
        6 -> (view as? CardView)?.setCardBackgroundColor(c)
        7, 1001 -> when (view) {
            is ImageView -> view.setColorFilter(c, PorterDuff.Mode.SRC_IN)
            is TextView -> view.setTextColor(c)
        }
        10 -> (view as? TextView)?.let {
            it.setTextColor(c)
            TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(c))
        }
        11 -> {
            paintBackground(view, c)
            parseColorOrNull(secondColor)?.let { (view as? TextView)?.setTextColor(it) }
        }
        14 -> (view as? CompoundButton)?.buttonTintList = ColorStateList.valueOf(c)
    }
}

private fun parseColorOrNull(color: String?): Int? =
    if (color.isNullOrEmpty()) null else try {
        Color.parseColor(color.trim())
    } catch (e: IllegalArgumentException) {
        null
    }

// A shaped background keeps its shape and is tinted; a view without one gets a plain colour.
private fun paintBackground(view: View, color: Int) {
    if (view.background == null) view.setBackgroundColor(color)
    view.backgroundTintList = ColorStateList.valueOf(color)
}

fun updateFirebase(module: String, event: String, context: Context) {
    FirebaseAnalytics.getInstance(context).logEvent(module, Bundle().apply { putString("event", event) })
}

fun firebaseLogEvent(context: Context, eventName: String, eventType: String, description: String) {
    FirebaseAnalytics.getInstance(context).logEvent(eventName, Bundle().apply {
        putString("event_type", eventType)
        putString("description", description)
    })
}

// ---------------------------------------------------------------- dates
// Screens show and pick dates as dd-MM-yyyy (calendar, journey-date fields); the API, the
// search screens and the stored journey dates use yyyy-MM-dd. Server dates come in the
// operator's own format, which getServerDateFormat recognises.
// The String extension forms carry their own JVM names: the plain forms take the same String.

private const val DMY = "dd-MM-yyyy"
private const val YMD = "yyyy-MM-dd"

private fun format(pattern: String, date: Date): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(date)

private fun parse(pattern: String, date: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(date)!!

private fun dayFromToday(days: Int, pattern: String = DMY): String =
    format(pattern, Calendar.getInstance().apply { add(Calendar.DATE, days) }.time)

private fun shiftDate(date: String, days: Int): String =
    format(YMD, Calendar.getInstance().apply { time = parse(YMD, date); add(Calendar.DATE, days) }.time)

// Reformats a date of any recognised layout; null when it cannot be read.
private fun reformat(date: String, pattern: String): String? = try {
    format(pattern, parse(getServerDateFormat(date), date))
} catch (e: Exception) {
    null
}

/**
 * Returns the SimpleDateFormat pattern of [date], a date ("2023-05-31", "31/05/2023",
 * "31-May-2023") or a server format ("dd/mm/yyyy", "%Y-%m-%d"); "" when not recognised.
 * The year is the 4-character (or y) part at either end; a 3-letter middle part is a month name.
 */
fun getServerDateFormat(date: String): String {
    val text = date.trim()
    val separator = text.firstOrNull { !it.isLetterOrDigit() && it != '%' } ?: return ""
    val parts = text.split(separator)
    if (parts.size < 3) return ""
    val month = if (parts[1].length == 3 && parts[1].all { it.isLetter() }) "MMM" else "MM"
    fun isYear(part: String) = part.length == 4 || part.contains('y', true)
    return when {
        isYear(parts[0]) -> "yyyy$separator$month${separator}dd"
        isYear(parts[2].substringBefore(' ')) -> "dd$separator$month${separator}yyyy"
        else -> ""
    }
}

@JvmName("serverDateFormatOf")
fun String.getServerDateFormat(): String = getServerDateFormat(this)

fun getTodayDate(): String = dayFromToday(0)

fun getYesterdayDate(): String = dayFromToday(-1)

@get:JvmName("todayDateText")
val todayDate: String get() = dayFromToday(0)

val tomorrowDate: String get() = dayFromToday(1)

// Search time of a recent search; its date part (before the first space) is read back later.
val todayDateDMMMYHm12: String get() = format("dd-MMM-yyyy hh:mm a", Date())

/** dd-MM-yyyy to yyyy-MM-dd. */
fun getDateYMD(date: String): String = format(YMD, parse(DMY, date))

@JvmName("dateYMDOf")
fun String.getDateYMD(): String = getDateYMD(this)

/** yyyy-MM-dd to the short "31 May" label. */
fun getDateMD(date: String): String = format("dd MMM", parse(YMD, date))

fun getDateEDMY(date: String): String? = reformat(date, "EEE, dd MMM yyyy")

@JvmName("dateEDMYOf")
fun String.getDateEDMY(): String? = getDateEDMY(this)

fun getDateEDMYY(date: String): String? = reformat(date, "EEE, dd MMM yy")

fun String.getDateDMYY(): String? = reformat(this, "dd-MM-yy")

fun String.getDateDMY2(): String? = reformat(this, "dd MMM yyyy")

fun Calendar.getDateFormatFromCalendar(): String = format(DMY, time)

fun inputFormatToEDMY(date: String, inputFormat: String): String =
    format("EEE, dd MMM yyyy", parse(inputFormat, date))

fun inputFormatToEDMMMY(date: String, inputFormat: String): String? =
    format("EEE, dd MMMM yyyy", parse(inputFormat, date))

@JvmName("inputFormatToEDMMMYOf")
fun String.inputFormatToEDMMMY(inputFormat: String): String? = inputFormatToEDMMMY(this, inputFormat)

/** yyyy-MM-dd to the following day, yyyy-MM-dd. */
fun getNextDate(date: String): String = shiftDate(date, 1)

/** yyyy-MM-dd to the following day as a short label ("01 Jun"). */
fun getNextDate2(date: String): String? = format("dd MMM", parse(YMD, shiftDate(date, 1)))

fun getPreviousDate(date: String): String = shiftDate(date, -1)

/** True when [date] (yyyy-MM-dd) is today or earlier: there is no bookable day before it. */
fun isPreviousDate(date: String): Boolean = shiftDate(date, 0) <= dayFromToday(0, YMD)

/** True when the day after [date] (yyyy-MM-dd) lies beyond today + AppData.advanceBookingDays. */
fun isNextDate(date: String): Boolean = shiftDate(date, 0) >= dayFromToday(AppData.advanceBookingDays, YMD)

/** "06:30 PM" to "18:30". */
fun amPmToTwentyFour(time: String): String {
    val text = time.trim().uppercase(Locale.ENGLISH).replace(Regex("\\s*(AM|PM)"), " $1")
    return SimpleDateFormat("HH:mm", Locale.ENGLISH).format(SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(text)!!)
}

// ---------------------------------------------------------------- strings and misc

fun isEmailValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

/** Shows the reason as a toast when [number] is empty or shorter than AppData.phoneNumCount. */
fun isValidPhoneNumber(number: String, context: Context): Boolean {
    if (number.isEmpty()) {
        toast(context, context.getString(R.string.enterMobileNumber))
    } else if (number.length < AppData.phoneNumCount) {
        toast(context, "${context.getString(R.string.pleaseEnter)} ${AppData.phoneNumCount} ${context.getString(R.string.digitMobileNumber)}")
    } else {
        return true
    }
    return false
}

fun getColoredSpanned(text: String, color: String): String = "<font color=$color>$text</font>"

// Base64.DEFAULT wraps long output and ends with a newline.
fun encryptToBase64(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

@JvmName("encryptToBase64Of")
fun String.encryptToBase64(): String = encryptToBase64(this)

fun getRandomString(length: Int): String {
    val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    return (1..length).map { chars.random() }.joinToString("")
}

fun Double.roundOff2DecimalPlaces(): Double = BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP).toDouble()

fun ContentResolver.getFileName(uri: Uri): String {
    query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
    }
    return uri.lastPathSegment ?: ""
}

/** Leaves room under [view] for the "seats" button while it shows ([show]), none otherwise. */
fun resetBottomMargin(show: Boolean, view: View) {
    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = if (show) (60 * view.resources.displayMetrics.density).toInt() else 0
    view.layoutParams = params
}

fun setSelectedLanguage1(language: String) {
    Locale.setDefault(Locale(language))
}

// ---------------------------------------------------------------- current search and booking

private var schedule = Result()
private var scheduleReturn = Result()
private var availableRoutes: MutableList<Result> = ArrayList()
private var amenities: List<BusAmenity>? = null
private var policies: List<CancellationPolicyModel> = ArrayList()
private var stageDetails: List<StageDetail> = ArrayList()
private var boardingStages: MutableList<StageDetail> = ArrayList()
private var droppingStages: MutableList<StageDetail> = ArrayList()
private var seats: List<SeatDetail> = ArrayList()
private var seatsReturn: List<SeatDetail> = ArrayList()
private var boardingPoint = Stage()
private var droppingPoint = Stage()
private var boardingPointReturn = Stage()
private var droppingPointReturn = Stage()
private var gstApplicable = false
private var paymentPageBannerURL: String? = null
private var payGateWay: MutableList<PayGayType> = ArrayList()
private var pgCharges: MutableList<PayGayType> = ArrayList()
private var rbVirtualBanks: MutableList<rb_virtual_banks> = ArrayList()
private var passengerDetails: ArrayList<Seats> = ArrayList()
private val voucherActivityPojo = VoucherActivityPojo()
private var showDealsDialog = false

fun getSchedule(): Result = schedule
fun setSchedule(route: Result) { schedule = route }
fun getScheduleReturn(): Result = scheduleReturn
fun setScheduleReturn(route: Result) { scheduleReturn = route }

/** The unfiltered search result, restored when filters are cleared. */
fun getAvailableRoutes(): MutableList<Result> = ArrayList(availableRoutes)
fun setAvailableRoutes(list: MutableList<Result>) { availableRoutes = ArrayList(list) }

val busAmenities: List<BusAmenity>? get() = amenities
fun setBusAmenities(list: List<BusAmenity>) { amenities = list }

val cancellationPolicies: List<CancellationPolicyModel> get() = policies
fun setCancellationPolicies(list: List<CancellationPolicyModel>) { policies = list }

fun setStageDetails(list: List<StageDetail>) { stageDetails = list }
fun setBoarding(list: MutableList<StageDetail>) { boardingStages = list }
fun setDropping(list: MutableList<StageDetail>) { droppingStages = list }

@get:JvmName("selectedSeatList")
val selectedSeats: List<SeatDetail> get() = seats
fun getSelectedSeats(): List<SeatDetail> = seats
fun setSelectedSeats(list: ArrayList<SeatDetail>) { seats = list }

val selectedSeatsReturn: List<SeatDetail> get() = seatsReturn
fun setSelectedSeatsReturn(list: ArrayList<SeatDetail>) { seatsReturn = list }

fun getBoardingPoint(): Stage = boardingPoint
fun setBoardingPoint(stage: Stage) { boardingPoint = stage }
fun getDroppingPoint(): Stage = droppingPoint
fun setDroppingPoint(stage: Stage) { droppingPoint = stage }
fun getBoardingPointReturn(): Stage = boardingPointReturn
fun setBoardingPointReturn(stage: Stage) { boardingPointReturn = stage }
fun getDroppingPointReturn(): Stage = droppingPointReturn
fun setDroppingPointReturn(stage: Stage) { droppingPointReturn = stage }

fun getIsGSTApplicable(): Boolean = gstApplicable
fun setIsGSTApplicable(value: Boolean) { gstApplicable = value }

fun getPaymentPageBannerURL(): String? = paymentPageBannerURL
fun setPaymentPageBannerURL(url: String) { paymentPageBannerURL = url }

fun getPayGateWay(): MutableList<PayGayType> = payGateWay
fun setPayGateWay(paymentGateway: List<PayGayType>) { payGateWay = ArrayList(paymentGateway) }

fun getPgCharges(): MutableList<PayGayType> = pgCharges
fun setPgCharges(list: List<PayGayType>) { pgCharges = ArrayList(list) }

fun getRbVirtualBanks1(): MutableList<rb_virtual_banks> = rbVirtualBanks
fun setRbVirtualBanks1(list: List<rb_virtual_banks>) { rbVirtualBanks = ArrayList(list) }

fun getPassengerDetailsArrayList(): ArrayList<Seats> = passengerDetails
fun setPassengerDetailsArrayList(list: ArrayList<Seats>) { passengerDetails = list }

// One voucher for the booking in progress: filled on the payment screen, read by the gateway.
fun getVoucherActivityPojo1(): VoucherActivityPojo = voucherActivityPojo
fun getVoucherActivityPojo(): VoucherActivityPojo = voucherActivityPojo

// Phone country codes offered in the spinners: the operator's allowed codes.
@get:JvmName("countryCodeList")
val countryCodes: List<String> get() = AppData.allowedCountryCodes
fun getCountryCodes(): List<String> = AppData.allowedCountryCodes

// The deals dialog shows once per launch: set on the splash screen, cleared when it shows.
val dealsDialogVisibility: Boolean get() = showDealsDialog
fun setDealsDialogVisibility(visible: Boolean) { showDealsDialog = visible }
