/*
 * Home screen of a trip search: the user picks an origin and a destination city, a journey date
 * and an optional return date, and the fragment then opens the route listing screen. onCreateView
 * binds the views, applies the stored color theme and logos, restores the last search from
 * preferences, and fills the offers carousel and recent searches. Unless search autocomplete is
 * on, it also requests the destination-pair list. Every API reply arrives in success(), which
 * picks the reply type by comparing the URL against destinationPairUrl, singleDestinationPairUrl
 * or dealsUrl. Pair replies become origin and destination city lists saved in preferences for the
 * city picker, and a deals request follows them. City and calendar picks come in through
 * getDataFromActivity and getCalenderDate, which touch views and so need the view from
 * onCreateView. navigateToAvailableRoute saves the search to preferences and to the offline
 * recent-search list before it starts the next screen.
 */
package com.pelvemex.mba.tsoperator.activity.ui.home

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.adapter.OffersAdapter
import com.pelvemex.mba.tsoperator.adapter.RecentSearchAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.getLifecycleActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Result
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.dealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.todayDate
import com.pelvemex.mba.tsoperator.util.common.todayDateDMMMYHm12
import com.pelvemex.mba.tsoperator.util.common.tomorrowDate
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call

class HomeFragment : Fragment(), OnItemClickListener, View.OnClickListener, ApiListener,DialogListListener {
    private lateinit var root: View
    /**
     * Holds the request string of the last destination-pair call. success() compares incoming URLs
     * against this string, and the two fields below work the same way, so each request method must
     * assign its field before handing the call to ApiRepo.
     */
    private var destinationPairUrl:String = ""
    private var singleDestinationPairUrl:String = ""
    private var dealsUrl:String = ""
    private lateinit var tvCurrentDate: TextView
    private lateinit var tvSrc: TextView
    private lateinit var tvDest: TextView
    private lateinit var alertDialog: AlertDialog
    private lateinit var layoutParent: LinearLayout
    private lateinit var layoutManagerOffers: RecyclerView.LayoutManager
    private lateinit var layoutManagerRecentSearch: RecyclerView.LayoutManager
    private lateinit var offersAdapter: OffersAdapter
    private lateinit var recentSearchAdapter: RecentSearchAdapter
    private var recentSearchList: MutableList<RecentSearch> = ArrayList()
    private lateinit var offersList: List<OfferPage>
    private lateinit var progressBar: ProgressBar
    private lateinit var tvRecentSearchTitle: TextView
    private lateinit var tvOptional: TextView
    /**
     * These four fields mirror the preference keys "pref source", "pref source id", "pref dest"
     * and "pref dest id". IDs can arrive with a trailing ".0" from numeric values, so every
     * comparison and every save strips that part first.
     */
    private var source: String = ""
    private var authToken: String = ""
    private var sourceId: String = ""
    private var destination: String = ""
    private var destinationId: String = ""
    /**
     * Set to "Single" or "Round" just before CalendarActivity opens. getCalenderDate reads it to
     * decide whether the picked date is the journey date or the return date.
     */
    private var selectedDateType: String = ""
    /**
     * Becomes the return date sent to the next screen. It is cleared by the clear icon and by the
     * today and tomorrow shortcuts, and the search button overwrites it only when the return field
     * has text.
     */
    private var returnDate: String = ""
    /**
     * Set to true after a new source is picked, so that init() on resume leaves the destination
     * field empty instead of restoring the stored destination. A destination pick sets it back to
     * false.
     */
    private var clear: Boolean = false
    /**
     * Set in init() when the stored login holds a customer authentication token.
     * setRecentSearchAdapter uses it to choose between AppData.recentSearch and the offline list
     * in preferences.
     */
    private var isCustomerLoggedIn: Boolean = false
    /**
     * Sent as text to the destination-pair request. It starts as "false" and is replaced in init()
     * with AppData.isBimaEnabled.
     */
    private var appBimaEnabled: String = "false"
    private var responseFormat: String = "true"
    /**
     * Passed unchanged to the destination-pair request; nothing in this class assigns it.
     */
    private var deviceId: String = ""
    private lateinit var imageWhatsup: ImageView

    /**
     * Pair results from the last successful destination-pair reply. createSourceList and
     * createDestinationList derive the city lists from it.
     */
    private var resultList: List<Result> = ArrayList()
    /**
     * City list from the autocomplete-mode request, reloaded from preferences when the rotate
     * button swaps the cities.
     */
    private var singleDestinationPairList: List<SingleDestinationPair> = ArrayList()
    /**
     * Origin cities most recently built, either from pairs or from the autocomplete list.
     * createDestinationListSingle reads it to offer every origin except the current source as a
     * destination.
     */
    private var originList: MutableList<Origin> = ArrayList()
    /**
     * Every builder assigns a fresh list before adding to it, so no read happens before the first
     * assignment.
     */
    private lateinit var destinationList: MutableList<Destination>

    /**
     * Applies the stored AppColorCodes to the search button, the header, the title, the today and
     * tomorrow shortcuts and the recent-search title, then tints the three hire icons with
     * navBgColor. Without stored codes the layout keeps its own colors. Color.parseColor throws
     * IllegalArgumentException on a string it cannot read as a color.
     */
    fun setColorTheme() {
        val codes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        codes?.let {
            val bgColor = codes.iconsAndButtonsColor
            val button = root.findViewById<Button>(R.id.btnSearch)
            changeColorCode(bgColor, button, 11, codes.textTitleColor)

            // With hideHomeBackgroundColor the header is made transparent, and homeBgColor is not
            // applied.
            if(AppData.hideHomeBackgroundColor ==  true){
                val color = Color.TRANSPARENT
                root.findViewById<LinearLayout>(R.id.layout_home_header).setBackgroundColor(color)
            }else{
                changeColorCode(
                    codes.homeBgColor,
                    root.findViewById<LinearLayout>(R.id.layout_home_header),
                    4,
                    codes.textTitleColor
                )
            }

            changeColorCode(
                codes.homeHeadingTextColor,
                root.findViewById<TextView>(R.id.tvTitle),
                0,
                codes.textFieldPlaceholderColor
            )

            changeColorCode(
                codes.iconsAndButtonsColor,
                root.findViewById<TextView>(R.id.tvTodayDate),
                0,
                codes.iconsAndButtonsColor
            )

            changeColorCode(
                codes.iconsAndButtonsColor,
                root.findViewById<TextView>(R.id.tvTomorrowDate),
                0,
                codes.iconsAndButtonsColor
            )

            changeColorCode(
                codes.homeHeadingTextColor,
                root.findViewById<TextView>(R.id.tvRecentSearchTitle),
                0,
                codes.sectionHeaderTextColor
            )

            val navColor = Color.parseColor(codes.navBgColor)
            root.findViewById<ImageView>(R.id.bus_hire_btn).setColorFilter(
                navColor,
                PorterDuff.Mode.SRC_IN
            )
            root.findViewById<ImageView>(R.id.package_btn).setColorFilter(
                navColor,
                PorterDuff.Mode.SRC_IN
            )
            root.findViewById<ImageView>(R.id.car_hire_btn).setColorFilter(
                navColor,
                PorterDuff.Mode.SRC_IN
            )
        }
    }
    /**
     * The order of steps matters here. The views are bound first because init(), setColorTheme()
     * and the carousel all read them. init() runs before setRecentSearchAdapter because init()
     * sets isCustomerLoggedIn, which decides which recent-search list is shown.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_home, container, false)
        tvCurrentDate = root.findViewById(R.id.tvSelectDate)
        tvSrc = root.findViewById(R.id.tvSource)
        tvDest = root.findViewById(R.id.tvDestination)
        progressBar = root.findViewById(R.id.progress_bar)
        tvRecentSearchTitle = root.findViewById(R.id.tvRecentSearchTitle)
        tvOptional = root.findViewById(R.id.tvOptional)
        layoutParent = root.findViewById(R.id.layout_parent)
        // The journey date starts as today, so a search can run without opening the calendar.
        tvCurrentDate.text = todayDate
        imageWhatsup = root.findViewById(R.id.img_whatsup_chat)
        updateFirebase("home", "home", this.context?.applicationContext!!)
        init()
        if(!AppData.isGeneralLogin){
            HomeActivity.removeTextLabel()
        }

        if(!AppData.showContactUs){
            HomeActivity.removeTextLabel2()
        }

        setColorTheme()
        getPrefData()
        firebaseLogEvent(requireActivity(), "home_page", "home_page", "home page")

        // The chat icon shows only when WhatsApp chat is enabled. Its image is replaced by the
        // configured chat_bubble only when a chat configuration with a bubble URL is stored;
        // otherwise the layout image stays.
        if(AppData.isWhatsappChatEnabled) {
            imageWhatsup.visibility = View.VISIBLE
            val chatConfig: WhatsappConfiguration? = ModelPreferencesManager.getChatConfig()

            if(chatConfig != null && chatConfig.chatConfiguration!=null){
                val imageUrl =
                    ModelPreferencesManager.getChatConfig()?.chatConfiguration?.chat_bubble
                if (imageUrl != null) {
                    Glide.with(this).load(imageUrl).into(imageWhatsup)
                }
            }
        }else{
            imageWhatsup.visibility = View.GONE
        }
        setRecentSearchAdapter(root)
        clickListener(root)

        // In autocomplete mode the pair list is not fetched here. singleDestinationPairApi runs
        // instead when the user taps the source field.
        if (getLifecycleActivity()?.isNetworkAvailable()!!) {
            if(!AppData.searchAutocomplete) {
                destinationPairApi()
            }
        } else {
            getLifecycleActivity()?.noNetworkToast()
        }

        // Shows the carousel only when offer pages exist. offersList is pointed at
        // AppData.offerPages, so page positions index that same list, and pageCount is taken from
        // its size.
        if (AppData.offerPages.isNotEmpty()) {
            root.findViewById<CarouselView>(R.id.carouselView).visible()
            try {
                offersList = ArrayList()
                offersList = AppData.offerPages

                // Draws each page's bigImageUrl stretched to the page with FIT_XY.
                val imageListener = ImageListener { position, imageView ->
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    Glide.with(getLifecycleActivity()!!).load(offersList[position].bigImageUrl)
                        .into(
                            imageView
                        )
                }
                root.findViewById<CarouselView>(R.id.carouselView).setImageListener(imageListener)
                root.findViewById<CarouselView>(R.id.carouselView).setImageClickListener { position ->
                    if (offersList[position].actionURL.isNullOrEmpty()) {
                        offersList[position].bigImageUrl?.let { bigImageUrl ->
                            getLifecycleActivity()?.let {
                                DialogUtils.imageDialog(it, bigImageUrl)
                            }
                        }
                    } else {
                        try {
                            val actionURL = offersList[position].actionURL
                            // The "== false" comparisons are needed because the safe call yields a
                            // nullable Boolean; the null-or-empty check above already routes a
                            // missing URL to the image dialog.
                            if (actionURL?.startsWith("https://") == false && actionURL.startsWith(
                                    "http://"
                                ) == false
                            ) {
                                val url: String = "http://" + actionURL
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } else {
                                startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(actionURL)
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Error opening URL " + e.message)
                        }
                    }
                }
                root.findViewById<CarouselView>(R.id.carouselView).pageCount =
                    AppData.offerPages.size
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
                root.findViewById<CarouselView>(R.id.carouselView).gone()
            }
        } else {
            root.findViewById<CarouselView>(R.id.carouselView).gone()
        }

        return root
    }

    /**
     * Marks the home tab as checked in the bottom navigation, then re-reads the preferences
     * through init() and rebuilds the recent-search list. Because navigateToAvailableRoute saves
     * to the offline list, a search made from here appears on return.
     */
    override fun onResume() {
        super.onResume()
        getLifecycleActivity()!!.findViewById<BottomNavigationView>(R.id.nav_view)
            .menu.findItem(R.id.navigation_home).isChecked = true
        Log.d(TAG, "recentSearchList ${recentSearchList.size}")
        init()
        setRecentSearchAdapter(root)
    }

    companion object {
        val TAG: String = HomeFragment::class.java.simpleName
    }

    /**
     * Builds the chat dialog from the stored WhatsappConfiguration: the header text, the message
     * and the bubble image. It adds one radio button per contact entry and sets each button's tag
     * to the contactNumber of the entry's first shift. The chat button is shown when there are
     * entries. It is also shown when numberOfQueries is 0; in that case the radio group is hidden
     * and offlineMessage is shown instead. In every other case the button is hidden.
     */
    private fun showPopup() {
        val alertDialogBuilder = AlertDialog.Builder(getLifecycleActivity())

        val layoutInflater = layoutInflater
        val convertView: View = layoutInflater.inflate(R.layout.popup_chat_configuration, null)

        val txttitle1 = convertView.findViewById<TextView>(R.id.header_title)
        val txtDesc1 = convertView.findViewById<TextView>(R.id.header_title_desc)
        val txttitle2 = convertView.findViewById<TextView>(R.id.header_title_bottom)
        val txtDesc2 = convertView.findViewById<TextView>(R.id.text_des)
        val image = convertView.findViewById<ImageView>(R.id.image_query_header)
        val rg = convertView.findViewById<RadioGroup>(R.id.rg_chat_option)
        val btn = convertView.findViewById<Button>(R.id.btnChat)
        val imgCross = convertView.findViewById<ImageView>(R.id.image_close)

        val chatConfig: WhatsappConfiguration? = ModelPreferencesManager.getChatConfig()

        if(chatConfig != null && chatConfig.chatConfiguration!=null){

            if (chatConfig.chatConfiguration?.chat_header != null) {
                txttitle1.text = chatConfig.chatConfiguration?.chat_header
                txttitle2.text = chatConfig.chatConfiguration?.chat_header
            }
        }

        if(chatConfig != null && chatConfig.chatConfiguration!=null){

            if (chatConfig.chatConfiguration?.chat_message != null) {
                txtDesc1.text = chatConfig.chatConfiguration?.chat_message
            }
        }

        if(chatConfig != null && chatConfig.chatConfiguration!=null){
            if (chatConfig.chatConfiguration?.chat_bubble != null) {
                Glide.with(this).load(chatConfig.chatConfiguration?.chat_bubble).into(image)
            }
        }

        // alertDialog is assigned at the end of this method, and this handler and the chat handler
        // can only run once the dialog is showing, so the lateinit field is set by then.
        imgCross.setOnClickListener {
            alertDialog.dismiss()
        }

        if (AppData.isWhatsappChatEnabled) {
            if (chatConfig != null && chatConfig.contactConfiguration!=null) {
                // The !! calls cannot fail here because the enclosing check has already confirmed
                // that contactConfiguration is not null.
                if (chatConfig.contactConfiguration?.size!! > 0) {
                    for (i in chatConfig.contactConfiguration!!.indices) {
                        val chatConfigData = chatConfig.contactConfiguration?.get(i)
                        val rb_dynamic = RadioButton(getLifecycleActivity())
                        rb_dynamic.text = chatConfigData?.query
                        // The tag is null when an entry has no shift configuration.
                        rb_dynamic.tag = chatConfigData?.shiftConfiguration?.firstOrNull()?.contactNumber
                        rb_dynamic.setPadding(5, 5, 5, 5)
                        rg.addView(rb_dynamic)
                    }
                    btn.visibility = View.VISIBLE
                } else {
                    // An empty contact list falls back to the same offline rule as a missing list.
                    val numberOfQueries = chatConfig?.numberOfQueries
                    if (chatConfig != null && numberOfQueries == 0) {
                        btn.visibility = View.VISIBLE
                        rg.visibility = View.GONE
                        txtDesc2.text = chatConfig.offlineMessage
                    } else {
                        btn.visibility = View.GONE
                    }
                }
            } else {
                val numberOfQueries = chatConfig?.numberOfQueries
                if (chatConfig != null && numberOfQueries == 0) {
                    btn.visibility = View.VISIBLE
                    rg.visibility = View.GONE
                    txtDesc2.text = chatConfig.offlineMessage
                } else {
                    btn.visibility = View.GONE
                }
            }
        } else {
            btn.visibility = View.GONE
        }

        alertDialogBuilder.setView(convertView)
        btn.setOnClickListener(View.OnClickListener {
            // RadioGroup reports -1 when no button is checked.
            if (rg.checkedRadioButtonId == -1) {
                getLifecycleActivity()?.toast("Please select the chat option ")
            } else {
                val selectedId: Int = rg.checkedRadioButtonId
                val rb = rg.findViewById<RadioButton>(selectedId)
                val pm = this.context!!.packageManager
                try {
                    // Builds the chat link from the tag of the checked button, with a "+" in front
                    // of the number.
                    val toNumber: Any = rb.tag
                    val url = "https://api.whatsapp.com/send?phone=+$toNumber"
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: java.lang.Exception) {
                    getLifecycleActivity()?.toast(
                        resources.getString(R.string.whatsappNotInstalled)
                    )
                }
                alertDialog.dismiss()
            }
        })

        // The dialog is created only after the view and all listeners are in place.
        alertDialog = alertDialogBuilder.create()
        alertDialog.show()

    }

    /**
     * Restores the source and destination fields from preferences and chooses the logo. It clears
     * two popup preference keys, shows the background image when one is set, and shows or hides
     * the return-date row and the package card from AppData flags. It also records whether a
     * customer is logged in. It runs on every onCreateView and onResume, so each step must be safe
     * to repeat.
     */
    private fun init() {
        getPrefData()
        tvSrc.text = source
        // After a new source pick, the destination stays empty even though an older destination is
        // still in preferences.
        if (!clear) {
            tvDest.text = destination
        }

        // There are three logo cases. If the bus-ticket text is hidden and a center logo URL
        // exists, the center logo loads from that URL. If the text is hidden and no such URL
        // exists, the center logo loads bigLogo. Otherwise the header logo loads
        // mobileHomeLogoURL, falling back to bigLogo.
        if (AppData.isHideBusTicketText == true && !AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tvTitle).gone()
            root.findViewById<ImageView>(R.id.img_logo).gone()
            root.findViewById<ImageView>(R.id.img_center_logo).visible()
            getLifecycleActivity()?.let {
                Glide.with(it).load(AppData.mobileHomeLogoCenterURL)
                    .into(root.findViewById<ImageView>(R.id.img_center_logo))
            }
        } else if (AppData.isHideBusTicketText == true && AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tvTitle).gone()
            root.findViewById<ImageView>(R.id.img_logo).gone()
            root.findViewById<ImageView>(R.id.img_center_logo).visible()
            getLifecycleActivity()?.let {
                Glide.with(it).load(AppData.bigLogo)
                    .into(root.findViewById<ImageView>(R.id.img_center_logo))
            }
        } else {
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()) {
                getLifecycleActivity()?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            } else {
                getLifecycleActivity()?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }

        if (AppData.isHideBusTicketText == true && !AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tvTitle).gone()
            root.findViewById<ImageView>(R.id.img_logo).gone()
            root.findViewById<ImageView>(R.id.img_center_logo).visible()
            getLifecycleActivity()?.let {
                Glide.with(it).load(AppData.mobileHomeLogoCenterURL)
                    .into(root.findViewById<ImageView>(R.id.img_center_logo))
            }
        } else if (AppData.isHideBusTicketText == true && AppData.mobileHomeLogoCenterURL.isNullOrEmpty()) {
            root.findViewById<TextView>(R.id.tvTitle).gone()
            root.findViewById<ImageView>(R.id.img_logo).gone()
            root.findViewById<ImageView>(R.id.img_center_logo).visible()
            getLifecycleActivity()?.let {
                Glide.with(it).load(AppData.bigLogo)
                    .into(root.findViewById<ImageView>(R.id.img_center_logo))
            }
        } else {
            if (!AppData.mobileHomeLogoURL.isNullOrEmpty()) {
                getLifecycleActivity()?.let {
                    Glide.with(it).load(AppData.mobileHomeLogoURL)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            } else {
                getLifecycleActivity()?.let {
                    Glide.with(it).load(AppData.bigLogo)
                        .into(root.findViewById<ImageView>(R.id.img_logo))
                }
            }
        }

        //For removing isRoundTripPopupDetails preference
        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
        // Both keys are removed each time the home screen is created or resumed.
        ModelPreferencesManager.removeString("popupDetails")

        Log.d(TAG, "backgroundImage===> ${AppData.backgroundImage}")
        // The view is set to FIT_XY before Glide loads the image with fitCenter, and the image is
        // shown only when backgroundImage is not null.
        if (AppData.backgroundImage != null) {
            getLifecycleActivity()?.let {
                root.findViewById<ImageView>(R.id.img_background).visible()
                root.findViewById<ImageView>(R.id.img_background).scaleType =
                    ImageView.ScaleType.FIT_XY
                Glide.with(it).load(AppData.backgroundImage).fitCenter()
                    .into(root.findViewById<ImageView>(R.id.img_background))
            }
        }

        // The return-date row appears only when round trips are enabled; otherwise only one-way
        // searches can be made here.
        if (AppData.isRoundTrip == true) {
            root.findViewById<LinearLayout>(R.id.layout_return).visible()
        } else {
            root.findViewById<LinearLayout>(R.id.layout_return).gone()
        }

        // Stores the flag as the text "true" or "false", because the destination-pair request
        // takes it as a string.
        if (AppData.isBimaEnabled != null) {
            appBimaEnabled = AppData.isBimaEnabled.toString()
            Log.d(TAG, "appBimaEnabled $appBimaEnabled")
        }
        // The same token test as in getPrefData. isCustomerLoggedIn is only ever set to true here.
        val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
        if (loginResponse?.body?.customer?.authenticationToken != null) {
            isCustomerLoggedIn = true
            Log.d(TAG, "RecentSearch Customer Logged in")
        } else {
            Log.d(TAG, "RecentSearch Customer Not Logged in")
        }

        // The package card appears only when package requests are allowed.
        if (AppData.allowPackageRequest == true)
        {
            root.findViewById<CardView>(R.id.packagecontent).visibility=View.VISIBLE
        }
        else
        {
            root.findViewById<CardView>(R.id.packagecontent).visibility=View.GONE
        }
    }

    private fun getPrefData() {
        // Nothing is stored before the first search; the fields are then empty (getString reads a
        // missing key as ""). getPrefData runs from onCreateView and from init().
        source = ModelPreferencesManager.getString("pref source")!!
        sourceId = ModelPreferencesManager.getString("pref source id")!!
        destination = ModelPreferencesManager.getString("pref dest")!!
        destinationId = ModelPreferencesManager.getString("pref dest id")!!
        // The token is later passed to the deals dialog. When no token is stored, authToken keeps
        // whatever value it held before.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    /**
     * Every control routes to onClick(View), which dispatches on the view id.
     */
    private fun clickListener(root: View) {
        root.findViewById<FrameLayout>(R.id.btnRotate).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearch).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSource).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvDestination).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTodayDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTomorrowDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectDate).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSelectReturnDate).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_clear).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.bus_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.car_hire_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.package_btn).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.img_whatsup_chat).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTodayDate -> setTodayDate()
            R.id.tvTomorrowDate -> setTomorrowDate()
            R.id.img_whatsup_chat -> showPopup()
            R.id.bus_hire_btn -> {
                // Each hire button opens PackageBooking with the same three boolean extras,
                // exactly one of them true, which selects bus hire, car hire or package.
                val activity = Intent(getLifecycleActivity(), PackageBooking::class.java)
                activity.putExtra(getString(R.string.bushirepackage), true)
                activity.putExtra(getString(R.string.carhirepackage), false)
                activity.putExtra(getString(R.string.packagehire), false)
                startActivity(activity)
            }
            R.id.car_hire_btn -> {
                val activity = Intent(getLifecycleActivity(), PackageBooking::class.java)
                activity.putExtra(getString(R.string.bushirepackage), false)
                activity.putExtra(getString(R.string.carhirepackage), true)
                activity.putExtra(getString(R.string.packagehire), false)
                startActivity(activity)
            }
            R.id.package_btn -> {
                val activity = Intent(getLifecycleActivity(), PackageBooking::class.java)
                activity.putExtra(getString(R.string.bushirepackage), false)
                activity.putExtra(getString(R.string.carhirepackage), false)
                activity.putExtra(getString(R.string.packagehire), true)
                startActivity(activity)
            }
            // In normal mode the city picker opens at once with request code 1001. In autocomplete
            // mode the city list is fetched first, and success() opens the picker through
            // createSourceListSingle once the list arrives.
            R.id.tvSource -> {
                if(!AppData.searchAutocomplete) {
                    val intent = Intent(getLifecycleActivity(), CityActivity::class.java)
                    intent.putExtra(
                        getString(R.string.CITY_SELECTION_TYPE),
                        getString(R.string.SOURCE_SELECTION)
                    )
                    startActivityForResult(intent, 1001)
                }else{
                    if (getLifecycleActivity()?.isNetworkAvailable()!!) {
                        singleDestinationPairApi()
                    } else {
                        getLifecycleActivity()?.noNetworkToast()
                    }
                }
            }
            // A destination cannot be chosen before a source. In autocomplete mode the destination
            // choices are the known origins minus the current source; in normal mode they come
            // from createDestinationList, run when the source was picked.
            R.id.tvDestination -> {
                val sourceCity = requireView().findViewById<TextView>(R.id.tvSource).text

                if (sourceCity.isEmpty()) {
                    getLifecycleActivity()?.toast(resources.getString(R.string.selectSourceFirst))
                    return
                }else{
                    if(!AppData.searchAutocomplete) {
                        val intent = Intent(getLifecycleActivity(), CityActivity::class.java)
                        intent.putExtra(
                            getString(R.string.CITY_SELECTION_TYPE),
                            getString(R.string.DESTINATION_SELECTION)
                        )
                        startActivityForResult(intent, 1002)
                    }else{
                        createDestinationListSingle()
                    }
                }
            }
            // Swaps the cities only when both fields have text. It swaps the names and IDs
            // together, saves all four to preferences, plays the rotate animation, and rebuilds
            // the lists so the picker matches the new source.
            R.id.btnRotate -> {
                source = requireView().findViewById<TextView>(R.id.tvSource).text.toString()
                destination = requireView().findViewById<TextView>(R.id.tvDestination).text.toString()

                if (source.isNotEmpty() && destination.isNotEmpty()) {
                    val tempSrc = destination
                    destination = source
                    source = tempSrc
                    val tempSrcId = destinationId
                    destinationId = sourceId
                    sourceId = tempSrcId

                    requireView().findViewById<TextView>(R.id.tvSource).text = source
                    requireView().findViewById<TextView>(R.id.tvDestination).text = destination
                    ModelPreferencesManager.putString("pref source", source)
                    ModelPreferencesManager.putString("pref source id", sourceId)
                    ModelPreferencesManager.putString("pref dest", destination)
                    ModelPreferencesManager.putString("pref dest id", destinationId)

                    val rotate = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.rotate_clockwise)
                    requireView().findViewById<ImageView>(R.id.imgRotate).startAnimation(rotate)

                    // In normal mode both lists are rebuilt from resultList. In autocomplete mode
                    // the destinations are rebuilt from the cached single list with the new source
                    // left out.
                    if (!AppData.searchAutocomplete) {
                        createSourceList()
                        createDestinationList()
                    } else {
                        destinationList = ArrayList()
                        if (ModelPreferencesManager.getSingleDestinationPairList() != null) {
                            singleDestinationPairList =
                                ModelPreferencesManager.getSingleDestinationPairList()!!
                        }

                        Log.d(
                            TAG,
                            "singleDestinationPairList==> ${singleDestinationPairList.size}"
                        )

                        for (i in 0..singleDestinationPairList.size - 1) {
                            Log.d(
                                TAG,
                                "${singleDestinationPairList[i]?.id.toString().replace(".0", "")}" +
                                        " ----- ${sourceId.replace(".0", "")}"
                            )
                            // IDs are compared with ".0" removed, so a stored 12.0 and a text "12"
                            // count as the same city and that city is left out.
                            if (singleDestinationPairList[i]?.id.toString()
                                    .replace(
                                        ".0",
                                        ""
                                    ) != sourceId.replace(".0", "")
                            ) {
                                val destinationList1 = Destination().apply {
                                    id = singleDestinationPairList[i].id
                                    name = singleDestinationPairList[i].name
                                }
                                destinationList.add(destinationList1)
                            }
                        }

                        // When every city equals the source, the earlier stored destination list
                        // is kept.
                        if (destinationList.size > 0) {
                            ModelPreferencesManager.putDestinationCity(destinationList)
                        }
                    }
                }
            }
            // Checks the source, then the destination, then the date; the first empty one shows a
            // message and stops the search. The return date is taken from its field only when the
            // field has text, and both dates go through getDateYMD.
            R.id.btnSearch -> {
                val sourceCity = requireView().findViewById<TextView>(R.id.tvSource).text

                if (sourceCity.isEmpty()) {
                    getLifecycleActivity()?.toast(resources.getString(R.string.selectSourceCity))
                    return
                }

                val destinationCity =
                    requireView().findViewById<TextView>(R.id.tvDestination).text

                if (destinationCity.isEmpty()) {
                    getLifecycleActivity()?.toast(resources.getString(R.string.selectDestinationCity))
                    return
                }

                if (tvCurrentDate.text.isEmpty()) {
                    getLifecycleActivity()?.toast(resources.getString(R.string.pleaseSelectDate))
                    return
                }

                val formattedJourneyDate = getDateYMD(tvCurrentDate.text.toString())

                if (requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.isNotEmpty()) {
                    returnDate = getDateYMD(
                        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.toString()
                    )
                }

                navigateToAvailableRoute(formattedJourneyDate)
            }
            // Request code 1003 is the journey date and 1009 the return date. The return-date
            // request also sends the current journey date to CalendarActivity.
            R.id.tvSelectDate -> {
                selectedDateType = "Single"
                val intent = Intent(getLifecycleActivity(), CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                startActivityForResult(intent, 1003)
            }
            R.id.tvSelectReturnDate -> {
                selectedDateType = "Round"
                val intent = Intent(getLifecycleActivity(), CalendarActivity::class.java)
                intent.putExtra(getString(R.string.TRIP_TYPE), selectedDateType)
                intent.putExtra(
                    getString(R.string.ONWARDS_DATE),
                    tvCurrentDate.text.toString()
                )
                startActivityForResult(intent, 1009)
            }
            // Clears the return date on screen and in the field, hides the clear icon and shows
            // the "optional" label again.
            R.id.img_clear -> {
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
                returnDate = ""
                requireView().findViewById<ImageView>(R.id.img_clear).gone()
                tvOptional.visible()
            }
        }
    }

    /**
     * The request string is saved before the call starts so that success() can recognise the
     * reply. ApiRepo receives this fragment as its listener and the progress bar to show while the
     * call runs.
     */
    private fun destinationPairApi() {
        val call: Call<DestinationPairModel> = APIClient.getClient()!!.create(ApiInterface::class.java)
            .destinationPair(appBimaEnabled, responseFormat, deviceId)

        destinationPairUrl = call.request().toString()

        Log.d(TAG, "destinationPairCall: destinationPairUrl $destinationPairUrl")

        ApiRepo.callRetrofit(
            call,
            this@HomeFragment,
            destinationPairUrl,
            getLifecycleActivity()?.applicationContext!!,
            progressBar,
            getLifecycleActivity() as AppCompatActivity
        )
    }

    /**
     * The autocomplete-mode city list request; the reply is matched against
     * singleDestinationPairUrl.
     */
    private fun singleDestinationPairApi() {
        val call: Call<List<SingleDestinationPair>> =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .singleDestinationPair()

        singleDestinationPairUrl = call.request().toString()

        Log.d(TAG, "singleDestinationPairCall: singleDestinationPairUrl $singleDestinationPairUrl")

        ApiRepo.callRetrofit(
            call,
            this@HomeFragment,
            singleDestinationPairUrl,
            getLifecycleActivity()?.applicationContext!!,
            progressBar,
            getLifecycleActivity() as AppCompatActivity
        )
    }

    /**
     * The deals request runs only after a pair reply has been handled in success().
     */
    private fun dealsApi() {
        val call: Call<DealsModel> =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .deals()

        dealsUrl = call.request().toString()

        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")

        ApiRepo.callRetrofit(
            call,
            this@HomeFragment,
            dealsUrl,
            getLifecycleActivity()?.applicationContext!!,
            progressBar,
            getLifecycleActivity() as AppCompatActivity
        )
    }

    /**
     * Compares the incoming URL, ignoring case, with each saved request string and casts the reply
     * to that request's type. Any exception, such as a failed cast or a null result hit by !!, is
     * only logged, so no message is shown and no later step runs.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url.equals(destinationPairUrl, ignoreCase = true)) {
                val destinationPairModel = response as DestinationPairModel
                val code: Int? = destinationPairModel.code
                if (code != null) {
                    // Only code 200 is handled. A non-empty result rebuilds both city lists, and
                    // the deals request follows even when the result is empty.
                    if (code == 200) {
                        val result = destinationPairModel.result
                        if (result!!.isNotEmpty()) {
                            resultList = destinationPairModel.result!!
                            createSourceList()
                            createDestinationList()
                        }
                        if (getLifecycleActivity()?.isNetworkAvailable()!!) {
                            dealsApi()
                        } else {
                            getLifecycleActivity()?.noNetworkToast()
                        }
                    }
                }
            }else if(url.equals(singleDestinationPairUrl, ignoreCase = true)){
                // An empty list does nothing: no city list is saved, no picker opens and no deals
                // are fetched.
                val list = response as MutableList<SingleDestinationPair>

                if (list.isNotEmpty()) {
                    createSourceListSingle(list)
                    ModelPreferencesManager.putSingleDestinationPairList(list)

                    if (getLifecycleActivity()?.isNetworkAvailable()!!) {
                        dealsApi()
                    } else {
                        getLifecycleActivity()?.noNetworkToast()
                    }
                }

            }
            else if(url.equals(dealsUrl, ignoreCase = true)){
                // Gathers the descriptions of first-booking coupons. The dialog appears only when
                // dealsDialogVisibility is set and at least one description was found; it receives
                // authToken, and this fragment as its DialogListListener.
                val dealList: ArrayList<String> = arrayListOf()
                val dealsModel = response as DealsModel
                if (dealsModel.promotionCoupons != null) {
                    if (dealsModel.promotionCoupons?.isNotEmpty()!!) {

                        for (i in 0..dealsModel.promotionCoupons?.size!! - 1) {
                            // Only coupons for a first booking add their description, and null
                            // descriptions are skipped. A coupon with null applicableBookings
                            // is skipped as well.
                            if (dealsModel.promotionCoupons!![i].applicableBookings?.contains("1st booking") == true) {
                                 dealsModel.promotionCoupons!![i].description?.let {
                                    dealList.add(
                                        it
                                    )
                                }
                            }
                        }

                        if(dealsDialogVisibility){
                            if (dealList.isNotEmpty()) {
                                getLifecycleActivity()?.let {
                                    DialogUtils.customListDialog(authToken, it, dealList,this)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Callback from DialogListListener; this fragment is the listener given to customListDialog.
     * It opens MainActivity in a new, cleared task with this screen's TAG as an extra, then
     * finishes the host activity.
     */
    override fun onSignupButtonClick() {
        val loginActivity = Intent(getLifecycleActivity(), MainActivity::class.java).apply {
            putExtra(getString(R.string.SCREEN_TAG), TAG)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(loginActivity)
        getLifecycleActivity()?.finish()
    }

    override fun onCancelButtonClick() {
    }

    override fun onOkayButtonClick() {
    }

    /**
     * With a source set, it keeps the destination of every pair whose origin ID matches sourceId
     * after ".0" is removed. For example, pairs A→B, A→C and D→B with source A give [B, C]. The
     * list is stored only when non-empty. With no source, every destination is kept once, judged
     * by its ID text: the same pairs give [B, C].
     */
    private fun createDestinationList() {
        if (source.isNotEmpty()) {
            destinationList = ArrayList()
            for (i in 0..resultList.size - 1) {
                if (resultList[i]?.origin?.id.toString().replace(".0", "") == sourceId.replace(".0", "")
                ) {
                    destinationList.add(resultList[i].destination!!)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
        } else {
            destinationList = ArrayList()
            val destinationListIdList: MutableList<String> = arrayListOf()
            for (i in 0..resultList.size - 1) {
                if (!destinationListIdList.contains(resultList[i]?.destination?.id.toString())) {
                    destinationListIdList.add(resultList[i]?.destination?.id.toString())
                    destinationList.add(resultList[i]?.destination!!)
                }
            }
            ModelPreferencesManager.putDestinationCity(destinationList)
        }
    }

    /**
     * Offers every known origin except the current source as a destination, stores the list when
     * non-empty and opens the picker with request code 1002. With no source set it does nothing.
     */
    private fun createDestinationListSingle() {
        if (source.isNotEmpty()) {
            destinationList = arrayListOf()
            for (i in 0 until originList.size) {
                Log.d(TAG, "${originList[i]?.id.toString().replace(".0", "")}" +
                        " ----- ${sourceId.replace(".0", "")}")
                if (originList[i]?.id.toString().replace(".0", "") != sourceId.replace(".0", "")
                ) {
                    val destinationList1 = Destination().apply {
                        id = originList[i].id
                        name = originList[i].name
                    }
                    destinationList.add(destinationList1)
                }
            }
            if (destinationList.size > 0) {
                ModelPreferencesManager.putDestinationCity(destinationList)
            }
            val intent = Intent(getLifecycleActivity(), CityActivity::class.java)
            intent.putExtra(
                getString(R.string.CITY_SELECTION_TYPE),
                getString(R.string.DESTINATION_SELECTION)
            )
            startActivityForResult(intent, 1002)
        }
    }

    /**
     * Collects each origin once, judged by its ID text, so pairs A→B and A→C add A a single time.
     * The result always replaces the stored origin list, even when empty.
     */
    private fun createSourceList() {
        originList = ArrayList()
        val sourceListIdList: MutableList<String> = arrayListOf()
        for (i in 0..resultList.size - 1) {
            if (!sourceListIdList.contains(resultList[i]?.origin?.id?.toString())) {
                sourceListIdList.add(resultList[i]?.origin?.id.toString())
                originList.add(resultList[i]?.origin!!)
            }
        }

        ModelPreferencesManager.putOriginCity(originList)
    }

    /**
     * Turns every autocomplete entry into an Origin, so each city can be chosen as a source. It
     * then stores the list and opens the source picker with request code 1001.
     */
    private fun createSourceListSingle(sourceList: List<SingleDestinationPair>) {
        originList = arrayListOf()
        for (i in 0..sourceList.size - 1) {
            val origin = Origin().apply {
                id = sourceList[i].id
                name = sourceList[i].name
            }
            originList.add(origin)
        }

        ModelPreferencesManager.putOriginCity(originList)
        Log.d(TAG, "originList====> ${originList.size}")

        val intent = Intent(getLifecycleActivity(), CityActivity::class.java)
        intent.putExtra(
            getString(R.string.CITY_SELECTION_TYPE),
            getString(R.string.SOURCE_SELECTION)
        )
        startActivityForResult(intent, 1001)
    }

    /**
     * ApiListener error and failure both show the given message as a toast.
     */
    override fun error(error: String) {
        getLifecycleActivity()?.toast(error)
    }

    override fun failure(message: String, url: String) {
        getLifecycleActivity()?.toast(message)
    }

    /**
     * Sets tomorrow's date first and only then checks the cities, so the date changes even when
     * the search stops. On success it clears the return date and searches at once.
     */
    private fun setTomorrowDate() {
        tvCurrentDate.text = tomorrowDate
        val sourceCity = requireView().findViewById<TextView>(R.id.tvSource).text

        if (sourceCity.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.selectSourceCity))
            return
        }

        val destinationCity = requireView().findViewById<TextView>(R.id.tvDestination).text

        if (destinationCity.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.selectDestinationCity))
            return
        }
        if (tvCurrentDate.text.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.pleaseSelectDate))
            return
        }

        val formattedJourneyDate = getDateYMD(tvCurrentDate.text.toString())

        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)
        returnDate = getString(R.string.empty)

        navigateToAvailableRoute(formattedJourneyDate)
    }

    /**
     * Works like setTomorrowDate but with today's date; it also clears the return date before
     * searching.
     */
    private fun setTodayDate() {
        tvCurrentDate.text = todayDate

        val sourceCity = requireView().findViewById<TextView>(R.id.tvSource).text

        if (sourceCity.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.selectSourceCity))
            return
        }

        val destinationCity = requireView().findViewById<TextView>(R.id.tvDestination).text

        if (destinationCity.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.selectDestinationCity))
            return
        }
        if (tvCurrentDate.text.isEmpty()) {
            getLifecycleActivity()?.toast(resources.getString(R.string.pleaseSelectDate))
            return
        }

        val formattedJourneyDate = getDateYMD(tvCurrentDate.text.toString())
        returnDate = getString(R.string.empty)
        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = getString(R.string.empty)

        navigateToAvailableRoute(formattedJourneyDate)
    }

    /**
     * Shows AppData.offerPages in a horizontal list with this fragment as the item listener.
     * onClick(View, Int) treats a view tagged OffersAdapter.TAG as an offer.
     */
    private fun setOfferAdapter(root: View) {
        offersList = ArrayList()
        offersList = AppData.offerPages
        layoutManagerOffers =
            LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.HORIZONTAL, false)
        root.findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManagerOffers
        offersAdapter = OffersAdapter(this.context?.applicationContext!!, this, offersList)
        root.findViewById<RecyclerView>(R.id.rvOffers).adapter = offersAdapter
    }

    /**
     * Logged-in customers see AppData.recentSearch; others see the offline list from preferences.
     * If reading that list throws, the exception is logged and the previous list is kept. The
     * title and list are set up only when the list is non-empty and recent searches are enabled;
     * otherwise only the title is hidden.
     */
    private fun setRecentSearchAdapter(root: View) {
        if (isCustomerLoggedIn) {
            recentSearchList = AppData.recentSearch
            Log.d(TAG, "RecentSearch Customer Logged In")
        } else {
            try {
                recentSearchList = ModelPreferencesManager.getOfflineRecentSearch()!!
                Log.d(TAG, "RecentSearch Customer Without Logged In")
            } catch (e: Exception) {
                Log.d(TAG, "RecentSearch exceptionMessage ${e.message}")
            }
        }

        if (recentSearchList.isNotEmpty() && AppData.isRecentSearches == true) {
            tvRecentSearchTitle.visible()
            layoutManagerRecentSearch =
                LinearLayoutManager(
                    getLifecycleActivity(),
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager =
                layoutManagerRecentSearch
            recentSearchAdapter =
                RecentSearchAdapter(this.context?.applicationContext!!, this, recentSearchList)
            root.findViewById<RecyclerView>(R.id.rvRecentSearch).adapter = recentSearchAdapter
        } else {
            tvRecentSearchTitle.gone()
        }
    }


    /**
     * Expects at least three values: an ID, a name and a selection type; fewer values throw
     * ArrayIndexOutOfBoundsException. A type equal to the selectSource string sets the source,
     * empties the destination, sets clear and rebuilds the destinations for the new source. Any
     * other type sets the destination and rebuilds the origin list.
     */
    @SuppressLint("SetTextI18n")
    fun getDataFromActivity(vararg input: String) {
        for (value: String? in input) {

            if (input[2] == getString(R.string.selectSource)) {
                sourceId = input[0]
                source = input[1]
                tvSrc.text = source
                tvDest.text = ""
                clear = true
                createDestinationList()
            } else {
                destinationId = input[0]
                destination = input[1]
                tvDest.text = destination
                clear = false
                createSourceList()
            }
        }
    }

    /**
     * Both strings must be in dd-MM-yyyy form. For a journey pick with a return date set, a
     * journey later than the return moves the return to the next day: return on day 10 and journey
     * on day 12 gives journey 12 and return 13. For a return pick earlier than the journey, the
     * picked date becomes the journey and the return becomes the next day: journey 12 and return
     * 10 gives journey 10 and return 11. Equal dates are accepted as they are.
     */
    @SuppressLint("SimpleDateFormat", "SetTextI18n")
    fun getCalenderDate(date: String) {
        if (selectedDateType == "Single") {
            val returnDate =
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text.toString()
            val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
            val journeyDate: Date = simpleDateFormat.parse(date)
            if (returnDate.isNotEmpty()) {
                val reDate: Date = simpleDateFormat.parse(returnDate)
                if (journeyDate.after(reDate)) {
                    setDate(date)
                } else {
                    tvCurrentDate.text = date
                }
            } else {
                tvCurrentDate.text = date
            }
        } else {
            val journeyDate =
                tvCurrentDate.text.toString()
            val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
            val jDate: Date = simpleDateFormat.parse(journeyDate)
            val reDate: Date = simpleDateFormat.parse(date)

            if (jDate.after(reDate)) {
                setDate(date)
            } else {
                requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = date
            }
            requireView().findViewById<ImageView>(R.id.img_clear).visible()
            tvOptional.gone()
        }
    }

    /**
     * Sets the journey to the given date and the return to the day after it, shows the clear icon
     * and hides the "optional" label. java.util.Date rolls an overflowing day over, so 31-12
     * becomes 01-01 of the next year.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setDate(date: String) {
        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
        val dateValue: Date = simpleDateFormat.parse(date)
        dateValue.date = dateValue.date.plus(1)
        val returnDate: String = simpleDateFormat.format(dateValue)

        tvCurrentDate.text = date
        requireView().findViewById<TextView>(R.id.tvSelectReturnDate).text = returnDate
        requireView().findViewById<ImageView>(R.id.img_clear).visible()

        tvOptional.gone()
    }

    /**
     * Item clicks from the two lists. An offer opens its full image in a dialog. A recent search
     * loads that entry's cities and IDs into the fields and searches for today at once; a missing
     * name becomes the empty string resource.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == OffersAdapter.TAG) {
            offersList[position]?.bigImageUrl?.let { bigImageUrl ->
                getLifecycleActivity()?.let {
                    DialogUtils.imageDialog(it, bigImageUrl)
                }
            }
        } else {
            if (recentSearchList.isNotEmpty()) {
                updateFirebase(
                    "tripSearch",
                    "recentSearchSelection",
                    this.context?.applicationContext!!
                )
                source = recentSearchList[position]?.originName ?: getString(R.string.empty)
                sourceId = recentSearchList[position].originId.toString()
                destination = recentSearchList[position].destName ?: getString(R.string.empty)
                destinationId = recentSearchList[position].destId.toString()
                navigateToAvailableRoute(getDateYMD(todayDate))
            }
        }
    }

    /**
     * Saves the return date and the source. It removes ".0" from both IDs, so "15.0" becomes "15",
     * and saves them under both the main keys and the "copy" keys. It then saves the destination
     * and journey date, records the search offline, and opens AvailableRoutesActivity as a one-way
     * search with the cities, IDs and date as extras.
     */
    private fun navigateToAvailableRoute(journeyDate: String) {
        ModelPreferencesManager.putString("pref return date", returnDate)
        ModelPreferencesManager.putString("pref source", source)

        Log.d("attest", sourceId.toString())
        if (AppData.isBimaEnabled){

            sourceId = sourceId.replace(".0",  "")
            destinationId = destinationId.replace(".0",  "")

            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }else{
            sourceId = sourceId.replace(".0",  "")
            destinationId = destinationId.replace(".0", "")
            ModelPreferencesManager.putString("pref source id", sourceId)
            ModelPreferencesManager.putString("pref dest id", destinationId)
            ModelPreferencesManager.putString("pref source id copy", sourceId)
            ModelPreferencesManager.putString("pref destination id copy", destinationId)
        }

        ModelPreferencesManager.putString("pref dest", destination)
        ModelPreferencesManager.putString("pref journey date", journeyDate)

        addOfflineRecentSearch(sourceId, destinationId, source, destination)

        val activity = Intent(getLifecycleActivity(), AvailableRoutesActivity::class.java)
        activity.putExtra(getString(R.string.SCREEN_IS_ROUND), false)
        activity.putExtra(getString(R.string.SOURCE), source)
        activity.putExtra(getString(R.string.DESTINATION), destination)
        activity.putExtra(getString(R.string.SOURCE_ID), sourceId)
        activity.putExtra(getString(R.string.DESTINATION_ID), destinationId)
        activity.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
        startActivity(activity)
    }

    /**
     * Updates the offline recent-search list. A search with the same origin and destination IDs,
     * compared ignoring case, only gets a new searchTime; if several match, the last match is
     * used. Otherwise a new entry is appended. When no list is stored, the read throws, the local
     * list stays the fresh empty one, and the new search becomes its only entry.
     */
    @SuppressLint("SimpleDateFormat")
    private fun addOfflineRecentSearch(
        sourceID: String,
        destinationID: String,
        sourceLabel: String,
        destinationLabel: String
    ) {
        var isExist = false
        var recentSearchList: MutableList<RecentSearch>? = ArrayList()
        var position = 0
        try {
            recentSearchList = ModelPreferencesManager.getOfflineRecentSearch()!!
            if (recentSearchList.isNotEmpty()) {
                for (i in 0..recentSearchList.size - 1) {
                    if (recentSearchList[i].originId.equals(
                            sourceID,
                            ignoreCase = true
                        ) && recentSearchList[i].destId.equals(
                            destinationID,
                            ignoreCase = true
                        )
                    ) {
                        isExist = true
                        position = i
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "RecentSearch exceptionMessage ${e.message}")
        }

        if (!isExist) {
            val recentSearch = RecentSearch()
            recentSearch.originId = sourceID
            recentSearch.destId = destinationID
            recentSearch.originName = sourceLabel
            recentSearch.destName = destinationLabel
            recentSearch.searchTime = todayDateDMMMYHm12
            recentSearchList?.add(recentSearch)
            Log.d(TAG, "RecentSearch Data Added ${recentSearch.originName} $todayDateDMMMYHm12")
        } else {
            recentSearchList?.get(position)?.searchTime = todayDateDMMMYHm12
        }
        ModelPreferencesManager.putOfflineRecentSearch(recentSearchList)
    }

    /**
     * Downloads the image at the given URL on a background thread through an HttpURLConnection
     * wrapped by Firebase Performance, and decodes the stream into a Drawable.
     */
    inner class MyAsync(imageUrl: String) : AsyncTask<Void, Void, Drawable>() {
        private var src: String = imageUrl

        override fun doInBackground(vararg params: Void?): Drawable? {
            return try {
                val url: URL = URL(src)
                val connection: HttpURLConnection =
                    FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input: InputStream = connection.inputStream
                Drawable.createFromStream(input, src)
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
                e.printStackTrace()
                null
            }
        }

        /**
         * Runs on the main thread and sets the result as layoutParent's background; a failed
         * download yields null, which removes the background.
         */
        override fun onPostExecute(result: Drawable?) {
            super.onPostExecute(result)
            layoutParent.background = result
        }
    }
}
