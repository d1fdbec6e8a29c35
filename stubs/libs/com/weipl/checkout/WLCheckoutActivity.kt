// Stand-in for Worldline's checkout SDK (com.weipl.checkout), which no registry here serves.
// A payment gateway is a billing service: this stand-in completes no payment. open() answers
// unpaid through wlCheckoutPaymentError; only a test's own call to reportPaid() answers paid.
package com.weipl.checkout

import android.content.Context
import android.os.Handler
import android.os.Looper

import org.json.JSONObject

class WLCheckoutActivity {
    interface PaymentResponseListener {
        fun wlCheckoutPaymentResponse(response: JSONObject)
        fun wlCheckoutPaymentError(response: JSONObject)
    }

    companion object Init {
        private var listener: PaymentResponseListener? = null
        private var lastRequest: JSONObject? = null

        fun setPaymentResponseListener(listener: PaymentResponseListener) {
            this.listener = listener
        }

        fun preloadData(context: Context) {}

        fun open(context: Context, request: JSONObject) {
            lastRequest = request
            answer("0399", "failure", false)
        }

        /** For tests only: the customer paid the last request. */
        fun reportPaid() = answer("0300", "success", true)

        // msg fields as the app reads them: 0 status, 3 transaction id, 6 amount
        private fun answer(status: String, text: String, paid: Boolean) {
            val consumer = lastRequest?.getJSONObject("consumerData") ?: return
            val amount = consumer.getJSONArray("items").getJSONObject(0).getString("amount")
            val response = JSONObject().put("msg", "$status|$text||${consumer.getString("txnId")}|||$amount")
            Handler(Looper.getMainLooper()).post {
                if (paid) listener?.wlCheckoutPaymentResponse(response) else listener?.wlCheckoutPaymentError(response)
            }
        }
    }

    object Init_2 {
        fun setPaymentResponseListener(listener: PaymentResponseListener) = Init.setPaymentResponseListener(listener)
        fun preloadData(context: Context) = Init.preloadData(context)
        fun open(context: Context, request: JSONObject) = Init.open(context, request)
    }
}
