/*
 * Tests app start: the splash screen opening HomeActivity, a critical update holding the splash on
 * a dialog, an error dialog while BackendStub is stopped, and page switching in HomeActivity's
 * bottom navigation.
 */
package com.pelvemex.mba.tsoperator.jobs

import android.os.Looper
import android.view.View

import androidx.navigation.fragment.NavHostFragment

import backend.BackendStub

import com.pelvemex.mba.tsoperator.JobTest
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.activity.ui.booking.MyBookingFragment
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.activity.ui.more_option.MoreFragment
import com.pelvemex.mba.tsoperator.app_data.AppData

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import java.time.Duration

class StartJobTest : JobTest() {
    @Test
    fun splashLoadsTheOperatorConfigurationAndOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The splash run leaves AppData.currencyType set to INR.
        assertEquals("INR", AppData.currencyType)
    }

    @Test
    fun criticalUpdateShowsTheUpdateDialogAndStaysOnSplash() {
        // Marking version 2.0 as critical in the seed before the splash starts makes the splash
        // show the update dialog.
        BackendStub.seed["meta"].asJsonObject["isCheckForUpdate"].asJsonObject.apply { addProperty("version", "2.0"); addProperty("isCritical", true) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Advancing the main looper four more seconds lets any delayed step run, so the null check
        // below shows the splash never moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.startsWith("This app will not work"))
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }

    @Test
    fun splashShowsTheErrorDialogWhenTheServerIsDown() {
        // With BackendStub stopped the splash gets no answer. The finally block restarts it, even
        // if an assertion fails, so later tests still have a backend.
        BackendStub.stop()
        try {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
            assertEquals("Something went wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        } finally {
            BackendStub.start()
        }
    }

    @Test
    fun bottomNavigationOpensHomeMyBookingAndMore() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, openApp()).setup().get()
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Each bottom-navigation item is clicked in turn. Afterwards, the NavHost's primary
        // navigation fragment must be that item's fragment type.
        listOf(R.id.navigation_my_booking to MyBookingFragment::class, R.id.navigation_more to MoreFragment::class,
            R.id.navigation_home to HomeFragment::class).forEach { (item, page) ->
            home.findViewById<View>(item).performClick()
            // Idling runs the pending navigation before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(page.isInstance(host.childFragmentManager.primaryNavigationFragment))
        }
    }
}
