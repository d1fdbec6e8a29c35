/*
 * Tests input validation and the math captcha under Robolectric, which supplies the application
 * context the phone check takes and records the toasts it shows.
 */
package com.pelvemex.mba.tsoperator.util

import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.isValidPhoneNumber

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ValidationCaptchaTest {

    @Test
    fun email() {
        assertTrue(isEmailValid("rider@example.com"))
        assertFalse(isEmailValid("rider@example"))
    }

    @Test
    fun phoneNumberNeedsTheOperatorsDigitCount() {
        val context = RuntimeEnvironment.getApplication()
        // AppData.phoneNumCount is shared state. With 10 required digits, the ten-digit number
        // passes and the five-digit one fails, and the latest toast is expected to name the count.
        AppData.phoneNumCount = 10
        assertTrue(isValidPhoneNumber("9876543210", context))
        assertFalse(isValidPhoneNumber("98765", context))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("10"))
    }

    @Test
    fun captchaAcceptsOnlyItsResult() {
        val captcha = MathCaptcha(600, 150, MathCaptcha.MathOptions.PLUS_MINUS)
        assertEquals(600, captcha.image.width)
        // The expected result is read by reflection from the private field answer. checkAnswer is
        // expected to ignore surrounding spaces and to reject both a wrong number and non-numeric
        // text.
        val answer = MathCaptcha::class.java.getDeclaredField("answer").apply { isAccessible = true }.getInt(captcha)
        assertTrue(captcha.checkAnswer(" $answer "))
        assertFalse(captcha.checkAnswer("${answer + 1}"))
        assertFalse(captcha.checkAnswer("abc"))
    }
}
