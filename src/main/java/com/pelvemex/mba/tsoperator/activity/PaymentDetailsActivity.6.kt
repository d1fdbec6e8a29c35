package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

/**
 * This activity is the listener for its own adapters, dialogs, API replies and both payment
 * checkouts, so those callbacks all come back here.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener,DialogMultiButtonListener, PaymentResultWithDataListener,WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String? = ""
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private var passengerList: List<Seats>? = null
    private var passengerListReturn: List<Seats>? = null
    private var appliedCouponList: List<AppliedCoupon>? = null
    private lateinit var passengerDetailsAdapter: PassengerDetailsAdapter
    private lateinit var fareBreakupList: List<FareBreakup>
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private lateinit var offerCouponAdapter: OfferCouponAdapter
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var customerBalanceUrl: String? = null
    private var payMethodId: String? = null
    private var seatDetails: SeatDetails? = null
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var authToken: String? = null
    private var offerLastSelectedPosition: Int = 0
    private var lastSelectedPositionOffers: Int = 0
    private var lastSelectedPositionPaymentMethod: Int = 0
    private var offerCoupon: String? = null
    private var selectedOfferType: String? = null
    private var isBima: String? = null


    /**
     * Option "1" is always added, so the list is never empty. "2" needs phone booking allowed and
     * isBima equal to the exact string "false"; null or any other value leaves it out. "3" follows
     * only the wallet flag.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = ArrayList()
        val payGayType1 = PayGayType()
        payGayType1.payGayTypeId = "1"
        payGayType1.payGayTypeName = "Book Online"
        paymentMethodList.add(payGayType1)
        if (AppData.isPhoneBookingAllowed && isBima == "false") {
            val payGayType2 = PayGayType()
            payGayType2.payGayTypeId = "2"
            payGayType2.payGayTypeName = "Phone Booking"
            paymentMethodList.add(payGayType2)
        }

        if (AppData.isWalletBooking) {
            val payGayType2 = PayGayType()
            payGayType2.payGayTypeId = "3"
            payGayType2.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(payGayType2)
        }

        // Both booking flags are reset to the string "false" every time the list is rebuilt.
        isEPhoneBooking = "false"
        isWalletBooking = "false"

        findViewById<LinearLayout>(R.id.layout_payment_option).visible()

        // The section hides only when both flags are off. isBima is not checked here, so with
        // phone booking allowed the section shows even when only "Book Online" was added.
        if(!AppData.isPhoneBookingAllowed && !AppData.isWalletBooking){
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
        }
        else{
            // This is set before the adapter is built, and only when the section is shown.
            AppData.selectFirstOption = true
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList, lastSelectedPositionPaymentMethod
            )
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            // The list always holds "1" first, so this picks "1". When the section is hidden,
            // payMethodId keeps its earlier value.
            if(paymentMethodList.size>0){
                payMethodId = paymentMethodList[0].payGayTypeId
            }
        }
    }

    private fun setPassengerAdapter() {
        // seatDetails must be non-null here, or !! throws. With null or empty seats, passengerList
        // keeps its previous value, which may be null, and the adapter is still built with it.
        if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
            Log.d("Fares", seatDetails!!.seats!![0].fare.toString())
            passengerList = seatDetails!!.seats!!
        }
        // Each RecyclerView gets a new LinearLayoutManager. The shared field keeps only the latest
        // one.
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvPassengers).layoutManager = layoutManager
        passengerDetailsAdapter =
            PassengerDetailsAdapter(
                this,
                this,
                passengerList
            )
        findViewById<RecyclerView>(R.id.rvPassengers).adapter = passengerDetailsAdapter
    }

    private fun setPassengerAdapterReturn() {
        if (seatDetails!!.seatsReturn !=null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
            passengerListReturn = seatDetails!!.seatsReturn!!
        }
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvPassengersReturn).layoutManager = layoutManager
        // This replaces the outbound passenger adapter held in the field, so afterwards the field
        // points at the return list's adapter.
        passengerDetailsAdapter =
            PassengerDetailsAdapter(
                this,
                this,
                passengerListReturn
            )
        findViewById<RecyclerView>(R.id.rvPassengersReturn).adapter = passengerDetailsAdapter
    }
    private fun setFareBreakupAdapter() {
        // fareBreakupList is lateinit. If it was never assigned, the exception is caught and
        // logged, and no fare rows are shown.
        try {
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvFareBreakup).layoutManager = layoutManager
            fareBreakupAdapter =
                FareBreakupAdapter(
                    this,
                    this,
                    fareBreakupList
                )
            findViewById<RecyclerView>(R.id.rvFareBreakup).adapter = fareBreakupAdapter
        } catch (e: java.lang.Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }


    /**
     * The branch depends on the selectedOfferType field, not on offerType. offerType is only
     * passed to the older adapter.
     */
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType: String) {
        if(selectedOfferType == "Offer Coupons") {
            findViewById<View>(R.id.offerCouponsNew).visible()
            // These lookups go through rootView, so they search the whole window, not just
            // offerCouponsNew. If promotionalCouponsNew uses the same ids, the first match in the
            // view tree is the one changed.
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
            findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = OfferCouponAdapterNew(
                this,
                this,
                offerCoupon,
                lastSelectedPositionOffers
            )
        }
        else{
            // Outside "Offer Coupons", the new panel is hidden and the older rvOfferCoupons list
            // is used instead.
            findViewById<View>(R.id.offerCouponsNew).gone()
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            findViewById<RecyclerView>(R.id.rvOfferCoupons).layoutManager = layoutManager
            offerCouponAdapter = OfferCouponAdapter(
                this@PaymentDetailsActivity,
                offerType,
                this@PaymentDetailsActivity,
                offerCoupon,
                lastSelectedPositionOffers
            )
            findViewById<RecyclerView>(R.id.rvOfferCoupons).adapter = offerCouponAdapter
        }
    }
    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>) {
        // Unlike the offer panel, these lookups are scoped to promotionalCouponsNew itself.
        findViewById<View>(R.id.promotionalCouponsNew).visible()
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
        findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
        // Promo coupons keep their selection in offerLastSelectedPosition. Offer coupons use
        // lastSelectedPositionOffers.
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter =  PromotionalCouponAdapterNew(
                this,
                this,
                promoCoupons,
                offerLastSelectedPosition
            )
    }

    private fun setAppliedCouponAdapter() {
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager

        appliedCouponAdapter = AppliedCouponAdapter(
            this@PaymentDetailsActivity,
            this@PaymentDetailsActivity,
            appliedCouponList
        )
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    private  fun getCustomerBalance()
    {
        // Both getClient() and authToken must be non-null, or !! throws before any request is
        // made.
        val service = APIClient.getClient()!!.create(ApiInterface::class.java)
        val customerBalanceCall: Call<Wallet>
        customerBalanceCall = service.getCustomerBalance(authToken!!)
        // Call.request() builds the request without sending it. Its string form is logged and
        // handed to ApiRepo.
        customerBalanceUrl = customerBalanceCall.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl $customerBalanceUrl")
        // The reply comes back through this activity's ApiListener, with progress_bar passed in
        // for the call.
        ApiRepo.callRetrofit(customerBalanceCall,this,customerBalanceUrl!!,this@PaymentDetailsActivity,findViewById(R.id.progress_bar),this)
    }
}
