package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Itself the listener for adapter clicks, API replies, dialogs and both checkout result callbacks,
 * so each adapter below gets `this` as its callback.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var virtualBanksList: MutableList<rb_virtual_banks> = ArrayList()
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var offerTypeAdapter: OfferTypeAdapter
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private var payGayType: String? = null
    private var v_bank: String? = null
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var lastPositionOfferType = 0
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private var returnDate = ""


    /**
     * Rebuilds offer types from AppData without placeholder entries, keeps only coupons valid for
     * this trip, then binds rvOffers. Any exception is only logged.
     */
    private fun setOffersAdapter() {
        try {
            offerTypeList = ArrayList()
            // Removals act on the list returned here, and offerTypeList later refers to that same
            // list.
            val offerDropDown: MutableList<OffersDropdown> = AppData.getOfferDropDown()
            if (offerDropDown.isNotEmpty()) {
                for (list in 0..offerDropDown.size - 2) {
                    if (offerDropDown[list].name.equals(
                            "Select Offer Type",
                            ignoreCase = true
                        )
                    ) {
                        offerDropDown.removeAt(list)
                    }
                }

                for (list in 0..offerDropDown.size - 2) {
                    if (offerDropDown[list].name.equals("Corporate Discount", ignoreCase = true)) {
                        offerDropDown.removeAt(list)
                    }
                }

                for (list in offerDropDown.indices) {
                    if (offerDropDown[list].name.equals("Promo Coupons", ignoreCase = true)) {
                        offerDropDown.removeAt(list)
                    }
                }

                offerTypeList = offerDropDown


                // Without promotion coupons, the "Promotion Coupons" offer type is dropped.
                if (promoCouponList.isEmpty()) {
                    for (list in offerTypeList.indices) {
                        if (offerTypeList[list].name.equals("Promotion Coupons", ignoreCase = true)) {
                            offerTypeList.removeAt(list)
                        }
                    }
                } else {
                    val _promoCouponList: MutableList<PromotionCoupon> = ArrayList()

                    var travelDate = ""
                    // Falls back to "" when no journey date is stored.
                    travelDate = if (ModelPreferencesManager.getString(
                            "pref journey date"
                        ) != null
                    )
                        ModelPreferencesManager.getString("pref journey date")!!
                    else ""

                    // A coupon is kept only if the travel date is not skipped, the service is one of
                    // its routes, the date lies in its range and it applies to the mobile app.
                    for (list in promoCouponList.indices) {
                        val skipDays: List<Any>? = promoCouponList[list]?.skipDates
                        val routes: List<String>? =
                            promoCouponList[list]?.routes?.split(",")
                        val startDate: String? = promoCouponList[list]?.startDate
                        val endDate: String? = promoCouponList[list]?.endDate
                        val dateType: String? = promoCouponList[list]?.dateType
                        val discountApplicableOn: String? =
                            promoCouponList[list]?.discountApplicableOn

                        Log.e(
                            TAG,
                            "flag====> skipDays $skipDays routesAllowed $routes startDate $startDate endDate $endDate travelDate $travelDate serviceId ${schedules.id}"
                        )

                        var travelDateMatch = ""
                        var serviceIdMatch = ""
                        // Starts at 1 (keep), and any failed check sets it to 0. All checks still
                        // run, so every parse and `!!` below is reached even for coupons already
                        // rejected.
                        var flag = 1
                        if (skipDays != null) {
                            for (i in skipDays) {
                                if (i.toString().equals(travelDate)) {
                                    travelDateMatch = travelDate
                                }
                            }
                        }

                        if (travelDateMatch.isNotEmpty()) {
                            flag = 0
                        }

                        // On a round trip with a return date, coupons are matched against the
                        // return service instead of the outbound one.
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (routes != null) {
                                for (i in routes) {
                                    // Routes come from a plain split on ",", with no trimming.
                                    // "101,205" gives "101" and "205", but "101, 205" gives "
                                    // 205", which does not equal "205".
                                    if (i.equals("${schedulesReturn.id}")) {
                                        serviceIdMatch = schedulesReturn.id.toString()
                                    }
                                }
                            }

                            if (serviceIdMatch.isEmpty()) {
                                flag = 0
                            }
                        } else {
                            if (routes != null) {
                                for (i in routes) {
                                    if (i.equals(schedules.id?.toString())) {
                                        serviceIdMatch = schedules.id.toString()
                                    }
                                }
                            }

                            if (serviceIdMatch.isEmpty()) {
                                flag = 0
                            }
                        }

                        // The range is inclusive: a date equal to startDate or endDate passes,
                        // since only before or after rejects it.
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                        val sDate: Date = inputFormat.parse(startDate)
                        val eDate: Date = inputFormat.parse(endDate)

                        // A dateType containing "issue" checks today's date against the coupon
                        // range. Any other value checks the journey date. A null here throws, and
                        // the outer catch only logs it, so rvOffers is then left unbound.
                        if (dateType!!.contains("issue", ignoreCase = true)) {
                            val currentDate: Date = inputFormat.parse(
                                getDateYMD(
                                    getTodayDate()
                                )
                            )
                            if (currentDate.before(sDate) || currentDate.after(eDate)) {
                                flag = 0
                            }
                        } else {
                            // An empty travel date cannot be parsed and throws, ending the method
                            // through the catch below.
                            val currentDate: Date = inputFormat.parse(travelDate)
                            if (currentDate.before(sDate) || currentDate.after(eDate)) {
                                flag = 0
                            }
                        }

                        if (!discountApplicableOn!!.contains(
                                "mobile app",
                                ignoreCase = true
                            )
                        ) flag = 0

                        Log.e(TAG, "flag====> $flag")

                        if (flag == 1) {
                            _promoCouponList.add(promoCouponList[list])
                        }

                    }

                    // The old list is cleared before the field is reassigned, so anything still
                    // holding the old reference sees it empty.
                    promoCouponList.clear()
                    promoCouponList = _promoCouponList
                }

            }

            Log.d(TAG, "offerDropDown " + offerTypeList.size)
            // The offer section is hidden when no offer types remain.
            if (offerTypeList.isEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()
            } else {
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
            }
            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
            // lastPositionOfferType is handed in so the adapter can show the previously chosen
            // entry.
            offerTypeAdapter = OfferTypeAdapter(
                this,
                this, offerTypeList,
                lastPositionOfferType
            )
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter

        } catch (ex: Exception) {
            Log.d(TAG, "exceptionMsg " + ex.message)
        }

    }

    private fun setPaymentAdapter() {
        try {
            paymentOptionList = ArrayList()
            paymentOptionList = getPayGateWay()
            if (paymentOptionList.isNotEmpty()) {
                // The first gateway is the default choice, or null when no gateway is configured.
                payGayType = paymentOptionList[0].payGayTypeId
            } else {
                payGayType = null
            }

            if (virtualBanksList.isNotEmpty()) {
                // Stored as "id,s_Id" of the first bank; id 7 and s_Id 3 give "7,3". When the list
                // is empty, the earlier value is kept.
                v_bank = "${virtualBanksList[0].id},${virtualBanksList[0].s_Id}"
            }

            layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = layoutManager
            paymentOptionsAdapter = PaymentOptionsAdapter(
                this,
                this, paymentOptionList
            )
            findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionsAdapter

            virtualPaymentOptionsAdapter = VirtualPaymentBankAdapter(
                this,
                this, virtualBanksList
            )

            // Each RecyclerView gets its own LayoutManager, because one instance cannot be
            // attached to two RecyclerViews at once.
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            )
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).adapter = virtualPaymentOptionsAdapter


        } catch (ex: Exception) {
            Log.d(TAG, "exceptionMsg " + ex.message)
        }

    }

}
