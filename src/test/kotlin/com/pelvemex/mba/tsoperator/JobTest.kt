package com.pelvemex.mba.tsoperator

import android.os.Looper

import backend.BackendStub

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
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
}
