package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.setPassengerDetailsArrayList
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Suppress("DEPRECATION")
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var schedules: Result
    private var authToken: String? = null
    private var resId: String? = null
    private var deviceId: String? = null
    private var passengerList: List<Seats>? = null
    private var seatsWithComma: String? = null
    private val couponType: String = ""
    private var dealsUrl: String? = null
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var previousPnrUrl: String? = null
    private val isAndroid: String = ""
    private var useEDiscount: String? = null
    private var dealForReservation: DealForReservation? = null
    private var payCharges: List<PayGayType> = arrayListOf()
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private var payGayUrl: String? = null
    var paymentpagehtml: String = ""
    var paymentinnerpagehtml: String = ""
    var ppnnr: String = ""

    private fun openTechProcess3GateWay(jsonObject: JsonObject) {
        val token = jsonObject.get("token").asString
        val merchantId = jsonObject.get("merchant_id").asString
        val consumerId = jsonObject.get("consumer_id").asString
        val consumerMobileNo = jsonObject.get("consumer_mobile_no").asString
        val consumerEmailId = jsonObject.get("consumer_email_id").asString
        val amount = jsonObject.get("amount").asString
        val paymentMode = jsonObject.get("payment_mode").asString
        val pnrNumber = jsonObject.get("pnr_number").asString
        val travelDate = jsonObject.get("travel_date").asString
        val txnId = jsonObject.get("txn_id").asString
        val decryptedMerchantId = decryptMerchantId(merchantId)

        val jsonRequest = JSONObject()
        val features = JSONObject()
        features.put("enableAbortResponse", true)
        features.put("enableMerTxnDetails", true)
        jsonRequest.put("features", features)
        val consumerData = JSONObject()

        consumerData.put("deviceId", "AndroidSH2")
        consumerData.put("token", token)
        consumerData.put("paymentMode", paymentMode)
        consumerData.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerData.put(
            "merchantId", decryptedMerchantId
        )
        consumerData.put("currency", "INR")
        consumerData.put("consumerId", consumerId)
        consumerData.put("consumerMobileNo", consumerMobileNo)
        consumerData.put("consumerEmailId", consumerEmailId)
        consumerData.put(
            "txnId", txnId
        )   /*merchant transaction ID*/
        val items = JSONArray()
        val item = JSONObject()
        item.put("itemId", "FIRST") /*merchant's itemId*/
        item.put("amount", amount)
        item.put("comAmt", "0")
        items.put(item)
        consumerData.put("items", items)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")   /*merchant primary color code*/
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")   /*merchant secondary color code*/
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")   /*merchant's button background color code*/
        customStyle.put(
            "BUTTON_COLOR_CODE_2", "#ffffff"
        )   /*merchant's color code for button text*/
        consumerData.put("customStyle", customStyle)
        jsonRequest.put("consumerData", consumerData)

        Log.d(TAG, "techProcess3: JsonRequest $jsonRequest")
        WLCheckoutActivity.Init_2.open(this, jsonRequest)

    }

    private fun getUseETicket(): String {
        return (if (dealForReservation?.eTicketDiscount?.dealType != null) "true" else "false").also {
            useEDiscount = it
        }
    }

    private fun previousPnrApi() {
        val api = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<JsonObject> = api.getPreviousPnr(
            authToken!!,
            previousPnrNumber,
            resId,
            seatsWithComma,
            phoneNumber
        )
        previousPnrUrl = call.request().toString()
        Log.d(TAG, "previousPnrCall: previousPnrUrl $previousPnrUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            previousPnrUrl!!,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    private fun dealsForReservationApi() {
        val api = APIClient.client!!.create(ApiInterface::class.java)

        val call: Call<DealForReservation> = api.dealForReservation(
            schedules.reservationId.toString(),
            couponType, deviceId,
            authToken!!,
            isAndroid
        )
        dealsUrl = call.request().toString()
        Log.d(TAG, "dealsCall: dealsUrl $dealsUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            dealsUrl!!,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }


    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        var retrofit: Retrofit? = null

        var builder = Retrofit.Builder()
            .baseUrl("http://203.0.113.2:3000/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
        retrofit = builder.build()

        val queryParams: HashMap<String, String> = HashMap()

        val api = retrofit.create(ApiInterface::class.java)

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" } && payCharges.none { it.payGayTypeName == "Rb Pass" }) {
            paymentpagehtml =
                "<html><head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head><body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        } else if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            // PayPelvemex together with Rb Pass keeps the current page html
        } else {
            paymentpagehtml =
                "<html><head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head><body><div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
        }
        for (obj in payCharges) {
            //get attributes
            val psns = obj.payGayTypeName
            val pid = obj.payGayTypeId
            Log.d(TAG, "Payment Gateway Name: $psns Payment Gateway Id: $pid")
        }

        val keys = jsonObject.keySet()
        for (k in keys) {
            val key = k
            Log.d(TAG, "keys====> $k " + " values===> " + jsonObject[k].toString().replace("\"",""))

            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }){
                if (!key.equals("pay_gay_url")) {

                    paymentinnerpagehtml += "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject[k].toString().replace("\"","")) + "'>"
                } else {

                    paymentpagehtml += "<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(jsonObject[k].toString().replace("\"","")) + "'>"
                }

                if (key.equals("pnr_number")) {

                    ppnnr = jsonObject[k].toString().replace("\"","")
                }
            }
            if (jsonObject[k].toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject[k].asString.trim())

                val encodedData: String? =
                    URLEncoder.encode(jsonObject[k].asString.trim(), "utf-8")
                queryParams[key] = encodedData!!
            } else if (jsonObject[k].toString() == "null") {
                queryParams[k] = getString(R.string.empty).replace("\"", "")
            } else {
                queryParams[k] = jsonObject[k].toString().trim().replace("\"", "")
            }
        }

        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {

            paymentpagehtml += paymentinnerpagehtml + "</form><script type='text/javascript'>document.getElementById('payment-form').submit();</script></body></html>"
            Log.d(TAG, "Full form " + paymentpagehtml)

            intent = Intent(this@PaymentDetailsActivity, PaymentGatewayActivity::class.java)

            var htmlResponse = HtmlResponse()
            val passengerDetailsList = passengerList as ArrayList<Seats>
            setVoucherActivityPojo()
            setPassengerDetailsArrayList(passengerDetailsList)
            htmlResponse.htmlBody = paymentpagehtml

            intent.putExtra(resources.getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(resources.getString(R.string.PNR_NUMBER), ppnnr)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", getPassengerDetailsArrayList())
            startActivity(intent)
        } else {
            val call: Call<String> = api.payment(payGayUrl!!, queryParams)
            payGayUrl = call.request().toString()
            Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${queryParams.size}")
            ApiRepo.callRetrofit(
                call,
                this, payGayUrl!!, this, findViewById(R.id.progress_bar), this
            )
        }
    }

}
