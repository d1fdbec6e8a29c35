/*
 * Runs the app once under Robolectric with native graphics and reports where the launch ends up.
 * The intent the splash starts is turned into a real activity of the named class, its visible
 * texts are printed by a recursive walk of the window, and the drawn window is saved as a PNG. The
 * main looper's clock is moved forward by hand in both waits, so posted and delayed work runs.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import backend.BackendStub

import com.pelvemex.mba.tsoperator.activity.SplashActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn test -Dtest=StartApp`): starts the backend stand-in, launches
 * SplashActivity as Android would, follows it to the next screen and prints that screen's texts;
 * a picture of it goes to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        println("backend stand-in at ${BackendStub.start()}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        // Waits up to 20 s of wall time, idling the looper 100 ms at a time, because the splash
        // opens its next screen only after its work completes.
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(100))
        }
        // Reading nextStartedActivity also removes the intent from the shadow's queue. If nothing
        // was started by the deadline, the test fails here.
        val next = shadowOf(splash).nextStartedActivity ?: error("Splash opened no screen")
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<out Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        // Thirty steps of 100 ms give the new screen 3 s of looper time to load before its texts
        // are read.
        repeat(30) { looper.idleFor(Duration.ofMillis(100)) }
        println("reached ${screen.javaClass.simpleName}")
        val root = screen.window.decorView
        texts(root).forEach { println("  $it") }
        // Width and height are raised to at least 1 because createBitmap rejects a zero size,
        // which a window that has not been laid out would have.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/start-screen.png")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view drops its whole subtree. Blank texts are skipped, and views that
        // are neither a TextView nor a ViewGroup contribute nothing.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
