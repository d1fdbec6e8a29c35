/*
 * OTP dialog callbacks; the login and close calls also pass the AlertDialog instance.
 */
package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

interface AlertOTPDialogListener {
    fun onLoginClick(otp: String, builder: AlertDialog)
    fun onResendClick()
    fun onCloseClick(builder: AlertDialog)
}
