/*
 * Shows the operator's contact details and lets the user dial a number or start an email from
 * them. On creation, init requests one of two contact lists from the server, chosen by the shared
 * sortWithCity flag. When that flag is false, an "E-ticket & E-Payment" entry built from the
 * helpline number and operator email is put into contactList, and the server rows are appended
 * later by success. When the flag is true, the same details fill a fixed header layout instead.
 * Each request's URL string is kept, and success compares against it to decide which list to fill
 * and which adapter to attach.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.adapter.ContactUsExpandedAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.customerHelplineNumber
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.operatorEmail
import com.pelvemex.mba.tsoperator.app_data.AppData.Companion.sortWithCity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getColoredSpanned
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_contact_us.*
import retrofit2.Call

class ContactUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {
    private val TAG = "ContactUsActivity"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var contactUsAdapter: ContactUsAdapter
    private lateinit var contactUsExpandedAdapter: ContactUsExpandedAdapter
    /**
     * Holds the local entry plus server rows; it is never cleared, so every success for this URL
     * appends to it.
     */
    private val contactList: MutableList<ContactUs> = ArrayList()
    private val contactListSortWithCity: MutableList<ContactUsCity> = ArrayList()
    /**
     * Empty until contactUsApi runs; it is the key success uses to recognise the flat-list
     * response, as contactUsSortWithCityUrl is for the city response.
     */
    private var contactUsUrl: String = ""
    private var contactUsSortWithCityUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        updateFirebase("contactus", "contactUs", this)

        // Starts the network request before the local entry below is added; the adapter is only
        // attached in success, so without a response nothing appears in rvContactUs.
        init()
        // Set color theme on Create
        setColorTheme()

        // Both checks reduce to "helpline number is non-empty"; the entry is then added only when
        // an email exists and the flat list is in use.
        if (!customerHelplineNumber.orEmpty().isNullOrEmpty() && customerHelplineNumber.orEmpty().length > 0) {
            if (operatorEmail.orEmpty().isNotEmpty() && !sortWithCity) {
                val contactUs = ContactUs()
                contactUs.name = "E-ticket & E-Payment related issues"
                contactUs.address = "Email : ${operatorEmail}"
                contactUs.contactDetails = customerHelplineNumber.orEmpty()
                contactList.add(contactUs)

            }
        }

        if (sortWithCity) {
            layout_location.gone()
            layout_normal.visible()
            tvName.text = "E-ticket & E-Payment related issues"

            @Suppress("DEPRECATION")
            val address = "Email : ${operatorEmail}"
            tvAddress.setTextColor(this.resources.getColor(R.color.colorBlue))
            val itemEmail = address.split(":")
            val spannedTitle = getColoredSpanned("Email :", "#7e7e8c")
            val spannedEmail = getColoredSpanned(itemEmail.get(1).trim(), "#1034d9")
            // The grey title and blue value are joined with two spaces and parsed as HTML so their
            // colors render in one TextView.
            tvAddress.text = Html.fromHtml("$spannedTitle  $spannedEmail")
            tvAddress.setOnClickListener {
                sendEmail(operatorEmail.orEmpty())
            }

            val phoneNo = customerHelplineNumber.orEmpty()
            // The single-number path covers an empty value or one without a comma; the whole
            // string is shown and dialed as is.
            if (phoneNo.isNullOrEmpty() || !phoneNo.contains(",")) {
                val spannedTitle = getColoredSpanned("Phone No. :", "#7e7e8c")
                val spannedPhoneNo = getColoredSpanned(phoneNo, "#1034d9")
                tvPhoneNo.text = Html.fromHtml("$spannedTitle  $spannedPhoneNo")
                tvPhoneNo.setOnClickListener {
                    call(customerHelplineNumber.orEmpty())
                }
            } else {
                // Only exactly two parts are handled: "111,222" shows "111" in tvPhoneNo and
                // ",222" in tvPhoneNo1, each dialing its own number.
                val itemPhoneNo = phoneNo.split(",")
                if (itemPhoneNo.size == 2) {
                    val firstNo = itemPhoneNo.get(0)
                    val secondNo = itemPhoneNo.get(1)

                    val spannedTitle = getColoredSpanned("Phone No. :", "#7e7e8c")
                    val spannedPhoneNo = getColoredSpanned(firstNo, "#1034d9")
                    tvPhoneNo.text = Html.fromHtml("$spannedTitle  $spannedPhoneNo")
                    // tvPhoneNo1 is made visible only when the first number is non-empty, though
                    // its click listener is set either way.
                    if (firstNo.isNotEmpty()) {
                        tvPhoneNo1.visible()
                        tvPhoneNo1.text = ",$secondNo"
                    }

                    tvPhoneNo.setOnClickListener {
                        call(firstNo)
                    }

                    tvPhoneNo1.setOnClickListener {
                        call(secondNo)
                    }
                }
            }


        } else {
            // Outside city mode the header is hidden and every contact comes from the list
            // adapter.
            layout_normal.gone()
        }

    }

    /**
     * Applies the saved color scheme when one exists: toolbar background and title, back-label
     * color, and an SRC_IN tint on the back arrow; Color.parseColor throws if the stored
     * placeholder color is not a valid color string.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(
                it.navBgColor,
                toolbar,
                3,
                it.textTitleColor
            )
            changeColorCode(
                it.textFieldPlaceholderColor,
                tv_back,
                0,
                it.textFieldPlaceholderColor
            )

            val textFieldColorHex: Int =
                Color.parseColor(it.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(textFieldColorHex, PorterDuff.Mode.SRC_IN)

        }

    }

    private fun init() {
        tv_back.text = getString(R.string.contactUs)
        clickListener()
        // The first else belongs to the inner if and picks the API; the second belongs to the
        // network check, so offline only a toast is shown and no request is made.
        if (this.isNetworkAvailable())
            if (sortWithCity) {
                contactUsSortWithCityApi()
            } else {
                contactUsApi()
            }
        else
            this.noNetworkToast()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    /**
     * Builds a new vertical LinearLayoutManager and adapter over contactList each time, replacing
     * whatever rvContactUs held.
     */
    private fun setContactUsAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContactUs.layoutManager = layoutManager
        contactUsAdapter = ContactUsAdapter(this, contactList,this)
        rvContactUs.adapter = contactUsAdapter
    }

    private fun setContactUsSortWithCityAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContactUs.layoutManager = layoutManager
        contactUsExpandedAdapter = ContactUsExpandedAdapter(this, contactListSortWithCity,this)
        rvContactUs.adapter = contactUsExpandedAdapter
    }

    //contact us api
    private fun contactUsApi() {
        // The !! throws if APIClient returns no client.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        var call: Call<List<ContactUs>> = apiService.contactUs()
        // The request's string form is both passed to callRetrofit and stored here, so success can
        // match the URL it receives back.
        contactUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: contactUsUrl $contactUsUrl")
        ApiRepo.callRetrofit(call, this, contactUsUrl, this, progress_bar, this)
    }

    //contact us sort with city api
    private fun contactUsSortWithCityApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        var call: Call<List<ContactUsCity>> = apiService.contactUsSortWithCity()
        contactUsSortWithCityUrl = call.request().toString()
        Log.d(TAG, "contactUsSortWithCityCall: contactUsSortWithCityUrl $contactUsSortWithCityUrl")
        ApiRepo.callRetrofit(call, this, contactUsSortWithCityUrl, this, progress_bar, this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Row clicks are routed by the view's tag: if it contains "phone", the text before the first
     * comma is dialed (for example "98765,phone" dials 98765); otherwise that text is treated as
     * an email address. Any exception, such as no app to handle the intent, is logged rather than
     * thrown.
     */
    override fun onClick(view: View, position: Int) {
        try {
            var itemName = view.tag.toString()
            val phoneCheck = itemName.contains("phone")
            if (phoneCheck) {
                val mobile: String = view.tag.toString().split(",").get(0)
                if (mobile.isNotEmpty()) {
                    call(mobile)

                }
            } else {
                val emailId: String = view.tag.toString().split(",").get(0)
                if (emailId.isNotEmpty()) {
                    sendEmail(emailId)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }

    }

    @Suppress("UNCHECKED_CAST")
    override fun success(url: String, response: Any) {
        if (contactUsUrl == url) {
            contactList.addAll(response as MutableList<ContactUs>)
            setContactUsAdapter()
        }
        if (contactUsSortWithCityUrl == url) {
            contactListSortWithCity.addAll(response as MutableList<ContactUsCity>)
            setContactUsSortWithCityAdapter()
        }
    }

    /**
     * Errors and failures only show a toast; the lists and adapters are left as they were.
     */
    override fun error(error: String) {
        this.toast(error)
    }

    override fun failure(message: String, url: String) {
        this.toast(message)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private fun call(mobile: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$mobile")
        }
        startActivity(intent)
    }

    fun sendEmail(emailAddress: String) {
        // The mailto URI limits the choice to email apps; the subject, body and chooser title all
        // come from R.string.empty.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.empty))
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.empty))

        startActivity(Intent.createChooser(emailIntent, getString(R.string.empty)))
    }
}
