package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import backend.BackendStub

import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import okhttp3.OkHttpClient

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.net.URL
import java.time.Duration

/** Base of the job tests: a fresh backend stand-in on 127.0.0.1 and a main looper that is run until a job's answer is in. */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    @Before
    fun startBackend() {
        BackendStub.start()
        BackendStub.reset()
    }

    /** Lets the calls a test left in flight answer within it, so that no answer reaches the next test. */
    @After
    fun settle() {
        val calls = (APIClient.getClient()!!.callFactory() as OkHttpClient).dispatcher()
        idleUntil { calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    /** Runs the main looper (its clock too, so delayed posts fire) until [done] holds; the server answers arrive meanwhile. */
    fun idleUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    /** Opens the app as Android would (SplashActivity loads the operator configuration); returns the screen it starts next. */
    fun openApp(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    /** Logs in through the login screen with the stand-in's seeded customer. */
    fun logIn(email: String = "asha@example.com", password: String = "secret123") {
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUsername).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        idleUntil { ModelPreferencesManager.getLoginResponse() != null }
    }

    /** Chooses payment method [method] (0 Book Online, 1 Phone Booking, 2 Pay From Wallet), taps Continue and confirms. */
    fun book(p: PaymentDetailsActivity, method: Int) {
        p.findViewById<RecyclerView>(R.id.rvPaymentMethod).getChildAt(method).findViewById<View>(R.id.layout_payment).performClick()
        while (shadowOf(p).nextStartedActivity != null) continue
        p.findViewById<View>(R.id.btnContinue).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** Books online and opens the payment page the app opens; returns it with the PNR. */
    fun gateway(p: PaymentDetailsActivity): Pair<PaymentGatewayActivity, String> {
        book(p, 0)
        idleUntil { shadowOf(p).peekNextStartedActivity() != null }
        val gw = shadowOf(p).nextStartedActivity
        val html = (gw.getSerializableExtra("HTML_BODY") as HtmlResponse).htmlBody!!
        assertTrue(html, html.contains("unpaid"))
        return Robolectric.buildActivity(PaymentGatewayActivity::class.java, gw).setup().get() to gw.getStringExtra("PNR_NUMBER")!!
    }

    /** What the WebView does on reloading the gateway's page: follows its refresh, so the app's client sees where it leads. */
    fun reload(g: PaymentGatewayActivity, pnr: String) {
        val page = URL("${BackendStub.base}payment_gateway.json?pnr_number=$pnr").readText()
        val web = g.findViewById<WebView>(R.id.webView)
        Regex("url=([^']+)").find(page)?.let { shadowOf(web).webViewClient.doUpdateVisitedHistory(web, it.groupValues[1], false) }
    }

    fun ticketDialog() = ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(R.id.btn_okay)?.text.toString().equals("VIEW TICKET", true)

    /** The customer pays [pnr] and the gateway [g] returns to the app; follows VIEW TICKET and returns the travellers and PNR the ticket shows. */
    fun viewTicket(g: PaymentGatewayActivity, pnr: String): List<Pair<String, String>> {
        BackendStub.markPaid(pnr)
        reload(g, pnr)
        assertTrue(ticketDialog())
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_okay).performClick()
        val ticket = Robolectric.buildActivity(BookingDetailsActivity::class.java, shadowOf(g).nextStartedActivity).setup().get()
        val rows = ticket.findViewById<RecyclerView>(R.id.rvPassengers)
        idleUntil { rows.childCount > 0 || ticket.findViewById<View>(R.id.layout_bookingDetailsError).visibility == View.VISIBLE }
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.tvPassengerName).text.trim().toString() to it.findViewById<TextView>(R.id.tvTicketNumber).text.toString() }
    }
}
