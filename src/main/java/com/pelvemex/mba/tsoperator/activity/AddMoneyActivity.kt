/*
 * Lets the user enter an amount, choose a payment gateway and add that money to a wallet. Gateway
 * options from getPayGateWay fill a RecyclerView, and the chosen id is kept in payGayType.
 * Pressing add sends authToken, the rounded amount and that id to the addMoney API through
 * ApiRepo, which calls back success, error or failure. success() then picks a path from the
 * response keys: a Razorpay checkout, a WLCheckoutActivity checkout, or a self-submitting HTML
 * form shown by PaymentGatewayActivity. The checkout callbacks report the outcome to the server
 * using customerTransactionId, amount and orderId, which success() or the callback itself stored
 * first, and then show a result dialog.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.roundOff2DecimalPlaces
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.JsonObject
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

import java.net.URLEncoder

import kotlinx.android.synthetic.main.dialog_feedback.view.*
import kotlinx.android.synthetic.main.layout_add_money.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One instance receives every callback this screen uses: its own view clicks, ApiRepo results
 * through ApiListener, adapter item clicks, Razorpay results, and WLCheckoutActivity results, once
 * init has registered it as that listener.
 */
class AddMoneyActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
        OnItemClickListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    /**
     * Gateway options in adapter order; onClick(view, position) indexes this list directly, so
     * adapter positions must match it.
     */
    private lateinit var paymentOptionList: MutableList<PayGayType>

    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter

    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Request string of the latest addMoney call, used for the log line and as the url that
     * ApiRepo receives.
     */
    private lateinit var ticketDetailUrl: String
    private val TAG = AddMoneyActivity::class.java.simpleName
    /**
     * Stays empty until init copies the login token; with no saved login, addMoney is sent with an
     * empty token.
     */
    private var authToken = ""
    /**
     * Selected gateway id as text; empty means no choice, and button_add then shows "Please select
     * payment type" instead of calling addMoney.
     */
    private var payGayType = ""
    private var payCharges = mutableListOf<PayGayType>()
    private lateinit var radioCcavenue: RadioButton
    private lateinit var radioCredit: RadioButton

    /**
     * Used only by the path that does not match the gateway name checked in payCharges:
     * paymentpagehtml holds the waiting message and the opening form tag, paymentinnerpagehtml
     * holds the hidden inputs, and success() joins them before launching.
     */
    var paymentpagehtml: String = ""
    var paymentinnerpagehtml: String = ""
    /**
     * Filled from the pnr_number key; if a response lacks that key, the previous value is kept and
     * still passed on.
     */
    var ppnnr: String = ""
    /**
     * customerTransactionId and amount are written by success() on the Razorpay path and by both
     * WLCheckoutActivity callbacks, and read by the Razorpay success and failure reports.
     */
    var customerTransactionId: String = ""
    var amount: String = ""
    /**
     * Set on the Razorpay path of success() and sent by onPaymentError in place of a payment id.
     */
    var orderId: String = ""


    /**
     * Does nothing when no colour response is saved; Color.parseColor throws
     * IllegalArgumentException if the placeholder colour text is not a valid colour.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.also {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor);
            changeColorCode(it.iconsAndButtonsColor, button_add, 11, it.textTitleColor);
            changeColorCode(it.iconsAndButtonsColor, text_enter_amount, 0, it.textTitleColor);
            changeColorCode(it.iconsAndButtonsColor, text_payment_options, 0, it.textTitleColor);
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor);
            toolbar_image_back.setColorFilter(Color.parseColor(it.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * The content view must be set first, because init, setPaymentAdapter and setColorTheme all
     * reach views through synthetic properties of layout_add_money.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_add_money)
        init()
        setPaymentAdapter()
        setColorTheme()
    }

    /**
     * The empty list assigned first is replaced at once by getPayGateWay().
     */
    private fun setPaymentAdapter() {
        paymentOptionList = mutableListOf()
        paymentOptionList = getPayGateWay()

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvPaymentOptions.layoutManager = layoutManager

        paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
        rvPaymentOptions.adapter = paymentOptionsAdapter
        // Preselects the first option so the user can pay without tapping a row; with no options
        // payGayType stays empty and the add button refuses.
        if (paymentOptionList.isNotEmpty())
            payGayType = paymentOptionList[0].payGayTypeId.toString()
    }

    /**
     * Registers this activity as the WLCheckoutActivity response listener and preloads its data
     * before any checkout can open, so later results reach wlCheckoutPaymentResponse or
     * wlCheckoutPaymentError.
     */
    private fun init() {
        firebaseLogEvent(this, "add_money", "add_money", "add money page")
        WLCheckoutActivity.setPaymentResponseListener(this)
        WLCheckoutActivity.preloadData(applicationContext)
        tv_back.text = getString(R.string.addMoney)

        // With a null currency type the layout's own text stays.
        if (AppData.currencyType != null)
            text_rupee.text = AppData.currencyType

        radioCcavenue = findViewById(R.id.radio_ccavenue)
        radioCredit = findViewById(R.id.radio_paytm)

        // The token is copied only when each link in the chain body, customer and
        // authenticationToken is non-null.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null)
                authToken = loginResponse?.body?.customer?.authenticationToken!!
        }

        clickListener()
        // The PayPelvemex checks in success() read this list, not paymentOptionList.
        payCharges =  getPgCharges()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        radio_ccavenue.setOnClickListener(this)
        radio_paytm.setOnClickListener(this)
        button_add.setOnClickListener(this)
    }

    /**
     * Handles the screen's own views; the two radio buttons are set by hand so that exactly one is
     * checked after each tap.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.radio_ccavenue -> {
                radio_ccavenue.isChecked = true
                radio_paytm.isChecked = false
            }
            R.id.radio_paytm -> {
                radio_ccavenue.isChecked = false
                radio_paytm.isChecked = true
            }
            R.id.button_add -> {
                if (edit_amount.text != null && edit_amount.text.toString().isNotEmpty()) {
                    // Logged before the gateway check, so this event is recorded even when no
                    // gateway is selected.
                    updateFirebase("addwallet", "addWallet", this)
                    if (payGayType.isEmpty())
                        this.toast("Please select payment type")
                    else
                        addMoney()
                } else
                    this.toast("Enter amount")
            }
        }
    }

    /**
     * Builds the Retrofit call, logs its request, and lets ApiRepo run it with progress_bar; the
     * result arrives in success, error or failure.
     */
    private fun addMoney() {
        val retrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call =
                retrofit.addMoney(
                    authToken,
                    edit_amount.text.toString().toDouble().roundOff2DecimalPlaces(),
                    payGayType
                )
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(call, this, ticketDetailUrl, this, progress_bar, this)
    }

    /**
     * Also receives the responses of the Razorpay success and failure reports, because those calls
     * pass this activity as listener, so those responses pass through the same key checks below.
     */
    override fun success(url: String, response: Any) {
        // The response must be a JsonObject; the as cast throws ClassCastException otherwise.
        val resp = response as JsonObject
        val map = HashMap<String, String>()
        var resultstr = ""

        // A missing code becomes an empty string; a numeric 400 also matches, since Gson's
        // asString turns the number 400 into "400". For {"code":400,"message":"x"} a dialog
        // showing x opens.
        val code = if (resp.has("code"))
            resp.get("code").asString
        else
            ""
        if (code == "400") {
            if (resp.has("message")) {
                val message = resp.get("message").asString
                showDialog("", message)
            } else {
                this.toast(getString(R.string.server_error))

            }
        } else {
            // The presence of all three keys selects the Razorpay path; any other response goes to
            // the WLCheckoutActivity or HTML form branch.
            if (resp.has("order_id") && resp.has("merchant_id") && resp.has(
                    "is_razorpay_payment"
                )
            ) {

                if (resp.has("customer_transaction_id")) {
                    customerTransactionId = resp.get("customer_transaction_id").asString
                }
                if (resp.has("amount")) {
                    amount = resp.get("amount").asString
                }

                orderId = resp.get("order_id").asString
                val merchantIdString = resp.get("merchant_id").asString
                val isRazorPayPayment = resp.get("is_razorpay_payment").asString
                val amountString = resp.get("amount").asString
                // The merchant id arrives encoded and is turned into the Razorpay key by
                // decryptMerchantId.
                val decodedMerchantId = decryptMerchantId(merchantIdString)
                Log.d(TAG, "success: decoded merchantId $decodedMerchantId")
                val custEmail = resp.get("email_id").asString
                val custContact = resp.get("phone_no").asString

                // Checkout opens only when orderId and the decoded key are non-empty and not the
                // text "null", and is_razorpay_payment equals "true" ignoring case, so "TRUE"
                // passes; otherwise nothing happens and no message is shown.
                if (orderId.isNotEmpty() && orderId != "null") {
                    if (decodedMerchantId.isNotEmpty() && decodedMerchantId != "null" && isRazorPayPayment.equals(
                            "true",
                            true
                        )
                    ) {
                        // Currency is fixed to INR, and the amount string from the response is
                        // passed unchanged.
                        razorPayPayment(
                            decodedMerchantId,
                            AppData.operatorName,
                            "Add Money to Wallet",
                            "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                            "#3399cc",
                            "INR",
                            orderId,
                            amountString,
                            custEmail,
                            custContact
                        )
                    }
                }
            } else {
                // With the key present but false, nothing happens; with it true, the
                // WLCheckoutActivity checkout opens.
                if (resp.has("is_techprocess3_payment")) {
                    if (resp.get("is_techprocess3_payment").asBoolean)
                        openTechProcess3GateWay(resp)
                } else {
                    // Every gateway other than PayPelvemex starts its page with a waiting message.
                    // The form is then appended to it.
                    if (!payCharges.any { it.payGayTypeName == "PayPelvemex"  }) {
                        val paymentLoadingMessage =
                                "<div class='size20 bold center'>Please wait we are redirecting to the payment page...... <br/>" +
                                        "<span class='red'>Please do not use Backbutton.</span></div>"
                        // Assigning instead of appending clears any form left from an earlier
                        // response before this one is built.
                        paymentpagehtml = paymentLoadingMessage
                        paymentinnerpagehtml = ""
                    }

                    // sAPInextPaymentEnvelope holds the last URL-encoded value; hiddenInputs
                    // accumulates one input per key.
                    var sAPInextPaymentEnvelope = ""
                    var hiddenInputs = ""
                    // Keys come in the insertion order that Gson's JsonObject keeps, so the hidden
                    // inputs appear in the response's own order.
                    for (keys in resp.keySet()) {
                        Log.d(
                            TAG,
                            "keys====> ${keys.toString()}  values===> ${
                                resp[keys].toString().replace(
                                    "\"", ""
                                )
                            }"
                        )
                        // For PayPelvemex, each response key becomes an HTML-escaped hidden input.
                        // Values that contain "{" are URL-encoded as a whole, and JSON nulls
                        // become the R.string.empty text.
                        if (payCharges.any { it.payGayTypeName == "PayPelvemex"  }) {
                            // The test runs on toString(), which includes the JSON quotes.
                            // Example: the string value {"a":1} is trimmed and URL-encoded to
                            // %7B%22a%22%3A1%7D.
                            if ((resp[keys].toString()).contains("{")) {
                                Log.d(
                                    TAG,
                                    "keys====> requestBody ${resp[keys].asString.trim()}"
                                )
                                sAPInextPaymentEnvelope =
                                    URLEncoder.encode(resp[keys].asString.trim(), "utf-8")
                                map[keys] = sAPInextPaymentEnvelope
                            } else if (keys.contains("payment_url")) {
                                resultstr = resp.get(keys).toString()
                                map[keys] = resultstr
                            } else {
                                // A JSON null prints as null without quotes; a string value "null"
                                // prints with quotes, so it does not match and keeps its text.
                                if ( resp.get(keys).toString() == "null" ) {
                                   map[keys]=  getString(R.string.empty).replace("\"","")
                                }else{
                                    // Trims and removes every double quote, including quotes
                                    // inside the value: the string "ab" becomes ab, and the number
                                    // 12.5 becomes 12.5.
                                    map[keys] =
                                        resp.get(keys).toString().trim().replace("\"", "")
                                }
                            }
                            // Both the name and the value pass through htmlEncode, so quotes or
                            // angle brackets in them cannot break the attribute.
                            val input =
                                "<input type=\"hidden\" name=\"${TextUtils.htmlEncode(keys)}\" value=\"${TextUtils.htmlEncode(map[keys].toString())}\"/>"
                            hiddenInputs += input
                        } else {
                            // This branch needs an exact key match, unlike the substring test
                            // above, and opens one form tag for each such key.
                            if (keys == "payment_url") {
                                val nonAPI =
                                    resp.get(keys).toString()
                                paymentpagehtml =
                                    paymentpagehtml + "<form id='payment-form' name = 'payment-form' method='post' " +
                                            "action='" + TextUtils.htmlEncode(nonAPI.replace("\"", "")) + "'>"
                            } else {
                                // All other keys become hidden inputs; toString() is taken, quotes
                                // are removed, and the text is HTML-encoded.
                                val nonAPI =
                                    resp.get(keys).toString()
                                paymentinnerpagehtml =
                                    paymentinnerpagehtml + "<input type='hidden' name='${TextUtils.htmlEncode(keys)}' value='${TextUtils.htmlEncode(nonAPI.replace("\"", ""))}'>"
                            }

                            // The PNR number is passed to PaymentGatewayActivity below. It is only
                            // set on the non-PayPelvemex path.
                            if (keys == "pnr_number") {
                                ppnnr = resp.get(keys).toString().replace("\"", "")
                            }
                        }
                    }

                    // Closes the form and adds a script that submits it as soon as the page loads.
                    if (!payCharges.any { it.payGayTypeName == "PayPelvemex"  }) {
                        paymentpagehtml = paymentpagehtml + paymentinnerpagehtml +
                            "</form><script type='text/javascript'>document.getElementById('payment-form').submit();</script>"
                        Log.d(TAG, "Full form $paymentpagehtml")

                        // Assigning intent here calls setIntent, so it replaces this activity's
                        // own intent before the new one is started.
                        intent = Intent(this, PaymentGatewayActivity::class.java)
                        val htmlResponse = HtmlResponse()
                        htmlResponse.htmlBody = paymentpagehtml
                        // The ADDMONEY extra marks the launch as a wallet top-up; the page travels
                        // inside an HtmlResponse under the HTML_BODY key.
                        intent.putExtra("ADDMONEY", "ADDMONEY")
                        intent.putExtra(
                            getString(R.string.HTML_BODY),
                            htmlResponse
                        )
                        intent.putExtra(getString(R.string.PNR_NUMBER), ppnnr)

                        startActivity(intent)
                    } else {
                        // The PayPelvemex page also submits on load, posting hiddenInputs to
                        // resultstr. This screen finishes after the launch, unlike the other path.
                        var htmlPage = "" +
                                "<html lang=\"en\">\n" +
                                "    <head>\n" +
                                "      <title>Perform Payment</title>\n" +
                                "      <meta charset=\"utf-8\">\n" +
                                "      <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                                "      <title> Processing Payment ... .. . TicketSimply </title>\n" +
                                "    \n" +
                                "       <script type=\"text/javascript\">\n" +
                                "          function submitForm(){\n" +
                                "           var form = document.forms[0];\n" +
                                "           form.submit();\n" +
                                "          }\n" +
                                "    </script>\n" +
                                "    </head>\n" +
                                "    <body  onload=\"javascript:submitForm()\"  style=\"background:none;\">\n" +
                                "        <center>Do not \"close the window\" or press \"refresh\" or \"browser back button\".</center>" +
                                " <form id=\"pg_form\" name = \"pg_form\" method=\"post\" " +
                                "action=\"" + TextUtils.htmlEncode(resultstr.replace("\"", "")) + "\">\n" +
                                hiddenInputs +
                                "\n        </form>\n" +
                                "      <script type=\"text/javascript\">\n" +
                                "           \n" +
                                "      </script>\n" +
                                "    </body>\n" +
                                "    </head></html>"

                        // Same launch as the other branch, but without the PNR extra.
                        intent = Intent(this, PaymentGatewayActivity::class.java)
                        val htmlResponse = HtmlResponse()
                        htmlResponse.htmlBody = htmlPage
                        intent.putExtra("ADDMONEY", "ADDMONEY")
                        intent.putExtra(
                            getString(R.string.HTML_BODY),
                            htmlResponse
                        )
                        startActivity(intent)
                        finish()
                    }

                }
            }
        }
    }

    /**
     * error and failure behave the same: a toast plus the failure events through updateFirebase
     * and firebaseLogEvent.
     */
    override fun error(error: String) {
        this.toast(error)
        updateFirebase("addwallet", "addWalletFailure", this)
        firebaseLogEvent(this, "add_money", "payment_failed", "payment failed")
    }

    /**
     * The url argument is not used here.
     */
    override fun failure(message: String, url: String) {
        this.toast(message)
        updateFirebase("addwallet", "addWalletFailure", this)
        firebaseLogEvent(this, "add_money", "payment_failed", "payment failed")
    }

    /**
     * The 400 path passes an empty title; OK only dismisses, and the dialog can be cancelled.
     */
    private fun showDialog(title: String, Message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(Message)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, whichButton ->
        }
        builder.show()
    }

    /**
     * Acts only for views tagged with PaymentOptionsAdapter.TAG; selectedPosition must be a valid
     * index into paymentOptionList.
     */
    override fun onClick(view: View, selectedPosition: Int) {
        when (view.tag) {
            PaymentOptionsAdapter.TAG -> {
                payGayType = paymentOptionList[selectedPosition].payGayTypeId.toString()
            }
        }
    }

    /**
     * The key must be set before open; any exception while building the options or opening the
     * checkout is only logged, so the user sees no message.
     */
    private fun razorPayPayment(
        merchantKey: String, name: String, description: String, image: String, themeColor: String,
        currency: String, order_id: String, amount: String, cust_email: String, cust_contact: String
    ) {
        val activity: Activity = this
        val checkout = Checkout()

        checkout.setKeyID(merchantKey)

        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", description)
            options.put("image", image)
            // theme.color is put as one flat key whose name contains a dot, not as a nested
            // object.
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", order_id)
            options.put("amount", amount)

            val prefill = JSONObject()
            prefill.put("email", cust_email)
            prefill.put("contact", cust_contact)

            options.put("prefill", prefill)

            checkout.open(activity, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Reports the success with customerTransactionId and amount from success(); a null paymentData
     * makes the id the text "null". The dialog appears without waiting for the server reply, and
     * its button finishes the activity.
     */
    override fun onPaymentSuccess(razorpayPaymentID: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPaySuccess Message" + razorpayPaymentID)
        Log.d(TAG, "RazorPaySuccess Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + paymentData?.orderId)

        firebaseLogEvent(this@AddMoneyActivity, "add_money", "payment_success",
            "razorpay payment success")

        val retrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val razorPayPaymentSuccessCall =
            retrofit.razorPayWebWalletSuccess(customerTransactionId, amount, paymentData?.paymentId.toString())
        val razorPayPaymentSuccessUrl = razorPayPaymentSuccessCall.request().toString()
        Log.d(TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl $razorPayPaymentSuccessUrl")
        // The reply comes back through success() on this activity.
        ApiRepo.callRetrofit(razorPayPaymentSuccessCall, this, razorPayPaymentSuccessUrl, this,
            progress_bar, this)
        val alertDialog = AlertDialog.Builder(this@AddMoneyActivity).create()
        val view = LayoutInflater.from(this@AddMoneyActivity).inflate(
            R.layout.dialog_feedback, null
        )
        alertDialog.setCancelable(false)
        view.img_icon.setImageResource(R.drawable.ic_right)
        view.tvContent.text = "Money added to wallet successfully"
        view.btn_okay.text = "VIEW WALLET"
        view.btn_okay.setOnClickListener {
            alertDialog.cancel()
            finish()
        }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Sends orderId instead of a payment id; paymentData is only logged. The dialog stays open and
     * the activity keeps running.
     */
    override fun onPaymentError(errorCode: Int, razorpayPaymentID: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message" + razorpayPaymentID)
        Log.d(TAG, "RazorPayFailure Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + paymentData?.orderId)

        firebaseLogEvent(this@AddMoneyActivity, "add_money", "payment_failed",
            "razorpay payment failed")

        val retrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val razorPayPaymentSuccessCall =
            retrofit.razorPayWebWalletFailure(customerTransactionId, amount, orderId.toString())
        val razorPayPaymentFailureUrl = razorPayPaymentSuccessCall.request().toString()
        Log.d(TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl $razorPayPaymentFailureUrl")
        ApiRepo.callRetrofit(
            razorPayPaymentSuccessCall, this, razorPayPaymentFailureUrl, this,
            progress_bar, this
        )
        val alertDialog = AlertDialog.Builder(this@AddMoneyActivity).create()
        val view = LayoutInflater.from(this@AddMoneyActivity).inflate(
            R.layout.dialog_feedback, null
        )
        alertDialog.setCancelable(false)
        view.img_icon.setImageResource(R.drawable.ic_right)
        view.tvContent.text = getString(R.string.paymentFailed)
        view.btn_okay.text = getString(R.string.okay)
        view.btn_okay.setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Base64-decodes the input and reads the bytes as UTF-8; Android's Base64.decode throws
     * IllegalArgumentException on bad input. Example: YWJj becomes abc.
     */
    private fun decrypt(toDecode: String): String {
        val data: ByteArray = Base64.decode(toDecode, Base64.DEFAULT)
        val decode = String(data, charset("UTF-8"))
        return decode
    }

    /**
     * Base64.DEFAULT appends a newline and wraps at 76 characters, which is why callers trim the
     * result. Example: abc becomes YWJj followed by a newline.
     */
    private fun encrypt(toEncode: String): String {
        val data1: ByteArray = toEncode.toByteArray(charset("UTF-8"))
        val encrypt: String = Base64.encodeToString(data1, Base64.DEFAULT)
        return encrypt
    }

    /**
     * Base64-encodes subDomainName plus serverDate without dashes, decodes the argument, and
     * removes each place where that encoded text appears. Example: subdomain ab and serverDate 1-2
     * give ab12, encoded as YWIxMg==, so a decoded KEYYWIxMg== yields KEY. If neither value
     * matches, the whole decoded text is returned.
     */
    private fun decryptMerchantId(encryptMerchantId: String): String {
        val encryptedString =
            encrypt(AppData.subDomainName.trim() + AppData.serverDate.replace("-", "").trim()).trim()
        val decryptedString = decrypt(encryptMerchantId).trim()
        return decryptedString.replace(encryptedString, "")
    }

    /**
     * msg must hold at least seven pipe-separated fields; field 3 becomes customerTransactionId
     * and field 6 becomes amount. For a|b|c|T1|d|e|10.00 that gives T1 and 10.00. The whole msg is
     * then Base64-encoded and reported.
     */
    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        var paymentTransactionResultValue = response.get("msg").toString()
        var responseFields = paymentTransactionResultValue.split("|")
        paymentTransactionResultValue = encrypt(paymentTransactionResultValue)
        customerTransactionId = responseFields[3]
        amount = responseFields[6]

        val retrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = retrofit.conPayTechProcess3WebWalletApi(
            customerTransactionId,
            amount,
            paymentTransactionResultValue,
            true
        )
        val conPayTechProcess3WebWalletApiUrl = call.request().toString()
        Log.d(
            TAG,
            "conPayTechProcess3WebWalletApiCall: conPayTechProcess3WebWalletApiUrl $conPayTechProcess3WebWalletApiUrl"
        )
        // The report's reply is only logged and a failed call is ignored, so the failure dialog
        // appears whatever the server answers.
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })
        val alertDialog = AlertDialog.Builder(this).create()
        val view = LayoutInflater.from(this).inflate(
            R.layout.dialog_feedback, null
        )
        alertDialog.setCancelable(false)
        view.img_icon.setImageResource(R.drawable.ic_right)
        view.tvContent.text = getString(R.string.paymentFailed)
        view.btn_okay.text = getString(R.string.okay)
        view.btn_okay.setOnClickListener {
            alertDialog.cancel()
        }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * Sends the same report as wlCheckoutPaymentError, then picks the dialog from the first msg
     * field.
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        var paymentTransactionResultValue = response.get("msg").toString()
        var responseFields = paymentTransactionResultValue.split("|")
        paymentTransactionResultValue = encrypt(paymentTransactionResultValue)
        customerTransactionId = responseFields[3]
        amount = responseFields[6]

        val retrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = retrofit.conPayTechProcess3WebWalletApi(customerTransactionId, amount, paymentTransactionResultValue, true)
        val conPayTechProcess3WebWalletApiUrl = call.request().toString()
        Log.d(TAG, "conPayTechProcess3WebWalletApiCall: conPayTechProcess3WebWalletApiUrl $conPayTechProcess3WebWalletApiUrl")
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }

            override fun onFailure(call: Call<String?>, t: Throwable) { }
        })
        // Only the exact first field 0300 shows the success dialog, whose button finishes the
        // activity; any other value shows the failure dialog and keeps the screen open.
        if (responseFields[0] == "0300") {
            val alertDialog = AlertDialog.Builder(this@AddMoneyActivity).create()
            val view = LayoutInflater.from(this@AddMoneyActivity).inflate(
                R.layout.dialog_feedback, null
            )
            alertDialog.setCancelable(false)
            view.img_icon.setImageResource(R.drawable.ic_right)
            view.tvContent.text = "Money added to wallet successfully"
            view.btn_okay.text = "VIEW WALLET"
            view.btn_okay.setOnClickListener {
                alertDialog.cancel()
                finish()
            }
            alertDialog.setView(view)
            alertDialog.show()
        } else {
            val alertDialog = AlertDialog.Builder(this).create()
            val view = LayoutInflater.from(this).inflate(
                R.layout.dialog_feedback, null
            )
            alertDialog.setCancelable(false)
            view.img_icon.setImageResource(R.drawable.ic_right)
            view.tvContent.text = getString(R.string.paymentFailed)
            view.btn_okay.text = getString(R.string.okay)
            view.btn_okay.setOnClickListener {
                alertDialog.cancel()
            }
            alertDialog.setView(view)
            alertDialog.show()
        }
    }

    /**
     * Needs all eight keys in the response. It decodes the merchant id the same way as the
     * Razorpay path, then builds features, consumerData and customStyle, with one item carrying
     * the full amount and a commission of 0. Its result comes back through the two
     * WLCheckoutActivity callbacks registered in init.
     */
    private fun openTechProcess3GateWay(resp: JsonObject) {
        val techProcess3TokenResponse = resp.get("token").asString
        val techProcess3MerchantId = resp.get("merchant_id").asString
        val techProcess3ConsumerId = resp.get("consumer_id").asString
        val techProcess3ConsumerMobileNumber = resp.get("consumer_mobile_no").asString
        val techProcess3ConsumerEmailId = resp.get("consumer_email_id").asString
        val techProcess3Amount = resp.get("amount").asString
        val paymentMode = resp.get("payment_mode").asString
        val transactionId = resp.get("txn_id").asString

        val decodedMerchantId = decryptMerchantId(techProcess3MerchantId)
        val jsonRequest = JSONObject()
        val jsonFeatures = JSONObject()
        jsonFeatures.put("enableAbortResponse", true)
        jsonFeatures.put("enableMerTxnDetails", true)
        jsonRequest.put("features", jsonFeatures)
        val jsonConsumerData = JSONObject()
        jsonConsumerData.put("deviceId", "AndroidSH2") // Device Id
        jsonConsumerData.put("token", techProcess3TokenResponse)
        jsonConsumerData.put("paymentMode", paymentMode) //payment mode
        jsonConsumerData.put("merchantLogoUrl",
            "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        jsonConsumerData.put("merchantId", decodedMerchantId)
        jsonConsumerData.put("currency", "INR")
        jsonConsumerData.put("consumerId", techProcess3ConsumerId)
        jsonConsumerData.put("consumerMobileNo", techProcess3ConsumerMobileNumber)
        jsonConsumerData.put("consumerEmailId",  techProcess3ConsumerEmailId)
        jsonConsumerData.put("txnId", transactionId)

        val jsonArray = JSONArray()
        val oneJsonObject = JSONObject()
        oneJsonObject.put("itemId", "FIRST")
        oneJsonObject.put("amount", techProcess3Amount)
        oneJsonObject.put("comAmt", "0")
        jsonArray.put(oneJsonObject)
        jsonConsumerData.put("items", jsonArray)

        val customStyleJsonObject = JSONObject()
        customStyleJsonObject.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyleJsonObject.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyleJsonObject.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyleJsonObject.put("BUTTON_COLOR_CODE_2", "#ffffff")
        jsonConsumerData.put("customStyle", customStyleJsonObject)

        jsonRequest.put("consumerData", jsonConsumerData)
        Log.d(TAG, "techProcess3: JsonRequest $jsonRequest")
        // Opens the checkout with this activity as host; no result is returned here.
        WLCheckoutActivity.open(this, jsonRequest)
    }
}
