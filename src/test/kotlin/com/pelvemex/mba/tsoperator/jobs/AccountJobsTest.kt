/*
 * Runs the account flows end to end against the BackendStub server: push message on launch, email
 * login, OTP login, forced sign-up routing and sign-up. Each test drives the real activities
 * through the JobTest helpers, waiting with idleUntil for server answers. Toasts checked right
 * after a tap, with no wait, come from checks made before any server call. Seed changes made
 * through BackendStub.seed alter what later server answers contain.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import backend.BackendStub

import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.LoginWithOtpActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountJobsTest : JobTest() {
    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Uses nextStartedActivity, which removes the intent from the queue, unlike the peek calls in
     * the waits. A second call would therefore see the next intent, or null.
     */
    private fun Activity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun pushMessageShowsOnceOnHome() {
        // The notification's title and message reach the splash as launch extras.
        val launch = Intent().putExtra("noti_title", "Offer").putExtra("noti_message", "20% off today")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        // A second Home screen without those extras is opened, so a single popup in the result
        // shows the message is not repeated.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val popups = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(R.id.fcm_small_message) }
        assertEquals(listOf("20% off today"), popups.map { it.text.toString() })
    }

    @Test
    fun logInWithEmailAndPassword() {
        openApp()
        val login = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login.tap(R.id.btnLogin)
        assertEquals("Please enter a username", ShadowToast.getTextOfLatestToast())
        login.type(R.id.etUsername, "asha@example.com")
        login.type(R.id.etPassword, "wrong")
        login.tap(R.id.btnLogin)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        // A rejected login must leave no stored login response.
        assertNull(ModelPreferencesManager.getLoginResponse())
        login.type(R.id.etPassword, "secret123")
        login.tap(R.id.btnLogin)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, login.opened())
        // Metadata that lacks a field the login reads: the failure is told.
        BackendStub.seed["meta"].asJsonObject.remove("operatorEmail")
        login.tap(R.id.btnLogin)
        idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.something_went_wrong) }
    }

    @Test
    fun logInWithMobileNumberAndOtp() {
        openApp()
        val login = Robolectric.buildActivity(LoginWithOtpActivity::class.java).setup().get()
        login.type(R.id.etMobileNumber, "9876543210")
        login.tap(R.id.btnSendOtp)
        idleUntil { login.findViewById<View>(R.id.txtInputOtp).visibility == View.VISIBLE }
        login.type(R.id.etOtp, "x")
        login.tap(R.id.btnLogin)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        // Only the code the server last issued for this number is accepted; "x" was refused above.
        login.type(R.id.etOtp, BackendStub.lastOtp("9876543210")!!)
        login.tap(R.id.btnLogin)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, login.opened())
    }

    @Test
    fun forcedSignupSendsANewNumberToSignupAndLogsInAKnownOne() {
        // Set before openApp, so the splash reads this login type and opens ForcedLoginActivity.
        BackendStub.seed["meta"].asJsonObject.addProperty("loginType", "Forced Signup with OTP Login")
        val start = openApp()
        assertEquals(ForcedLoginActivity::class.java.name, start.component!!.className)
        val forced = Robolectric.buildActivity(ForcedLoginActivity::class.java, start).setup().get()
        forced.type(R.id.etMobileNumber, "9000000001")
        forced.tap(R.id.btnSendOtp)
        idleUntil { forced.findViewById<View>(R.id.etOtp).visibility == View.VISIBLE }
        forced.type(R.id.etOtp, BackendStub.lastOtp("9000000001")!!)
        forced.tap(R.id.submitOtp)
        idleUntil { shadowOf(forced).peekNextStartedActivity() != null }
        // A number with no account ends in sign-up, and the number is handed on as the
        // mobile_number extra.
        assertEquals("9000000001", shadowOf(forced).nextStartedActivity.getStringExtra("mobile_number"))
        forced.type(R.id.etMobileNumber, "9876543210")
        forced.tap(R.id.btnSendOtp)
        idleUntil { ShadowToast.getTextOfLatestToast() == forced.getString(R.string.otpSentSuccess) }
        forced.type(R.id.etOtp, BackendStub.lastOtp("9876543210")!!)
        forced.tap(R.id.submitOtp)
        idleUntil { shadowOf(forced).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, forced.opened())
        // AppData.loginType is shared static state set from the metadata, so it is put back to
        // keep the forced mode out of other tests.
        AppData.loginType = "Manual"
    }

    @Test
    fun signUpThenLogInAsTheNewCustomer() {
        openApp()
        val signup = Robolectric.buildActivity(SignupActivity::class.java).setup().get()
        signup.type(R.id.etFirstName, "Ravi")
        signup.type(R.id.etLastName, "Kumar")
        signup.type(R.id.etEmail, "ravi@example.com")
        signup.type(R.id.etMobileNumber, "9000000002")
        signup.type(R.id.etPassword, "newpass123")
        signup.type(R.id.etConfirmPassword, "newpass123")
        signup.tap(R.id.btnSignUp)
        // Every other field is filled, so the missing date of birth is the only reason for this
        // refusal.
        assertEquals(signup.getString(R.string.chooseDateOfBirth), ShadowToast.getTextOfLatestToast())
        signup.tap(R.id.tvDob)
        // done_button accepts whatever date the picker shows, which is enough to pass the check.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.done_button).performClick()
        signup.tap(R.id.btnSignUp)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.btn_okay) != null }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_okay).performClick()
        assertEquals(MainActivity::class.java.name, signup.opened())
        // The new credentials must work through the normal login screen, and the stored customer
        // must carry the entered first name.
        logIn("ravi@example.com", "newpass123")
        assertEquals("Ravi", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.firstName)
    }
}
