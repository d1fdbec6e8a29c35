/*
 * Shows the voucher of a virtual-account booking, filled from three extras of the launching
 * intent: a serializable VoucherActivityPojo for the journey, a serializable list of Seats for the
 * passengers, and a URL string whose query holds the PNR, voucher id and amount. onCreate inflates
 * the layout, fills every view in init, then applies the stored colour theme over them. The back
 * arrow, the Done button and the system back key all take the same path: start HomeActivity and
 * finish this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.activity_voucher.*

/**
 * Voucher of a virtual-account booking, opened by PaymentGatewayActivity at its "virtual_pay_vurl"
 * page: PNR, voucher id and amount from that URL's query, the journey from VoucherActivityPojo and
 * the passengers from PassengerList.
 */
class VoucherActivity : AppCompatActivity(), View.OnClickListener {
    // Null when the extra is missing or of another type; the journey views then keep their layout
    // text.
    private var voucherActivityPojo: VoucherActivityPojo? = null
    // Replaced as a whole by the intent's list; with no list, no passenger rows are added.
    private var passengerList = ArrayList<Seats>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)
        init()
        setColorTheme()
    }

    // With no stored colour response nothing is changed, and the layout colours stay.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, btnDone, 11, it.textTitleColor)
        }
    }

    // getSerializableExtra returns Serializable, so the cast to ArrayList<Seats> cannot check the
    // element type; the suppression covers that cast.
    @Suppress("UNCHECKED_CAST")
    private fun init() {
        // as? gives null instead of throwing when the extra is absent or is not a
        // VoucherActivityPojo.
        voucherActivityPojo = intent.getSerializableExtra("VoucherActivityPojo") as? VoucherActivityPojo
        (intent.getSerializableExtra("PassengerList") as? ArrayList<Seats>)?.let { passengerList = it }
        // A key that is not in the query gives null, and orEmpty turns that into "". For example,
        // "...?pnr_number=AB12&amount=450" shows "PNR: AB12", "Voucher: " and "Amount: " followed
        // by the currency and 450.
        val uri = Uri.parse(intent.getStringExtra("URL").orEmpty())
        tvPnr.text = "PNR: ${uri.getQueryParameter("pnr_number").orEmpty()}"
        tvVoucherId.text = "Voucher: ${uri.getQueryParameter("voucherId").orEmpty()}"
        tvAmount.text = "Amount: ${AppData.getCurrencyType()} ${uri.getQueryParameter("amount").orEmpty()}"
        voucherActivityPojo?.let {
            tvSourceDest.text = "${it.origin} - ${it.destination}"
            tvJourneyDate.text = it.dayOfJourney
            tvDeptArrTime.text = "${it.departureTime} - ${it.arrivalTime}"
            tvBusName.text = it.busName
            tvBusType.text = it.busType
            tvPhoneNumber.text = it.phoneNumber
            // Glide runs only for a non-empty imgURL; otherwise imgBank keeps its layout image.
            if (!it.imgURL.isNullOrEmpty())
                Glide.with(this).load(it.imgURL).into(imgBank)
        }
        // Adds one row per passenger to layout_passenger_name_view, in list order.
        for (seat in passengerList) {
            val view = layoutInflater.inflate(R.layout.item_passenger_name_view, null)
            view.findViewById<TextView>(R.id.item_passenger_name).text = seat.name
            view.findViewById<TextView>(R.id.item_seat_number).text = seat.seatNumber
            layout_passenger_name_view.addView(view)
        }
        btn_back.setOnClickListener(this)
        btnDone.setOnClickListener(this)
    }

    // Both buttons go through onBackPressed, so they share its jump to HomeActivity.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back, R.id.btnDone -> onBackPressed()
        }
    }

    // The booking is done, so back leads home, as from PaymentGatewayActivity.
    override fun onBackPressed() {
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
