/*
 * Shows the signed-in customer's bookings, or a prompt to log in or sign up when no authentication
 * token is stored. Each time the view is created or the fragment resumes, init reads the stored
 * login, switches between the two layouts, loads a logo and, when online, starts the booking
 * request through ApiRepo with this fragment as the ApiListener. The success callback splits the
 * returned transactions into upcoming, past and cancelled lists and hands them to a
 * BookingPagerAdapter whose pages are bound to the tab strip. Colours saved in preferences are
 * applied once, after the first init.
 */
package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.adapter.BookingPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.lifecycleActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getYesterdayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat

/**
 * Receives the booking request's outcome through the ApiListener methods and handles the login and
 * sign-up clicks itself as the View.OnClickListener.
 */
class MyBookingFragment : Fragment(), ApiListener, View.OnClickListener {

    private val TAG = MyBookingFragment::class.java.simpleName
    /**
     * Taken from the stored login response in init; while it is null, the not-logged-in layout is
     * shown and no request is made.
     */
    private var authToken: String? = null
    private lateinit var bookingUrl: String
    private lateinit var progressBar: ProgressBar
    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout
    private lateinit var root: View
    /**
     * These lateinit fields are assigned only in success, so they must not be read before a
     * successful response has arrived.
     */
    private lateinit var transactions: List<Transaction>
    private lateinit var futureList: MutableList<Transaction>
    private lateinit var previousList: MutableList<Transaction>
    private lateinit var cancelledList: MutableList<Transaction>


    /**
     * Function name: setColorTheme()
     * Params: --
     * Return type: Void
     * Description: Set color theme at run time
     */
    fun setColorTheme() {
        // When nothing is stored, every view keeps the colours from its layout. The numeric third
        // arguments are passed to changeColorCode unchanged.
        val colorCodesResponse: AppColorCodes? = ModelPreferencesManager.appColorResponse
        if (colorCodesResponse != null) {
            changeColorCode(
                colorCodesResponse.iconsAndButtonsColor,
                root.findViewById<TabLayout>(R.id.tabs_booking),
                5,
                colorCodesResponse.textTitleColor
            )
            changeColorCode(
                colorCodesResponse.iconsAndButtonsColor,
                root.findViewById<Button>(R.id.btnLogin),
                11,
                colorCodesResponse.textTitleColor
            )
            changeColorCode(
                colorCodesResponse.iconsAndButtonsColor,
                root.findViewById<TextView>(R.id.tvSignUp),
                0,
                colorCodesResponse.textTitleColor
            )
            changeColorCode(
                colorCodesResponse.navBgColor,
                root.findViewById<LinearLayout>(R.id.card_view_header),
                4,
                colorCodesResponse.textTitleColor
            )
            changeColorCode(
                colorCodesResponse.navBgColor,
                root.findViewById<CardView>(R.id.card_view_header_not_login),
                6,
                colorCodesResponse.textTitleColor
            )

            changeColorCode(
                colorCodesResponse.textFieldPlaceholderColor,
                root.findViewById<TextView>(R.id.tvTitle),
                0,
                colorCodesResponse.textFieldPlaceholderColor
            )

            changeColorCode(
                colorCodesResponse.textFieldPlaceholderColor,
                root.findViewById<TextView>(R.id.tvTitleBooking),
                0,
                colorCodesResponse.textFieldPlaceholderColor
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_booking, container, false)
        // init runs before setColorTheme because init binds the click listeners and sets the title
        // texts on the same views that are coloured next.
        init()
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Together with the call in onCreateView, this means init runs again on every resume, so
        // the login state is read again and the bookings are requested again.
        init()
    }

    private fun init() {
        firebaseLogEvent(requireActivity(), "my_bookings", "my_bookings", "my bookings page")

        progressBar = root.findViewById<ProgressBar>(R.id.progress_bar)

        viewPager = root.findViewById<ViewPager>(R.id.viewpager_booking)
        tabs = root.findViewById<TabLayout>(R.id.tabs_booking)
        clickListener(root)
        // authToken is only ever assigned here; if no login response is stored, it keeps whatever
        // value it already had.
        if (ModelPreferencesManager.loginResponse != null) {
            authToken =
                    ModelPreferencesManager.loginResponse?.body?.customer?.authenticationToken
        }

        if (!AppData.showContactUs) {
            HomeActivity.removeTextLabel2()
        }

        Log.d(TAG, "authToken present: ${authToken != null}")
        if (authToken != null) {

            root.findViewById<LinearLayout>(R.id.layout_booking).visible()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).gone()
            root.findViewById<TextView>(R.id.tvTitleBooking).text = getString(R.string.title_my_bookings)
            // The navigation logo URL takes priority, and AppData.bigLogo is used when that URL is
            // null or empty; the same choice is made for the logged-out logo further down.
            if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
                lifecycleActivity?.let {
                    Glide.with(it).load(AppData.mobileNavigationLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            } else {
                lifecycleActivity?.let {
                    Glide.with(it).load(
                        AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }

            // Without a network, only a toast is shown and the tabs keep whatever adapter they had
            // before.
            if (isNetworkAvailable(lifecycleActivity!!)) {
                bookingApi()
            } else {
                lifecycleActivity?.let { noNetworkToast(it) }
            }

        } else {
            root.findViewById<LinearLayout>(R.id.layout_booking).gone()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).visible()

            if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
                lifecycleActivity?.let {
                    Glide.with(it).load(AppData.mobileNavigationLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo_logout))
                }
            } else {
                lifecycleActivity?.let {
                    Glide.with(it).load(
                        AppData.bigLogo).into(root.findViewById<ImageView>(R.id.img_logo_logout))
                }
            }

            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_my_bookings)
            root.findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.bookingSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.bookingBody)
        }
    }

    /**
     * Function name: clickListener()
     * Params: root
     * Return type: Void
     * Description: Attach Click listener.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnLogin -> {
                startActivity(Intent(lifecycleActivity, MainActivity::class.java))
            }
            R.id.tvSignUp -> {
                startActivity(Intent(lifecycleActivity, SignupActivity::class.java))
            }
        }
    }

    private fun bookingApi() {
        val apiService =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        // The same token is passed as both arguments of getBooking.
        val call = apiService.getBooking(authToken!!, authToken!!)
        // The request's string form is handed to ApiRepo.callRetrofit as the url argument,
        // together with the progress bar and the host activity.
        bookingUrl = call.request().toString()
        Log.d(TAG, "bookingCall: bookingUrl $bookingUrl")
        Log.d(TAG, "bookingCall: authToken present: ${authToken != null}")

        ApiRepo.callRetrofit(call,
            this@MyBookingFragment,
            bookingUrl,
            lifecycleActivity!!.applicationContext!!,
            progressBar, lifecycleActivity as AppCompatActivity
        )
    }

    override fun failure(message: String, url: String) {
        // Both failure paths only show the message as a toast, and only when an activity is
        // available; the layouts stay as they were.
        lifecycleActivity?.let { toast(it, message) }
    }

    override fun error(error: String) {
        lifecycleActivity?.let { toast(it, error) }
    }

    override fun success(url: String, response: Any) {
        // The three lists are created fresh on every response, so a repeated request on resume
        // replaces the earlier split instead of adding to it.
        futureList = ArrayList()
        previousList = ArrayList()
        cancelledList = ArrayList()

        val bookingModel = response as BookingModel
        // Any code other than 200 leaves the screen unchanged.
        if (bookingModel.code == 200) {
            if (bookingModel.body?.transactions != null) {
                root.findViewById<LinearLayout>(R.id.layout_tabs).visible()
                root.findViewById<TextView>(R.id.tvNoBooking).gone()
                transactions = bookingModel.body?.transactions!!
                // If the list is empty, the tab layout is still made visible but no new adapter is
                // set.
                if (transactions.isNotEmpty()) {
                    if (transactions.size > 0) {
                        for (i: Int in 0 until transactions.size) {
                            try {
                                // A status of exactly "Cancelled" puts a transaction in the
                                // cancelled list whatever its travel date.
                                if (transactions[i].transactionStatus == "Cancelled") {
                                    cancelledList.add(transactions[i])
                                } else {
                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    val strDate = sdf.parse(transactions[i].travelDate)
                                    // Both values are parsed with the same pattern, so each
                                    // becomes midnight of its day. For example, if yesterday was
                                    // day D-1, a trip on day D is after it and goes to the future
                                    // list, while a trip on D-1 is equal, not after, and goes to
                                    // the previous list. A trip dated today therefore counts as
                                    // upcoming.
                                    val currentDate = sdf.parse(getDateYMD(getYesterdayDate()))

                                    if (strDate.after(currentDate)) {
                                        futureList.add(transactions[i])
                                    } else {
                                        previousList.add(transactions[i])
                                    }
                                }
                            } catch (e: Exception) {
                                // Entries whose travel date can't be parsed are skipped
                            }
                        }

                        // The response can arrive after the fragment has been detached.
                        // requireContext and childFragmentManager are only used while the fragment
                        // is still added.
                        if (isAdded) {
                            viewPager.adapter = BookingPagerAdapter(
                                requireContext(),
                                childFragmentManager,
                                futureList,
                                previousList,
                                cancelledList
                            )
                            // Binding the tabs after the adapter is set lets the tab titles come
                            // from that adapter's three pages.
                            tabs.setupWithViewPager(viewPager)
                        }
                    }
                }
            } else {
                root.findViewById<LinearLayout>(R.id.layout_tabs).gone()
                root.findViewById<TextView>(R.id.tvNoBooking).visible()
                // When the body has no message, the text from R.string.empty is shown instead.
                root.findViewById<TextView>(R.id.tvNoBooking).text =
                    bookingModel.body?.message ?: getString(R.string.empty)
            }
        }


    }
}
