/*
 * Shows a ticket's refund details taken from intent extras. init sets the heading, builds a
 * four-row list for TicketDetailAdapter, registers the back arrow and shows the REFUNDSTATUS text.
 * setColorTheme then tints the views from the stored color response. Both ways back, the toolbar
 * arrow and the system back, start HomeActivity and finish this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.layout_refund_detail.*

class RefundStatusDetailActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private val TAG = "RefundStatusDetailActivity"
    private lateinit var ticketDetailAdapter: TicketDetailAdapter

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, text_refund, 0, it.textTitleColor)
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(
                it.textFieldPlaceholderColor,
                tv_back,
                0,
                it.textFieldPlaceholderColor
            )
            // The back arrow takes the placeholder color through SRC_IN, matching the tv_back text
            // tinted just above.
            Color.parseColor(it.textFieldPlaceholderColor).let { color ->
                toolbar_image_back.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refund_detail)
        init()
        setColorTheme()
    }

    /*Initialize views and set texts*/
    private fun init() {
        tv_back.text = "Ticket Details"
        ticketDataSetAdapter()
        clickListener()
        // The text view is only overwritten when REFUNDSTATUS is present; otherwise it keeps the
        // text from the layout.
        if (intent.getStringExtra("REFUNDSTATUS") != null)
            text_detail.text = intent.getStringExtra("REFUNDSTATUS")

    }

    /*List adapter for show Ticket details*/
    private fun ticketDataSetAdapter() {
        // Rows are added in a fixed order: ticket number, seat number, refund amount and
        // cancellation charges. Each row always gets its label, and a missing extra leaves its
        // value at whatever TicketData sets by default.
        val ticketData = java.util.ArrayList<TicketData>()

        val data = TicketData()

        if (intent.getStringExtra("TICKETNUMBER") != null) {
            data.name = "Ticket Number"
            data.value = intent.getStringExtra("TICKETNUMBER")
        } else {
            data.name = "Ticket Number"
        }
        ticketData.add(data)
        val data1 = TicketData()
        if (intent.getStringExtra("SEATNUMBER") != null) {
            data1.name = "Seat Number"
            data1.value = intent.getStringExtra("SEATNUMBER")
        } else {
            data1.name = "Seat Number"
        }
        ticketData.add(data1)

        val data2 = TicketData()
        if (intent.getStringExtra("REFUNDAMOUNT") != null) {
            data2.name = "Refund Amount"
            // The amount is prefixed with AppData.currencyType and a space; for example a
            // currencyType of "INR" and an extra of "150" gives "INR 150".
            data2.value =  AppData.currencyType+" " + intent.getStringExtra("REFUNDAMOUNT")
        } else {
            data2.name = "Refund Amount"
        }
        ticketData.add(data2)

        val data3 = TicketData()
        if (intent.getStringExtra("CANCELLATIONCHARGE") != null) {
            data3.name = "Cancellation Charges"
            // Built the same way as the refund amount, with the currency prefix and a space.
            data3.value = AppData.currencyType+" " + intent.getStringExtra("CANCELLATIONCHARGE")
        } else {
            data3.name = "Cancellation Charges"
        }
        ticketData.add(data3)

        // A vertical, non-reversed list, so the rows appear top to bottom in the order they were
        // added.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        ticket_detail_list.layoutManager = layoutManager

        ticketDetailAdapter = TicketDetailAdapter(this, ticketData)
        ticket_detail_list.adapter = ticketDetailAdapter
    }

    /*Click listener for initialize views*/
    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.toolbar_image_back -> {
                // Opens the home screen instead of going back to the screen that opened this one,
                // then finishes this activity.
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

     // The default back handling runs first and finishes this activity; HomeActivity is then
     // started, so back always lands on the home screen.
     override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
