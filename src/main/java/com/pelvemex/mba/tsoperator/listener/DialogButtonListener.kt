/*
 * One callback an implementer receives when a dialog's OK button is pressed.
 */
package com.pelvemex.mba.tsoperator.listener

interface DialogButtonListener {
    fun onOkButtonClick()
}
