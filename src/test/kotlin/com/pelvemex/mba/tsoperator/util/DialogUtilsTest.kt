/*
 * Shows a single-button dialog over an activity that Robolectric creates and starts. It then
 * checks that the content view holds the message, and that one click on the okay button calls the
 * listener once and leaves the dialog closed.
 */
package com.pelvemex.mba.tsoperator.util

import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {

    @Test
    fun singleButtonDialogReachesItsListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var clicks = 0
        DialogUtils.customSingleButtonDialog(
            activity, "Ticket booked", "VIEW TICKET", android.R.drawable.ic_dialog_info,
            object : DialogButtonListener {
                override fun onOkButtonClick() { clicks++ }
            })

        // ShadowAlertDialog returns the most recent AlertDialog shown, so this finds the dialog
        // only if customSingleButtonDialog shows an AlertDialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Ticket booked", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<Button>(R.id.btn_okay).performClick()

        assertEquals(1, clicks)
        assertFalse(dialog.isShowing)
    }
}
