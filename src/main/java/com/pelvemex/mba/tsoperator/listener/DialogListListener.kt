/*
 * Three dialog button callbacks, okay, cancel and sign-up, each taking no arguments.
 */
package com.pelvemex.mba.tsoperator.listener

interface DialogListListener {
    fun onOkayButtonClick()
    fun onCancelButtonClick()
    fun onSignupButtonClick()
}
