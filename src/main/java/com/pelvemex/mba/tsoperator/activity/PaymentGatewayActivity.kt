/*
 * Hosts a payment page in a WebView and reacts to each URL it reaches. The activity reads an HTML
 * body, an optional PNR, a voucher and a passenger list from its intent. It sets the global
 * AppData.addMoney flag from the "ADDMONEY" extra, configures the WebView and loads the HTML.
 * PaymentGatewayClient then checks each URL added to history and, based on AppData.addMoney and
 * the virtual-payment preference, shows a non-cancelable result dialog, a timeout toast, or opens
 * VoucherActivity. Back navigation first steps back inside the WebView, then reports a failure and
 * routes to AddMoneyActivity or HomeActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_payment_gateway.*

import java.io.Serializable
import java.util.ArrayList

class PaymentGatewayActivity : AppCompatActivity() {
    private val TAG = PaymentGatewayActivity::class.java.simpleName
    /**
     * Stays empty unless the intent carries the HTML_BODY extra; in that case a blank page is
     * loaded.
     */
    private var htmlBody = ""
    private var voucherActivityPojo: VoucherActivityPojo? = null
    /**
     * Read only on the booking path and passed to PaymentGatewayClient when it is built, so a
     * later change would not reach the client.
     */
    private var pnrNumber = ""
    /**
     * Assigned only when the "PassengerList" extra is present; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var passengerArrayList: ArrayList<Seats>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        // init must run before the WebView is loaded, because it fills htmlBody and binds the
        // views.
        init()
        // The result goes into the shared AppData flag rather than into the client, and
        // PaymentGatewayClient reads that flag on every URL change.
        if (intent.hasExtra("ADDMONEY") && intent.getStringExtra("ADDMONEY")!! == "ADDMONEY") {
            AppData.addMoney = true
        }else {
            if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!
            }
            AppData.addMoney = false
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView.settings.domStorageEnabled = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.loadsImagesAutomatically = true
        webView.isScrollbarFadingEnabled = true
        webView.isVerticalScrollBarEnabled = true
        webView.addJavascriptInterface("test", "android")
        // The PNR is captured here, which is why it has to be read from the intent above this
        // line.
        webView.webViewClient = PaymentGatewayClient(this,pnrNumber)
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
        // The empty base URL means the page has no origin of its own, and every later navigation
        // goes through PaymentGatewayClient.
        webView.loadDataWithBaseURL("", htmlBody, "text/html", "UTF-8", null)
        setColorTheme()
    }

    /**
     * Does nothing when no colour response has been saved; otherwise it colours the toolbar from
     * navBgColor and textTitleColor, and the back label from textFieldPlaceholderColor.
     */
    fun setColorTheme() {
        val HTML_BODY = getString(R.string.HTML_BODY)
        val colorCodeModel = ModelPreferencesManager.getAppColorResponse()
        if (colorCodeModel != null) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(
                colorCodeModel!!.navBgColor,
                toolbar,
                3,
                colorCodeModel.textTitleColor
            )

            val textFieldPlaceholderColor = colorCodeModel!!.textFieldPlaceholderColor
            changeColorCode(
                textFieldPlaceholderColor,
                tv_back,
                0,
                colorCodeModel.textFieldPlaceholderColor
            )
        }
    }

    private fun init() {
        tv_back.text = "Payment Gateway"
        val virtualPayment = ModelPreferencesManager.getVirtualPayment()
        // Comparing with true treats a null preference the same as false, so the progress bar
        // stays hidden.
        if (virtualPayment == true) {
            progress_bar_v_pay.visible()
        }
        setIntent(intent)
        if (intent.hasExtra(getString(R.string.HTML_BODY))) {
            val hmlResponse =
                intent.getSerializableExtra(getString(R.string.HTML_BODY)) as HtmlResponse
            // The !! throws if the HtmlResponse has a null htmlBody.
            htmlBody = hmlResponse.htmlBody!!
        }
        if (intent.hasExtra("VoucherActivityPojo")) {
            voucherActivityPojo =
                intent.getSerializableExtra("VoucherActivityPojo") as VoucherActivityPojo
        }
        if (intent.hasExtra("PassengerList")) {
            passengerArrayList =
                intent.getSerializableExtra("PassengerList") as ArrayList<Seats>
        }
        Log.d(TAG, "htmlBody=> $htmlBody")
        clickListener()
    }

    private fun clickListener() {
        // The on-screen back button shares onBackPressed, so it also reports a payment failure.
        btn_back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * The hardware back key first walks back through the WebView history; only when none is left
     * does it fall through to super and reach onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * GONE also removes the WebView from layout space, not just from sight.
     */
    fun hideWebView() {
        webView.visibility = View.GONE
    }

    /**
     * Reports a failure event every time, whatever the page showed. super is not called, so the
     * screen closes only through finish() after the next activity starts.
     */
    override fun onBackPressed() {
        updateFirebase("paymentpage", "payment_failure",this)
        firebaseLogEvent(this, "payment_gateway", "payment_failed", "payment failed")

        if(AppData.addMoney){
            // This replaces the activity's own intent property, so the startActivity on the next
            // line launches the new intent.
            this.intent = Intent(this, AddMoneyActivity::class.java)
            startActivity(intent)
            finish()
        }else {
            intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    // Payment gateway web view custom view client
    class PaymentGatewayClient(context : Context, pnr: String) : WebViewClient() {
        /**
         * Must be an Activity: the dialogs need a window, and the button handlers cast it to
         * Activity to finish it.
         */
        private val context1 = context
        private val pnr1 = pnr
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d("dev url1", url)
            view.loadUrl(url)
            return true
        }
        /**
         * Called for each history entry, so one payment flow can pass several URLs through these
         * checks. Within each flag branch the first matching condition wins.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            Log.d("dev url2", url.toString())
            try {
                if (AppData.addMoney == true){
                    Log.d("PaymentGatewayClient ", "paymentUrl addMoney $url")
                    // Success is a case-insensitive match on "status=0" or "pnr_number". For
                    // example, "...?status=0&status=1" counts as success because this check runs
                    // before the failure one.
                    if (url != null && url?.length!! > 0 && (url?.contains("status=0", true)!! || url?.contains("pnr_number", true)!!)) {
                        firebaseLogEvent(context1, "payment_gateway", "payment_success", "add money to wallet payment success")

                        val alertDialogBuilder = AlertDialog.Builder(context1)
                        var alertDialog: AlertDialog = alertDialogBuilder.create()
                        var dialogView: View
                        val alertDialogBuilder1 = AlertDialog.Builder(context1)
                        dialogView = LayoutInflater.from(context1).inflate(R.layout.dialog_feedback, null)
                        alertDialog = alertDialogBuilder1.create()
                        // Non-cancelable, so the user can only leave through the button, which
                        // sets the next screen.
                        alertDialog.setCancelable(false)
                        dialogView.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
                        dialogView.findViewById<TextView>(R.id.tvContent).text = "Money added to wallet successfully"

                        dialogView.findViewById<Button>(R.id.btn_okay).text = "VIEW WALLET"
                        // Opens WalletInfoActivity and finishes the payment activity, so back does
                        // not return to the gateway.
                        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            alertDialog?.cancel()
                            val i = Intent(context1, WalletInfoActivity::class.java)
                            context1.startActivity(i)
                            (context1 as Activity).finish()
                        }
                        alertDialog.setView(dialogView)
                        alertDialog.show()
                    } else if (url != null && url?.length!! > 0 && (url?.contains("ticket_failure", true)!! || url?.contains("status=1", true)!!)) {
                        firebaseLogEvent(context1, "payment_gateway", "payment_failed", "add money to wallet payment failed")

                        val alertDialogBuilder = AlertDialog.Builder(context1)
                        var alertDialog: AlertDialog = alertDialogBuilder.create()
                        var dialogView: View
                        val alertDialogBuilder1 = AlertDialog.Builder(context1)
                        dialogView = LayoutInflater.from(context1).inflate(R.layout.dialog_feedback, null)
                        alertDialog = alertDialogBuilder1.create()
                        alertDialog.setCancelable(false)
                        dialogView.findViewById<TextView>(R.id.tvContent).text =
                            "Failed to add money"
                        dialogView.findViewById<Button>(R.id.btn_okay).text = "OK"
                        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            alertDialog?.cancel()
                            val i = Intent(context1, AddMoneyActivity::class.java)
                            context1.startActivity(i)
                            (context1 as Activity).finish()
                        }
                        alertDialog.setView(dialogView)
                        alertDialog.show()
                    }else if(url != null && url?.length!! > 0 && url?.contains("local-cancel", true)!!)
                    {
                        // Shows only a toast; the user stays on the page.
                        context1.toast("Timeout")
                    }
                }else{
                    // URLs containing "payment_gateway_redirect_page" are skipped even with a
                    // status. For example, ".../payment_gateway_redirect_page?status=0" triggers
                    // nothing here.
                    if (url != null && url?.length!! > 0 && (url?.contains("status=0", true)!! || url?.contains("pnr_number", true)!!) && !url.contains("payment_gateway_redirect_page", true)) {
                        // Reported before the virtual-payment check, so it is sent even when no
                        // dialog follows.
                        updateFirebase("paymentpage", "payment_success",context1)
                        val virtualPayment = ModelPreferencesManager.getVirtualPayment()
                        // The dialog appears only when the preference is exactly false; true is
                        // handled by the virtual-payment block below, and null shows nothing.
                        if (virtualPayment == false) {
                            firebaseLogEvent(context1, "payment_gateway", "payment_success", "ticket booking payment success")

                            val alertDialogBuilder = AlertDialog.Builder(context1)
                            alertDialogBuilder.create()

                            val builder = AlertDialog.Builder(context1)
                            val alertDialog = builder.create()
                            val dialogView = LayoutInflater.from(context1).inflate(R.layout.dialog_feedback, null)
                            alertDialog.setCancelable(false)
                            dialogView.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
                            dialogView.findViewById<TextView>(R.id.tvContent).text = context1.getString(R.string.viewTicketMessage)
                            dialogView.findViewById<Button>(R.id.btn_okay).text = "VIEW TICKET"
                            // Opens BookingDetailsActivity with the PNR captured at construction
                            // and asks for the in-app review prompt. The payment activity is not
                            // finished here.
                            dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                                alertDialog.cancel()

                                    val intent = Intent(context1, BookingDetailsActivity::class.java)
                                    intent.putExtra(context1.getString(R.string.PNR_NUMBER), pnr1)
                                    intent.putExtra(context1.getString(R.string.showGooglePlayInAppReview), true)
                                    context1.startActivity(intent)

                            }
                            alertDialog.setView(dialogView)
                            alertDialog.show()
                        }
                    } else if (url != null && url?.length!! > 0 && (url?.contains("ticket_failure", true)!! || url?.contains(
                            "status=1",
                            true
                        )!!) && !url.contains("payment_gateway_redirect_page", true))
                    {
                        // Reports the same failure key that onBackPressed uses.
                        updateFirebase("paymentpage", "payment_failure",context1)
                        firebaseLogEvent(context1, "payment_gateway", "payment_failed", "ticket booking payment failed")

                        val alertDialogBuilder = AlertDialog.Builder(context1)
                        var alertDialog: AlertDialog = alertDialogBuilder.create()
                        var dialogView: View
                        val alertDialogBuilder1 = AlertDialog.Builder(context1)
                        dialogView =
                            LayoutInflater.from(context1).inflate(R.layout.dialog_feedback, null)
                        alertDialog = alertDialogBuilder1.create()
                        alertDialog.setCancelable(false)
                        dialogView.findViewById<TextView>(R.id.tvContent).text = "Booking Failed"
                        dialogView.findViewById<Button>(R.id.btn_okay).text = "OK"
                        // Starts HomeActivity without finishing the payment activity, so back can
                        // return to it.
                        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            alertDialog?.cancel()
                            val i = Intent(context1, HomeActivity::class.java)
                            context1.startActivity(i)
                        }
                        alertDialog.setView(dialogView)
                        alertDialog.show()
                    }else if (url != null && url?.length!! > 0 && url?.contains("local-cancel", true)!!) {
                        context1.toast("Timeout")
                    }
                }

                // These checks run after and independently of the branches above, so a single URL
                // can trigger both a dialog and this handling.
                val virtualPayment = ModelPreferencesManager.getVirtualPayment()
                if (virtualPayment == true) {
                    // A "virtual_pay_vurl" URL marks a confirmed virtual payment and hands off to
                    // VoucherActivity.
                    if (url != null && url?.length!! > 0 && url?.contains("virtual_pay_vurl", true)!!) {
                        updateFirebase("paymentpage", "payment_confirm",context1)
                        val uri = Uri.parse(url)
                        // Used only for the log line below. For example,
                        // ".../virtual_pay_vurl?voucherId=42" gives "42"; a URL without the
                        // parameter gives null.
                        val voucher = uri.getQueryParameter("voucherId")
                        view?.visibility = View.GONE

                        val intent = Intent(context1, VoucherActivity::class.java)
                        intent.putExtra("URL", url)
                        // The voucher and passenger data come from the shared helpers, not from
                        // this activity's voucherActivityPojo or passengerArrayList fields.
                        intent.putExtra("VoucherActivityPojo", getVoucherActivityPojo() as Serializable)
                        intent.putExtra("PassengerList", getPassengerDetailsArrayList() as Serializable)
                        context1.startActivity(intent)
                        Log.d("TAG", "doUpdateVisitedHistory: VoucherId is $voucher")
                    }
                    // A "/furl" URL on the virtual path shows the same "Booking Failed" dialog as
                    // the booking failure branch.
                    if (url != null && url?.length!! > 0 &&  url?.contains("/furl", true)!!) {
                        updateFirebase("paymentpage", "payment_failure",context1)

                        val alertDialogBuilder = AlertDialog.Builder(context1)
                        var alertDialog: AlertDialog = alertDialogBuilder.create()
                        var dialogView: View
                        val alertDialogBuilder1 = AlertDialog.Builder(context1)
                        dialogView =
                            LayoutInflater.from(context1).inflate(R.layout.dialog_feedback, null)
                        alertDialog = alertDialogBuilder1.create()
                        alertDialog.setCancelable(false)
                        dialogView.findViewById<TextView>(R.id.tvContent).text = "Booking Failed"
                        dialogView.findViewById<Button>(R.id.btn_okay).text = "OK"
                        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                            alertDialog?.cancel()
                            val i = Intent(context1, HomeActivity::class.java)
                            context1.startActivity(i)
                        }
                        alertDialog.setView(dialogView)
                        alertDialog.show()                    }
                }
                // Reached only when nothing above has thrown.
                super.doUpdateVisitedHistory(view, url, isReload)
            }catch (e : Exception){
                Log.d("exceptionMsg" , e.message.toString())
            }
        }
    }
}
