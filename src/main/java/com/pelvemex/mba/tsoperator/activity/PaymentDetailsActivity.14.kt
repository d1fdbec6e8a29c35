package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private lateinit var fareBreakupList: MutableList<FareBreakup?>
    private var totalPayableFare = 0.0

    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""

    private var useEDiscount: String = ""
    private var smartMilesDiscount: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var privilegeCardNumber: String = ""

    private val TAG: String = ""

    private var promoCouponList: List<PromotionCoupon> = emptyList<PromotionCoupon>()
    private var offerSelected = false
    private var isAlreadyPopShowing = false

    private var isCancelProtect = false
    private var couponDetails: MutableList<CouponDetails?> = ArrayList<CouponDetails?>()

    private var isFareBreakupFail = false

    // Shows the fare breakup response: the total payable amount and the fare breakup rows.
    // On failure, resets the coupon state, shows the promotion messages and requests the fare breakup again.
    private fun fareBreakupResponse(fareBreakupModel_: FareBreakupModel) {
        // An empty or null message marks a successful response; any message routes to the
        // reset-and-retry branch below.
        if (fareBreakupModel_.message.isNullOrEmpty()) {
            // The row list is rebuilt on every response, so rows from an earlier request never
            // carry over.
            fareBreakupList = mutableListOf<FareBreakup?>()

            // This label shows the top-level amount as received, without the zero clamp applied to
            // totalPayableFare below.
            findViewById<TextView>(R.id.tv_fare_break).text = fareBreakupModel_.paybleAmount.toString()
            // The amount inside fareBreakUpHash takes precedence over the top-level one whenever
            // the hash is present; either value must be a Double for the cast to succeed.
            totalPayableFare =if(fareBreakupModel_.fareBreakUpHash==null){
                fareBreakupModel_.paybleAmount as Double
            }else{
                fareBreakupModel_.fareBreakUpHash!!.paybleAmount as Double
            }

            // A negative payable is shown as zero, e.g. -50.0 becomes 0.0. The negative value is
            // still read from the hash further down for the adjusted-amount row.
            if (totalPayableFare < 0.0) {
                totalPayableFare = 0.0
            }

            findViewById<TextView>(R.id.tvTotalFare).text = AppData.currencyType +" "+ totalPayableFare

            // For phone bookings, the net payable amount replaces the tvTotalFare text, again
            // preferring the hash value over the top-level one. The try block keeps a failed cast
            // here from stopping the rows below from being built.
            try {
                if (isEPhoneBooking == "true" && fareBreakupModel_.fareBreakUpHash != null && fareBreakupModel_.fareBreakUpHash!!.netPaybleAmountPhonebooking != null) {
                    val netPayableAmount = fareBreakupModel_.fareBreakUpHash!!.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                }else if(isEPhoneBooking == "true" && fareBreakupModel_.netPaybleAmountPhonebooking != null ){
                    val netPayableAmount = fareBreakupModel_.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<TextView>(R.id.tvTotalFare).text =
                        AppData.currencyType +" "+  netPayableAmount
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else{
                    // The net-payable layout is hidden explicitly, so it does not stay visible
                    // from an earlier phone-booking response.
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // total_payable and the "Total Fare" row still use totalPayableFare, not the
            // phone-booking net amount.
            Log.d(TAG, "totalPayableFare $totalPayableFare")
            setFareBreakupAdapter()
            // This is set for every subdomain, even when the GST row below is skipped.
            findViewById<TextView>(R.id.operator_gst).text =
                AppData.currencyType +" "+   (fareBreakupModel_.serviceTaxAmount?.toString() ?: "0.0")
            // Each optional row is added only when its value is non-null and its text is not "0"
            // or "0.0"; a value printed as "0.00" would still get a row.
            if (!fareBreakupModel_.ticketFare?.toString().isNullOrEmpty() && fareBreakupModel_.ticketFare != null && fareBreakupModel_.ticketFare?.toString() != "0" && fareBreakupModel_.ticketFare?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Base Fare"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ticketFare?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
                findViewById<TextView>(R.id.base_fare).text =
                    AppData.currencyType +" "+   (fareBreakupModel_.ticketFare?.toString() ?: "0.0")

            }
            if (!fareBreakupModel_.ebookingDiscount.toString().isNullOrEmpty() && fareBreakupModel_.ebookingDiscount != null && fareBreakupModel_.ebookingDiscount?.toString() != "0" && fareBreakupModel_.ebookingDiscount?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ebookingDiscount?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.cashCoupon.toString().isNullOrEmpty() && fareBreakupModel_.cashCoupon != null && fareBreakupModel_.cashCoupon?.toString() != "0" && fareBreakupModel_.cashCoupon?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Cash Coupon"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.cashCoupon?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.offerDiscount.toString().isNullOrEmpty() && fareBreakupModel_.offerDiscount != null && fareBreakupModel_.offerDiscount?.toString() != "0" && fareBreakupModel_.offerDiscount?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Offer Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+  (fareBreakupModel_.offerDiscount?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.previousPnrDiscount.toString()
                    .isNullOrEmpty() && fareBreakupModel_.previousPnrDiscount != null && fareBreakupModel_.previousPnrDiscount?.toString() != "0" && fareBreakupModel_.previousPnrDiscount?.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Prev PNR Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.previousPnrDiscount?.toString()
                        ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.smartMilesDisc.toString().isNullOrEmpty() && fareBreakupModel_.smartMilesDisc != null && fareBreakupModel_.smartMilesDisc?.toString() != "0" && fareBreakupModel_.smartMilesDisc?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Smart Miles Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.smartMilesDisc?.toString() ?: "0.0")
                // The discount text is kept in smartMilesDiscount so later code can read it.
                smartMilesDiscount = fareBreakupModel_.smartMilesDisc.toString()
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.privilegeCardDiscount.toString()
                    .isNullOrEmpty() && fareBreakupModel_.privilegeCardDiscount != null && fareBreakupModel_.privilegeCardDiscount?.toString() != "0" && fareBreakupModel_.privilegeCardDiscount?.toString() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Privilege Card Discount"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.privilegeCardDiscount?.toString()
                        ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            // The operator GST row is left out for the abc_subdomain subdomain.
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                if (!fareBreakupModel_.serviceTaxAmount.toString()
                        .isNullOrEmpty() && fareBreakupModel_.serviceTaxAmount != null && fareBreakupModel_.serviceTaxAmount?.toString() != "0" && fareBreakupModel_.serviceTaxAmount?.toString() != "0.0"
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = "Bus Operator GST"
                    fareBreakup.value =
                        AppData.currencyType +" "+  (fareBreakupModel_.serviceTaxAmount?.toString()
                            ?: "0.0")
                    fareBreakupList.add(fareBreakup)
                }
            }
            // Unlike the earlier rows, these values are trimmed before the zero comparison.
            if (!fareBreakupModel_.transactionCharges.toString()
                    .isNullOrEmpty() && fareBreakupModel_.transactionCharges != null && fareBreakupModel_.transactionCharges.toString().trim() != "0" && fareBreakupModel_.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Transaction Charges"
                fareBreakup.value =
                    if (fareBreakupModel_.transactionCharges != null) AppData.currencyType +" "+   (fareBreakupModel_.transactionCharges?.toString()
                        ?: "0.0") else "${AppData.currencyType} 0"
                fareBreakupList.add(fareBreakup)
            }

            if (!fareBreakupModel_.ccCharges.toString().isNullOrEmpty() && fareBreakupModel_.ccCharges != null && fareBreakupModel_.ccCharges?.toString() != "0" && fareBreakupModel_.ccCharges?.toString() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Convenience Charges"
                fareBreakup.value =
                    AppData.currencyType +" "+   (fareBreakupModel_.ccCharges?.toString() ?: "0.0")
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.usablePromotionalBalance.toString().isNullOrEmpty() && fareBreakupModel_.usablePromotionalBalance != null && fareBreakupModel_.usablePromotionalBalance.toString().trim() != "0" && fareBreakupModel_.usablePromotionalBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Promotional Balance"
                fareBreakup.value =
                    if (fareBreakupModel_.usablePromotionalBalance != null) AppData.currencyType +" "+  (fareBreakupModel_.usablePromotionalBalance?.toString()
                        ?: "0.0") else "${AppData.currencyType} 0"
                fareBreakupList.add(fareBreakup)
            }
            if (!fareBreakupModel_.prePostBalance.toString().isNullOrEmpty() && fareBreakupModel_.prePostBalance != null && fareBreakupModel_.prePostBalance.toString().trim() != "0" && fareBreakupModel_.prePostBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Pre Post Balance"
                fareBreakup.value=if(fareBreakupModel_.prePostBalance!=null) AppData.currencyType +" "+  (fareBreakupModel_.prePostBalance?.toString()?:"0.0")  else AppData.currencyType +" 0"
                fareBreakupList.add(fareBreakup)
            }
            // The wallet row also requires a wallet booking, so a wallet balance alone adds no
            // row.
            if (isWalletBooking =="true"&&!fareBreakupModel_.walletBalance.toString().isNullOrEmpty() && fareBreakupModel_.walletBalance != null && fareBreakupModel_.walletBalance.toString().trim() != "0" && fareBreakupModel_.walletBalance.toString().trim() != "0.0") {
                val fareBreakup = FareBreakup()
                fareBreakup.title = "Wallet Balance"
                fareBreakup.value=if(fareBreakupModel_.walletBalance!=null) AppData.currencyType +" "+  (fareBreakupModel_.walletBalance?.toString()?:"0.0") else AppData.currencyType +" 0"
                fareBreakupList.add(fareBreakup)
            }
            if (isCancelProtect) {
                // The cancel-protect row has no zero check, so a charge of 0 still shows when
                // cancel protect is on.
                if (!fareBreakupModel_.cancelProtectCharge.toString()
                        .isNullOrEmpty() && fareBreakupModel_.cancelProtectCharge != null
                ) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.cancelProtect)
                    fareBreakup.value=if(fareBreakupModel_.cancelProtectCharge!=null) AppData.currencyType +" "+  (fareBreakupModel_.cancelProtectCharge?.toString()?:"0.0") else AppData.currencyType +" 0"
                    fareBreakupList.add(fareBreakup)
                }
            }


            val fareBreakUpHash = fareBreakupModel_.fareBreakUpHash
            // When the hash payable is negative and a cash coupon was applied, the surplus is
            // shown as a positive adjusted amount. For example, a payable of -50.0 gives an
            // "Adjusted Amount" of 50.0 while the total shows 0.0.
            if (fareBreakUpHash != null && (fareBreakUpHash.paybleAmount as Double) < 0.0) {
                if ((fareBreakupModel_.cashCoupon as Double) > 0.0) {
                    val fareBreakup = FareBreakup()
                    fareBreakup.title = getString(R.string.adjustedAmount)
                    fareBreakup.value =
                        AppData.currencyType +" "+  ((fareBreakUpHash.paybleAmount as Double) * -1)
                    fareBreakupList.add(fareBreakup)
                }
            }
            // "Total Fare" is always added last, after every optional row.
            val fareBreakup = FareBreakup()
            fareBreakup.title = "Total Fare"
            fareBreakup.value = AppData.currencyType +" "+  totalPayableFare
            fareBreakupList.add(fareBreakup)
            findViewById<TextView>(R.id.total_payable).text = AppData.currencyType + " " + totalPayableFare


        } else {
            toast(fareBreakupModel_.message.toString())
            // A failed privilege-card request clears the card number field so the rejected number
            // is not sent again.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility == View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(fareBreakupModel_.message.toString())
            }
            if (offerSelected) {
                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    // With no promoCouponUserID, the coupon list (or its empty message) is shown
                    // again and the offer is deselected. The validation popup appears here only
                    // when isFareBreakupFail is set.
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
                            setPromoCouponAdapter(promoCouponList)

                        } else {
                            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                        }
                        promoCoupon = ""
                        offerSelected = false
                        // useEDiscount is restored from getUseETicket() so the deselected offer no
                        // longer changes it.
                        useEDiscount=getUseETicket()
                        if (isFareBreakupFail) {
                            showPromotionValidation(fareBreakupModel_)
                        }
                    } else if (promoCoupon.isNotEmpty()) {
                        Log.d(
                            TAG,
                            "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}"
                        )
                        // isAlreadyPopShowing keeps a second validation popup from opening over
                        // one that is already shown.
                        if (!isAlreadyPopShowing)
                            showPromotionValidation(fareBreakupModel_)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            Log.d(TAG, "fareBreakup message ${fareBreakupModel_.message} code ${fareBreakupModel_.code}")
            // Every coupon, card and discount input is cleared so the next fare breakup request is
            // sent without them.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount=getUseETicket()
            couponDetails.clear()
            // Any code other than 412 requests the fare breakup again with the cleared inputs; a
            // 412 response gets no new request.
            if (fareBreakupModel_.code!=412){
                if (isNetworkAvailable()) {
                    fareBreakupApi()
                } else {
                    noNetworkToast()
                }
            }

        }
    }


}
