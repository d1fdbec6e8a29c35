/*
 * Three-button dialog callbacks; center and right pass name, email and phone, and right also
 * passes the OTP and the dialog.
 */
package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick(name: String, email: String, phone: String)
    fun onRightButtonClick(otp: String, builder: AlertDialog, name: String, email: String, phone: String)
}
