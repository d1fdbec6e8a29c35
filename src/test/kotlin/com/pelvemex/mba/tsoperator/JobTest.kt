package com.pelvemex.mba.tsoperator

import android.content.Intent
import android.os.Looper
import android.widget.EditText

import backend.BackendStub

import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import okhttp3.OkHttpClient

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
}
