/*
 * Runs the booking and payment flows end to end against the BackendStub server. chooseSeat writes
 * the state the search screens would leave, travellers fills in and submits one passenger, and
 * payment chains login, seat and travellers into a loaded payment screen. Offer, promotion and
 * cash coupons are checked by the fare total they produce. Online, virtual-account, Razorpay,
 * Worldline, wallet and phone bookings each end at a ticket, a voucher, a failure dialog or a
 * changed wallet balance. Server state is read back through ApiInterface calls run synchronously
 * with execute on the test thread.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import backend.BackendStub

import com.google.gson.JsonParser

import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.PhoneBookingActivity
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.activity.VoucherActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.weipl.checkout.WLCheckoutActivity

import kotlinx.android.synthetic.main.activity_payment_details.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.time.LocalDate

class BookingJobsTest : JobTest() {
    /** The state the search, coach and boarding/dropping screens leave for one seat on tomorrow's Bengaluru-Chennai DT-101. */
    private fun chooseSeat(seat: String = "L1") {
        // Tomorrow's date keeps the journey in the future whatever day the test runs.
        val day = LocalDate.now().plusDays(1).toString()
        // Fetches the real route list from source 1 to destination 2 and uses the first route, so
        // the reservation id comes from the server.
        val route = APIClient.getClient()!!.create(ApiInterface::class.java).availableRoutes("1", "2", day).execute().body()!!.result!![0]
        setSchedule(route)
        // One seat at fare 800.0; the payment screen's total of 880.0 is checked later.
        setSelectedSeats(arrayListOf(SeatDetail().apply { number = seat; fare = 800.0 }))
        setBoardingPoint(Stage().apply { id = "1"; name = "Majestic" })
        setDroppingPoint(Stage().apply { id = "3"; name = "Koyambedu" })
        // The preferences the later screens read. The empty return date and "false" return flag
        // make this a one-way trip.
        mapOf("pref reservation id" to route.reservationId.toString(), "pref source id" to "1", "pref dest id" to "2",
            "pref source id copy" to "1", "pref destination id copy" to "2", "pref boarding" to "1", "pref dropping" to "3",
            "pref journey date" to day, "pref journey date day" to day, "pref total fare" to "800.0", "pref seats with comma" to seat, "pref return date" to "",
            "pref is return type" to "false").forEach { (k, v) -> ModelPreferencesManager.putString(k, v) }
    }

    /** Fills the traveller screen and taps Proceed. */
    private fun travellers(phone: String = "9123456780"): TravellersActivity {
        // SOURCE and DESTINATION match the boarding and dropping names set in chooseSeat.
        val t = Robolectric.buildActivity(TravellersActivity::class.java, Intent()
            .putExtra("SOURCE", "Majestic").putExtra("DESTINATION", "Koyambedu")).setup().get()
        // Only the first traveller row is filled, matching the single selected seat.
        val row = t.findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(0)
        row.findViewById<TextView>(R.id.etFirstName).text = "Ravi"
        row.findViewById<TextView>(R.id.etAge).text = "30"
        row.findViewById<RadioButton>(R.id.rb_male).isChecked = true
        t.findViewById<TextView>(R.id.etEmail).text = "ravi@example.com"
        t.findViewById<TextView>(R.id.etMobileNumber).text = phone
        t.findViewById<View>(R.id.proceed).performClick()
        return t
    }

    /** Logs in, leaves the traveller screen and opens the payment screen it starts, its fare loaded. */
    private fun payment(): PaymentDetailsActivity {
        openApp()
        logIn()
        chooseSeat()
        // The payment screen is opened with exactly the intent the traveller screen started.
        val p = Robolectric.buildActivity(PaymentDetailsActivity::class.java, shadowOf(travellers()).nextStartedActivity).setup().get()
        // Waits until both the fare and the method list have loaded; book selects a method by its
        // row index.
        idleUntil { p.tvTotalFare.text.any(Char::isDigit) && p.findViewById<RecyclerView>(R.id.rvPaymentMethod).childCount > 0 }
        return p
    }

    private fun api() = APIClient.getClient()!!.create(ApiInterface::class.java)
    private fun token() = ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.authenticationToken!!

    @Test
    fun autoLoginDuringCheckoutLogsInByOtpAndGoesToPayment() {
        openApp()
        // Set after openApp, which can overwrite the login type from the metadata.
        AppData.loginType = "Auto"
        chooseSeat()
        val t = travellers("9876543210")
        // In this dialog btn_center starts OTP login for the entered number and btn_right starts
        // sign-up. 9876543210 already has an account, so login is used.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_center).performClick()
        // Waits for both the issued code and the dialog with the OTP field, since either could
        // come first.
        idleUntil { BackendStub.lastOtp("9876543210") != null && ShadowDialog.getLatestDialog().findViewById<View>(R.id.etOtp) != null }
        val otp = ShadowDialog.getLatestDialog()
        otp.findViewById<TextView>(R.id.etOtp).text = BackendStub.lastOtp("9876543210")
        otp.findViewById<View>(R.id.btn_right).performClick()
        idleUntil { shadowOf(t).peekNextStartedActivity()?.component?.className == PaymentDetailsActivity::class.java.name }
        assertTrue(ModelPreferencesManager.getLoginResponse() != null)
    }

    @Test
    fun autoSignupDuringCheckoutCreatesTheCustomerAndGoesToPayment() {
        openApp()
        AppData.loginType = "Auto"
        chooseSeat()
        val t = travellers("9876543210")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        // Signing up with an already registered number is refused, so a new number is entered and
        // Proceed is tapped again.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Mobile number is already registered" }
        t.findViewById<TextView>(R.id.etMobileNumber).text = "9000000001"
        t.findViewById<View>(R.id.proceed).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()
        idleUntil { BackendStub.lastOtp("9000000001") != null && ShadowDialog.getLatestDialog().findViewById<View>(R.id.etOtp) != null }
        // Resending asks for a new sign-up code, and that code signs up.
        val first = ShadowDialog.getLatestDialog()
        val firstOtp = BackendStub.lastOtp("9000000001")
        first.findViewById<View>(R.id.tvResendOtp).performClick()
        // The !== identity check makes sure a new dialog replaced the old one, not that the same
        // dialog is still showing.
        idleUntil { BackendStub.lastOtp("9000000001") != firstOtp && ShadowDialog.getLatestDialog() !== first }
        val otp = ShadowDialog.getLatestDialog()
        otp.findViewById<TextView>(R.id.etOtp).text = BackendStub.lastOtp("9000000001")
        otp.findViewById<View>(R.id.btn_right).performClick()
        idleUntil { shadowOf(t).peekNextStartedActivity()?.component?.className == PaymentDetailsActivity::class.java.name }
        assertEquals("9000000001", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.mobileNumber)
        // The new account's password is generated, not the mobile number.
        assertNotEquals("9000000001", BackendStub.customers.single { it["mobileNumber"].asString == "9000000001" }["password"].asString)
    }

    /** Picks offer type [type] and taps the first coupon of the list it shows in [panel]. */
    private fun applyOffer(p: PaymentDetailsActivity, type: String, panel: Int) {
        // Offer types load asynchronously, so the list must have rows before one is chosen by its
        // label.
        val types = p.findViewById<RecyclerView>(R.id.rvOffers)
        idleUntil { types.childCount > 0 }
        (0 until types.childCount).map { types.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvOfferType).text == type }.findViewById<View>(R.id.radioOffer).performClick()
        // Coupons load only after a type is chosen, so the test waits before tapping the first
        // one.
        idleUntil { p.findViewById<View>(panel).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).childCount > 0 }
        p.findViewById<View>(panel).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).getChildAt(0)
            .findViewById<View>(R.id.childLayoutPromotionType).performClick()
    }

    @Test
    fun offerAndPromotionCouponsLowerTheFare() {
        val p = payment()
        // Seat fare 800.0 shows as a total of 880.0 before any coupon.
        idleUntil { p.tvTotalFare.text.toString() == "INR 880.0" }
        p.layout_offers.performClick()
        applyOffer(p, "Offer Coupons", R.id.offerCouponsNew)
        idleUntil { p.tvTotalFare.text.toString() != "INR 880.0" }
        // The offer coupon brings the total from 880.0 to 800.0 without showing any toast.
        assertEquals("INR 800.0", p.tvTotalFare.text.toString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        applyOffer(p, "Promotion Coupons", R.id.promotionalCouponsNew)
        idleUntil { p.tvTotalFare.text.toString() != "INR 800.0" }
        // After the promotion coupon is picked the total is 830.0, checked against the 800.0 it
        // showed before.
        assertEquals("INR 830.0", p.tvTotalFare.text.toString())
    }

    @Test
    fun cashCouponLowersTheFareAndABadOneIsRefused() {
        val p = payment()
        val before = "INR 880.0"
        idleUntil { p.tvTotalFare.text.toString() == before }
        // Checking the box shows the coupon fields. The email is filled because validation sends
        // it with the code.
        p.chkCoupon.isChecked = true
        p.etCouponCode.setText("NOPE")
        p.etEmail.setText("ravi@example.com")
        p.btnValidateCoupon.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null }
        // The wait above stops at either a toast or a dialog; this assert then requires that it
        // was the invalid-code toast.
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast())
        p.etCouponCode.setText("CASH100")
        p.btnValidateCoupon.performClick()
        idleUntil { p.tvTotalFare.text.toString() != before }
        // CASH100 takes 100 off: 880.0 − 100 = 780.0.
        assertEquals("INR 780.0", p.tvTotalFare.text.toString())
        // Once removed, the same coupon may be applied again.
        p.layout_add_more_coupon.performClick()
        p.etCouponCode.setText("CASH100")
        p.btnValidateCoupon.performClick()
        // Checked without a wait, so the duplicate is refused before any server call.
        assertEquals("Coupon already applied", ShadowToast.getTextOfLatestToast())
        idleUntil { p.rvCashCoupon.findViewHolderForAdapterPosition(0) != null }
        p.rvCashCoupon.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnRemoveCoupon).performClick()
        // Removing the coupon row restores the total of 880.0; the same code then applies again
        // and gives 780.0.
        idleUntil { p.tvTotalFare.text.toString() == before }
        p.etCouponCode.setText("CASH100")
        p.btnValidateCoupon.performClick()
        idleUntil { p.tvTotalFare.text.toString() == "INR 780.0" }
    }

    @Test
    fun bookOnlineStaysUnpaidUntilPaidThenLeadsToTheTicket() {
        val (g, pnr) = gateway(payment())
        // Asks the server directly for the ticket status, independently of the screens.
        val status = { api().ticketDetails(pnr, "ravi@example.com", "").execute().body()!!.ticketStatus }
        reload(g, pnr)
        // Before payment the booking stays Pending, and reloading the gateway page shows no ticket
        // dialog.
        assertEquals("Pending", status())
        assertTrue(!ticketDialog())
        BackendStub.markPaid(pnr)
        assertEquals("Booked", status())
        reload(g, pnr)
        assertTrue(ticketDialog())
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_okay).performClick()
        // VIEW TICKET starts the next screen with the same PNR.
        assertEquals(pnr, shadowOf(g).nextStartedActivity.getStringExtra("PNR_NUMBER"))
    }

    @Test
    fun virtualAccountPaymentShowsTheVoucherOncePaid() {
        // These seed changes must happen before payment(), because the metadata is read when the
        // app opens.
        BackendStub.seed.getAsJsonObject("meta").apply {
            addProperty("paymentTypes", "1:PayPelvemex,2:Rb Pass")
            add("rbVirtualBanks", JsonParser.parseString("""[{"id": 7, "s_Id": 3, "name": "Demo Bank", "imageUrl": ""}]"""))
        }
        val (g, pnr) = gateway(payment())
        BackendStub.markPaid(pnr)
        reload(g, pnr)
        // With the virtual-account setup, the gateway opens VoucherActivity after payment instead
        // of the ticket dialog.
        val v = Robolectric.buildActivity(VoucherActivity::class.java, shadowOf(g).nextStartedActivity).setup().get()
        assertEquals("PNR: $pnr", v.findViewById<TextView>(R.id.tvPnr).text.toString())
    }

    @Test
    fun razorpayOpensCheckoutWithTheMerchantKeyAndAFailureIsTold() {
        BackendStub.seed.getAsJsonObject("meta").addProperty("paymentTypes", "4:Razorpay")
        val p = payment()
        book(p, 0)
        idleUntil { shadowOf(p).peekNextStartedActivity() != null }
        val checkout = shadowOf(p).nextStartedActivity
        assertEquals("com.razorpay.CheckoutActivity", checkout.component!!.className)
        // The extras' text must contain the merchant key string from the server's metadata.
        assertTrue(checkout.extras.toString(), checkout.extras.toString().contains("rzp_test_standin"))
        // Calls the activity's failure callback directly, as the checkout would report a
        // cancellation; code 0 and a null payment data are passed.
        p.onPaymentError(0, "cancelled", null)
        assertEquals(p.getString(R.string.paymentFailed), ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(R.id.tvContent).text)
    }

    @Test
    fun worldlineAnswersUnpaidAndOnlyAReportedPaymentLeadsToTheTicket() {
        BackendStub.seed.getAsJsonObject("meta").addProperty("paymentTypes", "5:Worldline")
        val p = payment()
        book(p, 0)
        // The first answer is unpaid, so the failure dialog comes before anything is paid.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(R.id.tvContent)?.text == p.getString(R.string.paymentFailed) }
        WLCheckoutActivity.reportPaid()
        // Only after WLCheckoutActivity.reportPaid does the ticket dialog appear.
        idleUntil { ticketDialog() }
    }

    @Test
    fun walletPaysTheFareAndConfirmsTheTicket() {
        val p = payment()
        // Index 2 is Pay From Wallet in the method list built by the default payment types.
        book(p, 2)
        idleUntil { ticketDialog() }
        // The seeded balances sum to 1500.0 + 100.0 = 1600.0; paying the 880.0 fare leaves 720.0,
        // with a tolerance of 0.01.
        assertEquals(1500.0 + 100.0 - 880.0, api().getCustomerBalance(token()).execute().body()!!.body!!.let { it.balance!! + it.promotonalBalance!! }, 0.01)
    }

    /** Books by phone, opens the ticket from VIEW TICKET and confirms it with payment method [method] (0 Book Online, 1 Pay From Wallet); returns the confirmation screen and the PNR. */
    private fun confirmPhoneBooking(method: Int): Pair<PhoneBookingActivity, String> {
        val p = payment()
        // Index 1 is Phone Booking, which reserves the seat without payment but still reaches VIEW
        // TICKET.
        book(p, 1)
        idleUntil { ticketDialog() }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_okay).performClick()
        val view = shadowOf(p).nextStartedActivity
        val ticket = view.getSerializableExtra("TICKET_DETAILS") as TicketDetailsModel
        // The ticket handed on must be marked as a phone booking, since that is what makes the
        // details screen offer confirmation.
        assertTrue(ticket.isEPhoneBooking == true)
        val d = Robolectric.buildActivity(BookingDetailsActivity::class.java, view).setup().get()
        // Waits for the details to load and for the confirm button to show; before that the click
        // would do nothing visible.
        idleUntil { d.findViewById<TextView>(R.id.tvMobile).text.isNotEmpty() && d.findViewById<View>(R.id.btnGoBack2).isShown }
        d.findViewById<View>(R.id.btnGoBack2).performClick()
        val pb = Robolectric.buildActivity(PhoneBookingActivity::class.java, shadowOf(d).nextStartedActivity).setup().get()
        // The confirmation screen has its own method list, in which index 0 is Book Online and
        // index 1 is Pay From Wallet.
        idleUntil { pb.findViewById<RecyclerView>(R.id.confirm_payment_method).childCount > 1 }
        pb.findViewById<RecyclerView>(R.id.confirm_payment_method).getChildAt(method).findViewById<View>(R.id.layout_payment).performClick()
        pb.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
        // Returns the confirmation screen together with the ticket number, which viewTicket then
        // uses as the PNR.
        return pb to ticket.ticketNumber!!
    }

    @Test
    fun phoneBookingPaidOnlineLeadsToTheTicket() {
        val (pb, pnr) = confirmPhoneBooking(0)
        idleUntil { shadowOf(pb).peekNextStartedActivity() != null }
        val g = Robolectric.buildActivity(PaymentGatewayActivity::class.java, shadowOf(pb).nextStartedActivity).setup().get()
        // The paid phone booking's ticket lists the single traveller Ravi under the same PNR.
        assertEquals(listOf("Ravi" to pnr), viewTicket(g, pnr))
    }

    @Test
    fun phoneBookingReservesUnpaidThenIsConfirmedFromTheWallet() {
        confirmPhoneBooking(1)
        idleUntil { ShadowToast.getTextOfLatestToast() == "success" }
        // Confirming from the wallet takes 840.0 off the seeded total of 1600.0, leaving 760.0.
        assertEquals(1600.0 - 840.0, api().getCustomerBalance(token()).execute().body()!!.body!!.let { it.balance!! + it.promotonalBalance!! }, 0.01)
    }
}
