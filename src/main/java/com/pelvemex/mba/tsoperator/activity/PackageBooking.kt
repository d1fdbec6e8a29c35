/*
 * Shows a package hire booking form, guards it with a math captcha and posts the answers as JSON.
 * The activity reads boolean intent extras to pick the screen title, the type label and a numeric
 * package id. It then loads the saved auth token. A correct captcha answer builds the request and
 * passes it to ApiRepo.callRetrofit, with this activity as the ApiListener. When a reply comes
 * back, success compares its url with the stored request string to find which call answered, and
 * closes the screen only for a confirmed booking.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_package_booking.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

class PackageBooking : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "PackageBooking"

    //variables
    private var bushirepackage: Boolean = false
    /**
     * These flags are filled from intent extras in init and then used only to pick the title, the
     * label and packageId.
     */
    private var carhirepackage: Boolean = false
    private var packagehire: Boolean = false
    /**
     * Sent as package_type, and set once in init to 1, 2 or 4.
     */
    private var packageId: Int = 0
    /**
     * Stays empty when no login response is saved, and is passed to the API call as it is.
     */
    private var authToken = ""
    private var spamEncodeAnswer: String = ""
    /**
     * Replaced each time captchaGenerate runs, so the submit check always tests against the image
     * the user currently sees.
     */
    private lateinit var mathCaptcha: MathCaptcha

    //urls
    private lateinit var packageFormVerificationUrl: String
    /**
     * Set in packageSubmit just before the call goes out, and read in success to recognise that
     * call's reply.
     */
    private lateinit var packageSubmitUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_booking)

        // init must run before the token is read, because it builds the captcha and wires the
        // buttons, and setColorTheme restyles the views that init has already filled.
        init()
        setColorTheme()

        // If the response exists but the customer or token is null, toString turns the null into
        // the text "null", not an empty string.
        authToken = if (ModelPreferencesManager.getLoginResponse() != null) {
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken.toString()
        } else {
            ""
        }
    }

    /**
     * Runs only when a colour response is saved; otherwise every view keeps its layout colours.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.apply {
            changeColorCode(
                navBgColor,
                toolbar as View,
                3,
                textTitleColor
            )

            changeColorCode(
                textFieldPlaceholderColor,
                tv_back as View,
                0,
                textFieldPlaceholderColor
            )

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, which
            // would stop onCreate.
            val colorInt: Int = Color.parseColor(textFieldPlaceholderColor)
            (toolbar_image_back as ImageView).setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)

            changeColorCode(
                iconsAndButtonsColor,
                packaeSubmit as View,
                11,
                textTitleColor
            )

            changeColorCode(
                textTitleColor,
                btn_cancel as View,
                11,
                iconsAndButtonsColor
            )
        }
    }

    private fun init() {

        //intent
        if (intent.hasExtra(getString(R.string.bushirepackage))) {
            bushirepackage =
                intent.getBooleanExtra(getString(R.string.bushirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.carhirepackage))) {
            carhirepackage =
                intent.getBooleanExtra(getString(R.string.carhirepackage), false)
        }

        if (intent.hasExtra(getString(R.string.packagehire))) {
            packagehire =
                intent.getBooleanExtra(getString(R.string.packagehire), false)
        }

        // Bus wins over car, and car wins over the default. If both bus and car extras are true,
        // the title is the bus one and the id is 1. With neither, the id is 4 and the label is
        // "Bus Type".
        if (bushirepackage) {
            tv_back.text = getString(R.string.bushirepackage)
            packageId = 1
            text_bustype.text = "Bus Type"
        } else if (carhirepackage) {
            tv_back.text = getString(R.string.carhirepackage)
            text_bustype.text = "Car Type"
            packageId = 2
        } else {
            tv_back.text = getString(R.string.packagehire)
            packageId = 4
            text_bustype.text = "Bus Type"
        }
        // The captcha is built before the listeners are attached, so mathCaptcha is already set
        // when the first submit click arrives.
        captchaGenerate()
        clickListener()
        ArrayAdapter(
            this,
            R.layout.spinner_layout, resources.getStringArray(R.array.BusTypes)
        ).also { adapter ->

            spinner_bustype.adapter = adapter
        }

        // Only a warning; the form stays usable while offline.
        if (!isNetworkAvailable()) {
            noNetworkToast()
        }

    }

    private fun captchaGenerate() {
        mathCaptcha = MathCaptcha(600, 150, MathCaptcha.MathOptions.PLUS_MINUS)
        ivMathCaptcha.setImageBitmap(mathCaptcha.image)
    }

    private fun packageFormVerificationApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)

        //call
        val call = apiInterface.getpackageFormVerification(authToken)

        packageFormVerificationUrl = call.request().toString()
        Log.d(
            TAG,
            "packageFormVerificationCall: packageFormVerificationUrl $packageFormVerificationUrl"
        )

        ApiRepo.callRetrofit(call, this, packageFormVerificationUrl, this, progress_bar, this)
    }

    /**
     * All four buttons share this activity as their listener, and onClick tells them apart by view
     * id.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        packaeSubmit.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        refreshBtn.setOnClickListener(this)
    }

    private fun packageSubmit() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)

        //request
        val json = JSONObject()

        // The two flags invert each other. If the spinner shows the ac string, buseseat is true
        // and bus_type is sent as 0; any other choice sends 1.
        var buseseat = spinner_bustype.selectedItem.toString()
            .equals(getString(R.string.ac))

        val bustype = !buseseat

        json.put("passenger_name", etPackName.text.toString())
        json.put("mobile_number", etPackPhone.text.toString())
        json.put("email", etPackEmail.text.toString())
        json.put("package_type", packageId)
        json.put("from", etPackFrom.text.toString())
        json.put("to", etPackTo.text.toString())
        // The seat count is sent as the raw text field string, with no number check here.
        json.put("no_of_seats", etPackseat.text.toString())
        json.put("bus_type", if (bustype) 1 else 0)
        json.put("remarks", etPackspcrqst.text.toString())

        //api call
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )

        val call = apiInterface.package_booking(authToken, body)

        // The request's toString is kept as the key that success and ApiRepo use to match this
        // call.
        packageSubmitUrl = call.request().toString()
        Log.d(
            TAG,
            "packageSubmitCall: packageSubmitUrl $packageSubmitUrl" + " " + "passenger_name => ${etPackName.text} mobile_number=>${etPackPhone.text}" + " email" + etPackEmail.text
        )
        ApiRepo.callRetrofit(call, this, packageSubmitUrl, this, progress_bar, this)

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_cancel -> {
                onBackPressed()
            }
            R.id.refreshBtn -> captchaGenerate()
            R.id.packaeSubmit -> {
                // The trimmed answer is checked against the current captcha. On a mismatch the
                // field shows an error and a new captcha is drawn, so the same answer cannot be
                // retried on the old image.
                if (!mathCaptcha.checkAnswer(verificationAnsw.text.toString().trim())) {
                    verificationAnsw.error = getString(R.string.captchaDoesNotMatch)

                    captchaGenerate()
                } else {
                    packageSubmit()
                }
            }
        }
    }

    /**
     * Replies whose url does not match packageSubmitUrl, compared ignoring case, are dropped. A
     * failed cast to PackageBookingSuccess is caught and logged under HomeFragment's tag.
     */
    override fun success(url: String, response: Any) {
        try {
            if (url.equals(packageSubmitUrl, true)) {
                val responseObj = response as PackageBookingSuccess

                // Success needs both code 200 and a message containing this phrase; anything else
                // is shown as-is and the screen stays open. A null message counts as not
                // matching.
                if (responseObj.code == 200 && responseObj.message?.contains("Thank you for posting") == true) {
                    toast(responseObj.message.toString())
                    finish()
                } else {
                    toast(responseObj.message.toString())
                    // After a rejected booking, a missing connection gets its own extra toast, and
                    // the form stays open for another try.
                    if (!isNetworkAvailable()) {
                        noNetworkToast()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Log.d(HomeFragment.TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * API errors only show a toast, leaving the form and captcha as they were.
     */
    override fun error(error: String) {
        toast(error)

    }

    /**
     * Failures also only show their message; the activity does not retry or close.
     */
    override fun failure(message: String, url: String) {
        toast(message)

    }

}
