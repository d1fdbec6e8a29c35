/*
 * Shows the refer-and-earn screen. On creation it reads the stored login token, themes the views
 * and, if a network is available, sends the refer-and-earn request through ApiRepo with this
 * activity as listener. The reply arrives in success, which shows the referral code and keeps the
 * terms, share text and how-it-works text in fields. The click handlers read those fields later,
 * so a tap before a reply uses a not-available or empty string instead. Errors and failures only
 * show a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_refer_and_earn.*

import retrofit2.Call

class ReferAndEarnActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "ReadTermsActivity"
    /**
     * Holds the request string of the last refer-and-earn call; success compares the callback url
     * against it to pick out this call's reply.
     */
    private var referAndEarnUrl = ""
    private var terms: String? = null
    /**
     * Stays empty when no login response is stored or it has no token; the request is still sent
     * with the empty value.
     */
    private var authToken = ""
    private var shareMessage: String? = null
    private var knowMoreContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        ModelPreferencesManager.getLoginResponse()?.let {
            authToken = it.body?.customer?.authenticationToken ?: ""
        }
        init()
        setColorTheme()
        // With no network no request is made, so the detail fields stay null and both layouts keep
        // the visibility they have in the XML.
        if (isNetworkAvailable(this)) {
            referAndEarnApi()
        } else {
            noNetworkToast(this)
        }
    }

    private fun init() {
        tv_back.text = getString(R.string.referEarn)
        clickListener()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, btn_share, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, tvReadTerms, 0, it.iconsAndButtonsColor)
            changeColorCode(it.sectionHeaderTextColor, tvInviteFriends, 0, it.sectionHeaderTextColor)

            // Tints the back arrow with the same placeholder color as the back text; SRC_IN keeps
            // the icon's shape and replaces its colors.
            Color.parseColor(it.textFieldPlaceholderColor).let { color ->
                toolbar_image_back.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        tvReadTerms.setOnClickListener(this)
        btn_share.setOnClickListener(this)
        img_copy_code.setOnClickListener(this)
        tvKnowMore.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.tvReadTerms -> {
                intent = Intent(this, ReadTermsActivity::class.java)
                // The terms go under the key from R.string.TERMS; before a reply arrives, or when
                // the server sent none, the not-available string goes instead.
                intent.putExtra(getString(R.string.TERMS), terms ?: getString(R.string.notAvailable))
                startActivity(intent)
            }

            R.id.btn_share -> {
                shareMessage()
            }

            R.id.img_copy_code -> {
                copyTextToClipboard()
            }

            R.id.tvKnowMore -> {
                // Falls back to the empty string until success has stored the how-it-works text.
                val howItWorksMessage = knowMoreContent ?: getString(R.string.empty)
                DialogUtils.referAndEarnDialog(this, howItWorksMessage)
            }
        }
    }

    /*Refer And Earn API Implementation*/
    private fun referAndEarnApi() {
        val retrofit = APIClient.getClient()
        val apiInterface = retrofit!!.create(ApiInterface::class.java)

        val aboutUsCall: Call<ReferAndEarnModel> =
            apiInterface.referAndEarnApi(
                authorization = authToken
            )
        // The request's toString is stored and also handed to ApiRepo, so success can match the
        // callback's url against this same string.
        referAndEarnUrl = aboutUsCall.request().toString()

        Log.d(TAG, "aboutUsCall: referAndEarnUrl $referAndEarnUrl")
        ApiRepo.callRetrofit(
            aboutUsCall,
            this@ReferAndEarnActivity,
            referAndEarnUrl,
            this@ReferAndEarnActivity,
            progress_bar,
            this@ReferAndEarnActivity
        )
    }

    /*API call back for Refer And Earn API*/
    override fun success(url: String, response: Any) {

        // The comparison ignores case; callbacks for any other url are skipped.
        if (url.equals(referAndEarnUrl, ignoreCase = true)) {
            val referAndEarnModel = response as ReferAndEarnModel
            // Every !! on data sits inside this try, so a null data throws into the catch below,
            // which logs it and shows the not-available toast.
            try {
                if (referAndEarnModel.status) {
                    // The details are shown only when referral_amount is non-null and not "0.0",
                    // "0" or "". For example "0.00" passes all four checks and shows the details,
                    // while "0" shows the launching-soon layout.
                    if (referAndEarnModel.data!!.referral_amount != null && !referAndEarnModel.data!!.referral_amount.equals("0.0") && referAndEarnModel.data!!.referral_amount != "0" && referAndEarnModel.data!!.referral_amount != "") {
                        layout_referearnDetails.visibility = View.VISIBLE
                        layout_launchingsoon.visibility = View.GONE

                        tvReferralCode.text = referAndEarnModel.data!!.referral_code
                        terms = referAndEarnModel.data!!.terms_and_conditions
                        shareMessage = referAndEarnModel.data!!.social_networking_sites
                        knowMoreContent = referAndEarnModel.data!!.how_it_works
                    } else {
                        layout_referearnDetails.visibility = View.GONE
                        layout_launchingsoon.visibility = View.VISIBLE
                    }
                } else {
                    // When status is false, the message carried in data is shown.
                    toast(this, referAndEarnModel.data!!.message)
                }
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "referAndEarn response handling failed", e)
                toast(this, getString(R.string.notAvailable))

            }
        }
    }

    /*API call back for Refer And Earn API*/
    override fun error(error: String) {
        toast(this, error)
    }

    /*API call back for Refer And Earn API*/
    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    private fun shareMessage() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // Falls back to the empty string until a reply with sharing text has arrived; the chooser
        // title below is also the empty string.
        val sendMessage = shareMessage ?: getString(R.string.empty)
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendMessage)
        sendIntent.type = "text/plain"
        startActivity(
            Intent.createChooser(
                sendIntent,
                getString(R.string.empty)
            )
        )
    }

    private fun copyTextToClipboard() {
        // Copies whatever the code view shows, which before a successful reply is the layout's own
        // text.
        val textToCopy = tvReferralCode.text

        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", textToCopy)
        clipboardManager.setPrimaryClip(clipData)

        toast(this, "Code copied to clipboard")
    }
}
