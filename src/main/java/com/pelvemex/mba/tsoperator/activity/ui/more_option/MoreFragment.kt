/*
 * Shows the app's "more options" screen: a header, a profile card for signed-in users and a list
 * of entries that open other screens, web pages, sharing, a language picker or a logout prompt.
 * Each time the fragment resumes, init reads the stored login and the AppData feature flags and
 * decides which entries are visible. If a token is present it also fetches the personal-info
 * record, and the success callback overwrites the profile card and the stored login. Logout clears
 * the stored preferences but keeps the colour theme, date format, promotion flag and chosen
 * language, then restarts the task at a start screen.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setSelectedLanguage1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

/**
 * Acts as the click listener for every entry, as the listener for the logout dialog's buttons and
 * as the API listener for the personal-info request, so every callback lands in this one instance.
 */
class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener, ApiListener {

    /**
     * Holds the logout confirmation so okClick and cancelClick can close it; it stays null until
     * logout is tapped.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set in onCreateView; setColorTheme, init and the API code dereference it with !!, so they
     * must run only after inflation.
     */
    private var root: View? = null
    private var TAG: String = "MoreFragment"
    /**
     * Cleared and re-read from the stored login on every init; a non-null value selects the
     * signed-in layout.
     */
    private var authToken: String? = null
    /**
     * The name, email and mobile start from the stored login and are replaced by the API values on
     * a 200 response.
     */
    private var name:String= ""
    private var email:String= ""
    private var mobile:String= ""
    /**
     * The request URL string, used as the key that success matches against to tell which call
     * answered.
     */
    private var personalInfoUrl:String= ""
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching, so the fragment manager can add the view to the container
        // itself.
        root = inflater.inflate(R.layout.fragment_more_option_new, container, false)
        // Runs after inflation because the theme code looks views up through root.
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // init runs on every resume, not only once, so a login or logout on another screen changes
        // the visible entries on return.
        init()
        // An empty token skips the API call, even though init still treats an empty token as
        // signed in because that check is only for non-null.
        if (!authToken.isNullOrEmpty()) {
            callPersonalInfoApi()
        }
    }

    /**
     * Sets up the screen from stored state; the order matters because the login block fills
     * authToken before the signed-in check reads it.
     */
    private fun init() {
        // Listeners are set again on each resume; each call replaces the previous listener on the
        // same view.
        clickListener(root!!)

        Log.d(TAG, "mobileNavigationLogoURL ${AppData.mobileNavigationLogoURL}")
        // Glide is only used while the fragment has an activity; it loads the navigation logo URL
        // and falls back to bigLogo when that URL is null or empty.
        activity?.let { activity ->
            Glide.with(activity)
                .load(if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) AppData.mobileNavigationLogoURL else AppData.bigLogo).into(
                    root!!.findViewById<ImageView>(R.id.imgLogo)
                )
        }

        // The language entry and its divider are hidden on this screen whatever the flags,
        // although a click handler for it is still registered.
        root?.findViewById<TextView>(R.id.tvChangeLanguage)?.gone()
        root?.findViewById<View>(R.id.viewChangeLanguage)?.gone()

        //hide Cancel option from MoreOption if it is removed from the public side
        if(AppData.isRemoveCancelOptionFromPublicSide){
            root?.findViewById<TextView>(R.id.tvCancelTicket)?.gone()
        }else{
            root?.findViewById<TextView>(R.id.tvCancelTicket)?.visible()

        }



        val loginResponse = ModelPreferencesManager.getLoginResponse()
        // Reset first so that, after a logout elsewhere, no token from an earlier resume survives
        // when no login is stored.
        authToken = null
        if (loginResponse != null) {
            authToken = loginResponse.body?.customer?.authenticationToken
            // First and last name are joined with one space; with first name "A" and last name "B"
            // the result is "A B", and a missing part is replaced by the empty string resource.
            name = "${loginResponse.body?.customer?.firstName ?: getString(R.string.empty)} ${
                loginResponse.body?.customer?.lastName ?: getString(
                    R.string.empty
                )
            }"
            email = loginResponse.body?.customer?.email ?: getString(
                R.string.empty
            )
            mobile = loginResponse.body?.customer?.mobileNumber ?: getString(
                R.string.empty
            )
        }

        // Postpone/prepone is shown unless hidePostPone is set, for guests and signed-in users
        // alike.
        if(AppData.hidePostPone){
            root?.findViewById<TextView>(R.id.tvPostPreponeTicket)?.gone()
        }else{
            root?.findViewById<TextView>(R.id.tvPostPreponeTicket)?.visible()
        }
        // Track My Bus and its divider appear only when a tracking base URL is configured.
        if(!AppData.trackingo_url.isNullOrEmpty()){
            root?.findViewById<TextView>(R.id.tvTrackMyBus)?.visible()
            root?.findViewById<View>(R.id.viewTrackBus)?.visible()

        }else  {
            root?.findViewById<TextView>(R.id.tvTrackMyBus)?.gone()
            root?.findViewById<View>(R.id.viewTrackBus)?.gone()
        }

        // Signed-in branch: shows the profile card, logout and change password, and hides the
        // login entry.
        if (authToken != null) {
            // Refer and earn is offered only when the promotional wallet flag is on.
            if(AppData.isPromotionalWallet){
                root?.findViewById<LinearLayout>(R.id.layoutReferEarn)?.visible()
            }else{
                root?.findViewById<LinearLayout>(R.id.layoutReferEarn)?.gone()
            }

            root?.findViewById<LinearLayout>(R.id.layout_more_options)?.visible()
            root?.findViewById<RelativeLayout>(R.id.layoutProfile)?.visible()
            root?.findViewById<TextView>(R.id.tvLogin)?.gone()
            root?.findViewById<View>(R.id.viewLogin)?.gone()
            root?.findViewById<TextView>(R.id.tvLogout)?.visible()
            root?.findViewById<View>(R.id.viewLogout)?.visible()
            root?.findViewById<LinearLayout>(R.id.layoutChangePassword)?.visible()
            root?.findViewById<TextView>(R.id.tvName)?.text = name
            // Joined from two empty parts the name is blank, so the name line is hidden instead of
            // showing whitespace.
            if(name.isBlank()){
                root?.findViewById<TextView>(R.id.tvName)?.visibility= View.GONE
            }
            root?.findViewById<TextView>(R.id.tvEmail)?.text = email
            root?.findViewById<TextView>(R.id.tvMobile)?.text = mobile
            // The wallet entry and the divider with id viewWriteFeedback are toggled together by
            // the wallet booking flag.
            if(AppData.isWalletBooking){
                root?.findViewById<TextView>(R.id.tvWalletPayment)?.visible()
                root?.findViewById<View>(R.id.viewWriteFeedback)?.visible()
            }else{
                root?.findViewById<TextView>(R.id.tvWalletPayment)?.gone()
                root?.findViewById<View>(R.id.viewWriteFeedback)?.gone()
            }
            if(AppData.isAllowSmartMiles){
                root?.findViewById<TextView>(R.id.tvViewSmartMilesPoint)?.visible()
                root?.findViewById<View>(R.id.viewSmartMilesPoint)?.visible()
            }else{
                root?.findViewById<TextView>(R.id.tvViewSmartMilesPoint)?.gone()
                root?.findViewById<View>(R.id.viewSmartMilesPoint)?.gone()
            }
        } else {
            root?.findViewById<LinearLayout>(R.id.layoutReferEarn)?.gone()
            // The tracking divider is hidden here even when the tracking entry itself was made
            // visible above.
            root?.findViewById<View>(R.id.viewTrackBus)?.gone()
            root?.findViewById<LinearLayout>(R.id.layout_more_options)?.visible()
            root?.findViewById<RelativeLayout>(R.id.layoutProfile)?.gone()
            root?.findViewById<TextView>(R.id.tvLogout)?.gone()
            root?.findViewById<View>(R.id.viewLogout)?.gone()
            // Only with general login enabled does a guest see a login entry here; otherwise
            // neither login nor logout is visible.
            if (AppData.isGeneralLogin) {
                root?.findViewById<RelativeLayout>(R.id.layoutProfile)?.gone()
                root?.findViewById<TextView>(R.id.tvLogin)?.visible()
                root?.findViewById<View>(R.id.viewLogin)?.visible()
                root?.findViewById<View>(R.id.viewLogout)?.gone()
            }else{
                root?.findViewById<TextView>(R.id.tvLogin)?.gone()
                root?.findViewById<View>(R.id.viewLogin)?.gone()
            }
            root?.findViewById<LinearLayout>(R.id.layoutChangePassword)?.gone()
            root?.findViewById<View>(R.id.viewShare)?.gone()
            root?.findViewById<TextView>(R.id.tvTitleMoreOption)?.visible()
            root?.findViewById<TextView>(R.id.tvTitle)?.text = getString(R.string.moreOptionTitle)
            root?.findViewById<TextView>(R.id.tvSubtitle)?.text =
                getString(R.string.moreOptionSubTitle)
            root?.findViewById<TextView>(R.id.tvBody)?.text = getString(R.string.moreOptionBody)
            root?.findViewById<TextView>(R.id.tvWalletPayment)?.gone()
            root?.findViewById<View>(R.id.viewWriteFeedback)?.gone()
            root?.findViewById<TextView>(R.id.tvViewSmartMilesPoint)?.gone()
            root?.findViewById<View>(R.id.viewSmartMilesPoint)?.gone()
        }
        // These HomeActivity calls run on every init, depending only on the general login and
        // contact-us flags.
        if (!AppData.isGeneralLogin) {
            HomeActivity.removeTextLabel()
        }
        if (!AppData.showContactUs) {
            HomeActivity.removeTextLabel2()
        }
    }

    /**
     * Applies the stored app colours to the header card and the two title views; when no colour
     * response is stored the layout keeps its own colours.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {

            // The third argument is 6 for the header card and 0 for the two text views; the title
            // colour is passed as the last argument for the card.
            changeColorCode(
                appColorResponse.navBgColor,
                root!!.findViewById<CardView>(R.id.card_view_header),
                6,
                appColorResponse.textTitleColor
            )

            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                root!!.findViewById<TextView>(R.id.tvTitle),
                0,
                appColorResponse.textFieldPlaceholderColor
            )

            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                root!!.findViewById<TextView>(R.id.tvTitleMoreOption),
                0,
                appColorResponse.textFieldPlaceholderColor
            )

        }
    }

    /**
     * Routes every tappable view to this fragment's onClick; each id listed here must exist in the
     * inflated layout, or the call on the missing view throws.
     */
    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvModifyTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvUpdateTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancelTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvPostPreponeTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewTicket).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWriteFeedback).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvRating).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvWalletPayment).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvAboutUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvCancellationPolicies).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangePassword).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvContactUs).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvTrackMyBus).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvReferEarn).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvChangeLanguage).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.layoutProfile).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvViewSmartMilesPoint).setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id; a null view or an unlisted id matches no branch and
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvTrackMyBus -> {
                // Needs an attached context, because the !! throws once the fragment is detached.
                updateFirebase("trackmybus", "trackMyBus", context?.applicationContext!!)
                // The live tracking path is appended to the configured base URL and opened in
                // whatever app handles ACTION_VIEW for it.
                val url = "${AppData.trackingo_url}/live_track"
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            R.id.btnLogin -> startActivity(Intent(activity, MainActivity::class.java))
            R.id.tvSignUp -> startActivity(Intent(activity, SignupActivity::class.java))
            // Toggles the modify-ticket sub-list between shown and gone on each tap, with no other
            // state kept.
            R.id.tvModifyTicket -> {
                val layoutModifyTicketChild =
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild)
                if (layoutModifyTicketChild.visibility == View.VISIBLE) {
                    layoutModifyTicketChild.gone()
                } else {
                    layoutModifyTicketChild.visible()
                }
            }
            R.id.tvUpdateTicket -> startActivity(
                Intent(
                    activity, UpdateTicketActivity::class.java
                )
            )
            R.id.tvCancelTicket -> startActivity(
                Intent(
                    activity, CancelTicketActivity::class.java
                )
            )
            R.id.tvPostPreponeTicket -> startActivity(
                Intent(
                    activity, PrePostponeTicketActivity::class.java
                )
            )
            R.id.tvViewTicket -> startActivity(Intent(activity, ViewTicketActivity::class.java))
            R.id.tvWriteFeedback -> startActivity(
                Intent(
                    activity, WriteFeedbackActivity::class.java
                )
            )
            // Rating and sharing do nothing when no store URL is configured.
            R.id.tvRating -> {
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    rateApp()
                }
            }
            R.id.tvShare -> {
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    shareApp()
                }
            }
            R.id.tvTermsAndCondition -> startActivity(
                Intent(
                    activity, TermsAndConditionActivity::class.java
                )
            )
            R.id.tvCancellationPolicies -> startActivity(
                Intent(
                    activity, CancellationPoliciesActivity::class.java
                )
            )
            R.id.tvAboutUs -> startActivity(Intent(activity, AboutUsActivity::class.java))
            R.id.tvContactUs -> startActivity(Intent(activity, ContactUsActivity::class.java))
            R.id.tvChangePassword -> startActivity(
                Intent(
                    activity, ChangePasswordActivity::class.java
                )
            )
            // Only shows the prompt; the real logout happens in okClick, which the dialog utility
            // is given through the listener argument.
            R.id.tvLogout -> {
                dialog = DialogUtils.alertFunction(
                    activity,
                    "Logout?",
                    "Are you sure you want to logout?",
                    "Yes",
                    "No",
                    this
                )
            }
            // Both the login button and the login entry open the same screen.
            R.id.tvLogin -> startActivity(
                Intent(
                    activity, MainActivity::class.java
                )
            )
            R.id.tvWalletPayment -> startActivity(Intent(activity, WalletInfoActivity::class.java))
            R.id.tvReferEarn -> startActivity(Intent(activity, ReferAndEarnActivity::class.java))
            R.id.tvChangeLanguage -> showLanguageDialog()
            R.id.layoutProfile -> startActivity(Intent(activity, EditPersonalDetails::class.java))
            R.id.tvViewSmartMilesPoint -> startActivity(
                Intent(
                    activity, SmartMilesPointActivity::class.java
                )
            )
        }
    }

    /**
     * Opens the store URL with ACTION_VIEW; when no installed app can handle it, startActivity
     * throws and a toast is shown.
     */
    private fun rateApp() {
        val appStoreUrl = Uri.parse(AppData.androidUrl)
        val intent = Intent(Intent.ACTION_VIEW, appStoreUrl)
        try {
            startActivity(intent)
        } catch (e: Exception) {
            activity?.toast("Impossible to find an application for the market")
        }
    }

    private fun shareApp() {
        // Needs an attached context, because the !! throws once the fragment is detached.
        updateFirebase("shareapp", "shareApp", context?.applicationContext!!)
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // The shared text is the operator name and the store URL placed inside a fixed message.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, "Hey,have you tried " + AppData.operatorName + " app yet? I think you'd love it for booking tickets. " + AppData.androidUrl
        )
        // Wrapping the intent in a chooser lets the user pick an app each time; its title comes
        // from the empty string resource.
        startActivity(
            Intent.createChooser(
                sendIntent, getString(R.string.empty)
            )
        )
    }

    /**
     * Logs out after the user confirms: the values to keep are read first, the preferences are
     * cleared, and those values are written back.
     */
    override fun okClick() {
        updateFirebase("logout", "logOut", context?.applicationContext!!)
        // These reads must happen before clearAll, otherwise they would return nothing once the
        // preferences are cleared.
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
        val promotionCoupon =
            ModelPreferencesManager.getPromotionBoolean("promotion coupon")
        val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()

        ModelPreferencesManager.clearAll()
        // The language is written back only when one was stored before.
        selectedLanguage?.let { ModelPreferencesManager.putSelectedLanguage(it) }
        ModelPreferencesManager.putAppColorCodes(appColorResponse)
        ModelPreferencesManager.putServerDateFormat(serverDateFormat)
        // The promotion flag is restored only when one was stored, so a missing flag stays
        // missing.
        if (promotionCoupon != null) {
            ModelPreferencesManager.putPromotionBoolean("promotion coupon", promotionCoupon)
        }

        // Recent searches are replaced with an empty list so the next session starts with no
        // history.
        val arrayList = ArrayList<RecentSearch>()
        AppData.setRecentSearch(arrayList)

        // The dialog is closed before navigation so it is not left attached to an activity that is
        // being finished.
        if (dialog != null) {
            if (dialog!!.isShowing)
                dialog!!.cancel()
        }
        // Exact string match: only this login type goes to the forced login screen; every other
        // value goes to the home screen.
        if(AppData.loginType == "Forced Signup with OTP Login"){
            val intent = Intent(activity, ForcedLoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back cannot return to
            // signed-in screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else{
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        activity?.finish()
    }

    /**
     * Closes the logout prompt and keeps every stored value.
     */
    override fun cancelClick() {
        if (dialog != null) {
            if (dialog!!.isShowing)
                dialog!!.cancel()
        }
    }

    /**
     * Offers English and Indonesian; on OK it stores the choice, applies the locale and restarts
     * the home screen so the new language is used.
     */
    private fun showLanguageDialog() {
        val alertDialogBuilder = AlertDialog.Builder(requireActivity())
        alertDialogBuilder.setTitle(getString(R.string.changeLanguage))
        // This local starts as "en" and changes only when a row is tapped; pressing OK without
        // tapping stores "en".
        var selectedLanguage = "en"
        val list = arrayOf(
            resources.getString(R.string.english), resources.getString(R.string.indonesian)
        )
        // The checked row is 1 when the stored code is "in" and 0 for anything else, including no
        // stored code.
        val i = if (ModelPreferencesManager.getSelectedLanguage() == "in") {
            1
        } else {
            0
        }
        // Row 0 maps to "en" and row 1 to "in"; the choice is only kept in the local until OK is
        // pressed.
        alertDialogBuilder.setSingleChoiceItems(list, i) { _, which ->
            if (which == 0) {
                selectedLanguage = "en"
            } else if (which == 1) {
                selectedLanguage = "in"
            }

        }
        alertDialogBuilder.setPositiveButton(getString(R.string.okay)) { _, _ ->
            ModelPreferencesManager.putSelectedLanguage(selectedLanguage)
            // The locale is set from the value just stored, so storing must come first.
            LocaleManager.setNewLocale(requireContext(), ModelPreferencesManager.getSelectedLanguage())
            setSelectedLanguage1(selectedLanguage)


            // reopen the app :
            val intent = Intent(requireActivity(), HomeActivity::class.java)
            // CLEAR_TOP with NEW_TASK brings up the home screen again, and this activity is
            // finished right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            requireActivity().finish()
        }
        // Cancel has an empty handler; the dialog closes and nothing is stored.
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
        val dialogue = alertDialogBuilder.create()
        // Not cancelable, so tapping outside or pressing Back does not close it; only the two
        // buttons do.
        dialogue.setCancelable(false)
        dialogue.show()
    }

    /**
     * Builds the personal-info call with the token, stores its request URL as the match key and
     * hands the call to ApiRepo together with the progress bar; results come back through success,
     * error or failure.
     */
    private fun callPersonalInfoApi(){
        // The client must not be null, because the !! throws here otherwise.
        val api = APIClient.getClient()!!.create(ApiInterface::class.java)
        val personalInfoCall = api.getPersonalInfoApi(authToken.toString())
        personalInfoUrl = personalInfoCall.request().toString()
        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")
        // Needs an attached activity, and the layout must contain the progress bar, because both
        // are dereferenced with !!.
        ApiRepo.callRetrofit(
            personalInfoCall,
            this,
            personalInfoUrl,
            activity!!.applicationContext,
            root!!.findViewById<ProgressBar>(R.id.progress_bar),
            activity as AppCompatActivity
        )

    }
    /**
     * Receives every successful response from ApiRepo; the URL decides which handler runs, and
     * only the personal-info URL is handled.
     */
    override fun success(url: String, response: Any) {
        // The response can arrive after the fragment has been detached; returning early avoids
        // requireContext and getString throwing.
        if (!isAdded) return
        when (url) {
            personalInfoUrl -> {
                try {
                    // A response of another type throws here, which is caught below and shown as a
                    // server error toast.
                    val personalInfoResponse = response as PersonalInfoResponse
                    Log.d(
                        TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(personalInfoResponse)}"
                    )
                    // Only code 200 updates the profile; any other code shows the server's message
                    // as a toast.
                    when (personalInfoResponse.code) {
                        200 -> {
                             // Same joining rule as in init: first name, one space, last name,
                             // with the empty string resource for missing parts.
                             name =
                                "${personalInfoResponse.name ?: getString(R.string.empty)} ${
                                    personalInfoResponse.lastName ?: getString(
                                        R.string.empty
                                    )
                                }"
                             email = personalInfoResponse.email ?: getString(
                                R.string.empty
                            )
                             mobile = personalInfoResponse.mobileNumber ?: getString(
                                R.string.empty
                            )
                            root?.findViewById<TextView>(R.id.tvName)?.text = name
                            if(name==""){
                                root?.findViewById<TextView>(R.id.tvName)?.visibility= View.GONE
                            }
                            root?.findViewById<TextView>(R.id.tvEmail)?.text = email
                            root?.findViewById<TextView>(R.id.tvMobile)?.text = mobile
                            // temporary placeholder addresses are not shown
                            if(personalInfoResponse.email?.contains("@tmp-mail.example") == true){
                                root?.findViewById<TextView>(R.id.tvEmail)?.gone()
                            }
                            // The profile icon is shown while loading and when the picture fails;
                            // a null picture becomes the text "null" through toString, which fails
                            // and falls back to the icon.
                            var requestOptions = RequestOptions()

                            requestOptions = requestOptions.error(R.drawable.ic_profile)
                                .placeholder(R.drawable.ic_profile)
                            // Glide is bound to this fragment, so the load stops with the
                            // fragment's lifecycle; circleCrop turns the picture into a circle.
                            Glide.with(this)
                                .load(personalInfoResponse.profilePic.toString())
                                .apply(requestOptions)
                                .circleCrop().into(root!!.findViewById<ImageView>(R.id.imgProfile))
                            // update login body
                            val loginResponse = ModelPreferencesManager.getLoginResponse()
                            // Only first name, last name and mobile are written back; the email in
                            // the stored login is left unchanged, so the next init shows the
                            // stored email until this call answers again.
                            if(loginResponse != null){
                                loginResponse.body?.customer?.firstName = personalInfoResponse.name ?: getString(R.string.empty)
                                loginResponse.body?.customer?.lastName = personalInfoResponse.lastName ?: getString(R.string.empty)
                                loginResponse.body?.customer?.mobileNumber = personalInfoResponse.mobileNumber ?: getString(R.string.empty)
                                ModelPreferencesManager.putLoginResponse(loginResponse)
                            }

                        }

                        else -> {
                            requireContext().toast(personalInfoResponse.message.toString())
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "error in personalInfoCall: ${e.message}")
                    requireContext().toast(requireContext().getString(R.string.server_error))

                }
            }
        }
    }
    /**
     * API errors are only logged; the screen keeps the values it read from the stored login.
     */
    override fun error(error: String) {
        Log.d(TAG, error)
    }
    /**
     * Failures are only logged, with the URL and then the message.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, url)
        Log.d(TAG, message)
    }
}
