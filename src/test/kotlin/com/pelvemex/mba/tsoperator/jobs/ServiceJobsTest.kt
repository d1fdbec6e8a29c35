/*
 * Tests the wallet, top-up, miles-transfer, referral, home-offer, chat, bus-hire, contact and
 * More-menu screens under Robolectric, using BackendStub data, and checks what each screen shows
 * and which intent it starts. Most tests begin with home() or more(). These call openApp, then
 * logIn if asked, and then build HomeActivity from the intent openApp returned, so that order must
 * hold. tap clears the activity's queue of started intents, clicks a view and returns the intent
 * the click started. open then builds that intent into the next screen after checking its class.
 * The list helpers assume rows are laid out and throw on missing ones, so tests wait for row
 * counts first.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import backend.BackendStub

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.AddMoneyActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.ReadTermsActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesOtpActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.fragments.WalletCaskBack
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.synnapps.carouselview.CarouselView

import kotlinx.android.synthetic.main.activity_package_booking.*
import kotlinx.android.synthetic.main.activity_refer_and_earn.*
import kotlinx.android.synthetic.main.activity_smart_miles_otp.*
import kotlinx.android.synthetic.main.layout_add_money.*

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import java.net.URL

class ServiceJobsTest : JobTest() {
    // Starts screen c from the intent its caller started (checked to be for c).
    private fun <T : Activity> open(c: Class<T>, i: Intent = Intent()): T {
        // An intent with no component, such as the default Intent(), skips the class check, so
        // open(X::class.java) builds X straight away.
        i.component?.let { assertEquals(c.name, it.className) }
        return Robolectric.buildActivity(c, i).setup().get()
    }

    /**
     * openApp runs first and its intent starts HomeActivity. When loggedIn is true, logIn runs
     * between the two, so HomeActivity is built only after login. With loggedIn = false, the
     * screen is built without logging in.
     */
    private fun home(loggedIn: Boolean = true): HomeActivity {
        val intent = openApp()
        if (loggedIn) logIn()
        return open(HomeActivity::class.java, intent)
    }

    /**
     * Switches the bottom navigation to the More page and waits until its tvRating view exists, so
     * callers can tap More-page views at once.
     */
    private fun more(loggedIn: Boolean = true): HomeActivity = home(loggedIn).also {
        it.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        idleUntil { it.findViewById<View>(R.id.tvRating) != null }
    }

    // Taps a view and returns the screen it starts.
    private fun tap(a: Activity, id: Int, v: View = a.findViewById(id)): Intent {
        // Clearing first makes nextStartedActivity return the intent from this click, not one left
        // over from earlier screens. When a caller passes v, the default findViewById(id) is never
        // evaluated, which is why callers pass 0 as the id.
        shadowOf(a).clearNextStartedActivities()
        v.performClick()
        return shadowOf(a).nextStartedActivity
    }

    /**
     * The chooser carries the real share intent under EXTRA_INTENT. Either !! fails the test if
     * the chooser or its text is missing.
     */
    private fun sharedText(chooser: Intent) = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    /**
     * findViewHolderForAdapterPosition only finds rows that are laid out, so the position must be
     * on screen or the !! throws.
     */
    private fun row(a: Activity, list: Int, position: Int) =
        a.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Gives 0 while the list has no adapter, so idleUntil conditions can compare counts before the
     * data arrives.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    // Opens the CASHBACK tab once the transactions are in and counts its rows.
    private fun cashbackRows(wallet: WalletInfoActivity): Int {
        // The CASHBACK fragment is only looked for once the transactions pager has an adapter.
        // Index 3 is the fourth tab.
        idleUntil { wallet.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager_transactions).adapter != null }
        wallet.findViewById<TabLayout>(R.id.tabs_transaction_type).getTabAt(3)!!.select()
        // Also waits for the fragment's view, because requireView below throws while that view is
        // not yet created.
        idleUntil { wallet.supportFragmentManager.fragments.any { it is WalletCaskBack && it.view != null } }
        val cashback = wallet.supportFragmentManager.fragments.first { it is WalletCaskBack }.requireView()
        return cashback.findViewById<RecyclerView>(R.id.transaction_list).adapter!!.itemCount
    }

    @Test
    fun walletShowsBalanceAndTransactions() {
        // Kept as a controller rather than built through open, so the same screen can be recreated
        // at the end.
        val screen = Robolectric.buildActivity(WalletInfoActivity::class.java, tap(more(), R.id.tvWalletPayment)).setup()
        val wallet = screen.get()
        // Waits for the pager adapter before the balance is read, so the assertion does not run
        // before the wallet screen has filled in.
        idleUntil { wallet.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager_transactions).adapter != null }
        assertEquals("INR 1600.00", text(wallet, R.id.text_wallet_balance))
        idleUntil { rows(wallet, R.id.transaction_list) == 2 }
        // The list starts with two transactions, and typing ts9003 in the search field narrows it
        // to one. The search is emptied again before the tab check.
        wallet.findViewById<TextView>(R.id.et_search).text = "ts9003"
        idleUntil { rows(wallet, R.id.transaction_list) == 1 }
        wallet.findViewById<TextView>(R.id.et_search).text = ""
        assertEquals(1, cashbackRows(wallet))
        // Re-created, as on rotation, the restored CASHBACK tab keeps its row.
        val again = screen.recreate().get()
        // The restored WalletCaskBack is found among the new activity's fragments by its one-row
        // list. Its view can still be null, hence the safe calls.
        idleUntil { again.supportFragmentManager.fragments.any { it is WalletCaskBack && it.view?.findViewById<RecyclerView>(R.id.transaction_list)?.adapter?.itemCount == 1 } }
    }

    @Test
    fun addMoneyStaysUnpaidUntilThePaymentIsMade() {
        home()
        // home() only sets up the app and login. The wallet is then opened directly, and its
        // add-money button must start AddMoneyActivity.
        val add = open(AddMoneyActivity::class.java, tap(open(WalletInfoActivity::class.java), R.id.button_add_money))
        // With the amount field empty, the add button shows an "Enter amount" toast.
        add.button_add.performClick()
        assertEquals("Enter amount", ShadowToast.getTextOfLatestToast())
        // Cleared before the valid submission so the intent waited for comes from this click.
        // peekNextStartedActivity waits without consuming the intent, and nextStartedActivity then
        // takes it.
        shadowOf(add).clearNextStartedActivities()
        add.edit_amount.setText("250")
        add.button_add.performClick()
        idleUntil { shadowOf(add).peekNextStartedActivity() != null }
        val gateway = open(PaymentGatewayActivity::class.java, shadowOf(add).nextStartedActivity)
        // The gateway intent carries an HtmlResponse under the key held in the HTML_BODY string
        // resource. Its page is the payment form.
        val page = (gateway.intent.getSerializableExtra(add.getString(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        // The form's hidden customer_transaction_id field names the pending payment that
        // BackendStub.markPaid settles below.
        val transaction = Regex("name=\"customer_transaction_id\" value=\"(\\w+)\"").find(page)!!.groupValues[1]
        val wallet = open(WalletInfoActivity::class.java)
        // Before markPaid the balance is still 1600, so starting a top-up alone does not credit
        // the wallet.
        idleUntil { text(wallet, R.id.text_wallet_balance) == "INR 1600.00" }
        assertTrue(BackendStub.markPaid(transaction))
        val again = open(WalletInfoActivity::class.java)
        // After payment the balance is 1600 + 250 = 1850, and the cashback list grows from one row
        // to two.
        idleUntil { text(again, R.id.text_wallet_balance) == "INR 1850.00" }
        assertEquals(2, cashbackRows(again))
    }

    @Test
    fun aSecondTopUpPostsOnlyItsOwnPaymentFields() {
        // Changes the first pgCharges entry in the seed before home() starts the app, so both
        // top-ups use that gateway's form.
        BackendStub.seed["meta"].asJsonObject["pgCharges"].asJsonArray[0].asJsonObject.addProperty("payGayTypeName", "CCAvenue")
        home()
        val add = open(AddMoneyActivity::class.java, tap(open(WalletInfoActivity::class.java), R.id.button_add_money))
        // Each amount is submitted in turn on the same AddMoneyActivity. Started intents are
        // cleared first, so each page belongs to its own click.
        val pages = listOf("250", "300").map { amount ->
            shadowOf(add).clearNextStartedActivities()
            add.edit_amount.setText(amount)
            add.button_add.performClick()
            idleUntil { shadowOf(add).peekNextStartedActivity() != null }
            (shadowOf(add).nextStartedActivity.getSerializableExtra(add.getString(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        }
        // The second page must hold exactly one amount field, 300.0. A 250.0 left over from the
        // first top-up would make the list longer.
        assertEquals(listOf("300.0"), Regex("name='amount' value='([\\d.]+)'").findAll(pages[1]).map { it.groupValues[1] }.toList())
    }

    @Test
    fun smartMilesPointsAreTransferredWithAnOtp() {
        val miles = open(SmartMilesPointActivity::class.java, tap(more(), R.id.tvViewSmartMilesPoint))
        // Before the transfer, the miles screen lists two records with a balance of 141.
        idleUntil { rows(miles, R.id.rvSmartMilesPointRecord) == 2 }
        assertEquals("141", text(miles, R.id.tvSmartMilesPointBalance))
        // Passing the first row's transfer icon as v means the 0 id is never looked up.
        val otpScreen = tap(miles, 0, row(miles, R.id.rvSmartMilesPointRecord, 0).findViewById(R.id.ivTransferPoints))
        val transfer = open(SmartMilesOtpActivity::class.java, otpScreen)
        // The OTP is read from BackendStub once it has one for this number, then typed into the
        // field as a user would.
        idleUntil { BackendStub.lastOtp("9876543210") != null }
        transfer.etOtp.setText(BackendStub.lastOtp("9876543210"))
        transfer.btnSubmit.performClick()
        // The expected message is built from the points extra of the transfer intent, so the
        // dialog must echo that count.
        val done = otpScreen.getStringExtra("points") + " points transferred"
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == done }
        val after = open(SmartMilesPointActivity::class.java)
        // A fresh miles screen shows the lower balance of 125, still lists two records, and its
        // first card stays visible.
        idleUntil { rows(after, R.id.rvSmartMilesPointRecord) == 2 && text(after, R.id.tvSmartMilesPointBalance) == "125" }
        assertTrue(row(after, R.id.rvSmartMilesPointRecord, 0).findViewById<View>(R.id.cardView).isShown)
    }

    @Test
    fun referralCodeIsSharedAndTermsRead() {
        val refer = open(ReferAndEarnActivity::class.java, tap(more(), R.id.tvReferEarn))
        idleUntil { refer.tvReferralCode.text.toString() == "ASHA100" }
        // The text inside the share chooser must include the referral code shown on screen.
        assertTrue(sharedText(tap(refer, R.id.btn_share)).contains("ASHA100"))
        val terms = open(ReadTermsActivity::class.java, tap(refer, R.id.tvReadTerms))
        assertEquals("Your friend must complete one trip.", text(terms, R.id.tvTerms))
    }

    @Test
    fun homeShowsOffersAndDeals() {
        val home = home(loggedIn = false)
        // Without login, the home screen shows a dialog whose rvDescription list holds one entry.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.rvDescription).adapter!!.itemCount)
        // The carousel's first child is its pager, and the pager's first child is the first slide.
        // Tapping that slide starts an intent whose data is the offer link.
        val pager = home.findViewById<CarouselView>(R.id.carouselView).getChildAt(0) as android.view.ViewGroup
        assertEquals("http://www.demotravels.example/offers", tap(home, 0, pager.getChildAt(0)).dataString)
    }

    @Test
    fun whatsappChatOpensTheConfiguredNumber() {
        val home = home(loggedIn = false)
        home.findViewById<View>(R.id.img_whatsup_chat).performClick()
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        (popup.findViewById<RadioGroup>(R.id.rg_chat_option).getChildAt(0) as RadioButton).isChecked = true
        val chat = tap(home, 0, popup.findViewById<Button>(R.id.btnChat))
        assertEquals("https://api.whatsapp.com/send?phone=+918012345678", chat.dataString)
    }

    @Test
    fun busHireRequestNeedsTheRightCaptcha() {
        val home = home(loggedIn = false)
        val form = open(PackageBooking::class.java, tap(home, R.id.bus_hire_btn))
        form.etPackName.setText("Asha"); form.etPackPhone.setText("9876543210")
        // -1 is not the answer, so submitting sets an error on the answer field.
        form.verificationAnsw.setText("-1")
        form.packaeSubmit.performClick()
        assertTrue(form.verificationAnsw.error != null)
        // The correct answer is read by reflection from the private mathCaptcha field and then its
        // answer field, so the test never has to solve the shown question.
        val captcha = PackageBooking::class.java.getDeclaredField("mathCaptcha").apply { isAccessible = true }.get(form)
        form.verificationAnsw.setText(captcha.javaClass.getDeclaredField("answer").apply { isAccessible = true }.get(captcha).toString())
        form.packaeSubmit.performClick()
        // With a correct answer the form finishes, and a thank-you toast follows.
        idleUntil { form.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for posting"))
    }

    @Test
    fun contactUsListsOfficesAndDials() {
        // Contact Us is reached from the More page without login, and its list must hold three
        // entries.
        val contact = open(ContactUsActivity::class.java, tap(more(false), R.id.tvContactUs))
        idleUntil { rows(contact, R.id.rvContactUs) == 3 }
        val helpline = row(contact, R.id.rvContactUs, 0)
        assertTrue(helpline.isShown)
        // Tapping the phone number must start ACTION_DIAL with the tel: number rather than placing
        // a call.
        val dial = tap(contact, 0, helpline.findViewById(R.id.tvPhoneNo))
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:08012345679", dial.dataString)
        val office = row(contact, R.id.rvContactUs, 1)
        // performClick returns false because the office row has no click listener of its own. Only
        // its layout_location part opens the map.
        assertFalse(office.performClick())
        val map = tap(contact, 0, office.findViewById(R.id.layout_location))
        // The maps query carries the coordinates with six decimals.
        assertEquals("http://maps.google.com/maps?q=loc:12.977000,77.571000", map.dataString)
    }

    @Test
    fun moreOpensTermsCancellationPoliciesAndAboutUs() {
        val more = more(false)
        val terms = open(TermsAndConditionActivity::class.java, tap(more, R.id.tvTermsAndCondition))
        // The WebView's last loaded address is fetched directly, so the check reads the served
        // terms page rather than the rendered view.
        val page = URL(shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl).readText()
        assertTrue(page.contains("Date change up to 12 hours before departure."))
        val policies = open(CancellationPoliciesActivity::class.java, tap(more, R.id.tvCancellationPolicies))
        // Five policy rows are expected before the description text is checked.
        idleUntil { rows(policies, R.id.rvCancellationPolicies) == 5 }
        assertTrue(text(policies, R.id.tvPolicyDescription).contains("cancellation charge"))
        val about = open(AboutUsActivity::class.java, tap(more, R.id.tvAboutUs))
        assertEquals("Demo Travels", text(about, R.id.tvOperatorName))
        assertTrue(text(about, R.id.tvAboutContent).contains("care@demotravels.example"))
    }

    @Test
    fun moreRatesAndSharesTheApp() {
        val more = more(false)
        // The store link is built from the app's package name. The shared text must name the
        // operator and end with this link.
        val store = "https://play.google.com/store/apps/details?id=com.pelvemex.mba.tsoperator"
        assertEquals(store, tap(more, R.id.tvRating).dataString)
        assertTrue(sharedText(tap(more, R.id.tvShare)).let { it.contains("Demo Travels") && it.endsWith(store) })
    }
}
