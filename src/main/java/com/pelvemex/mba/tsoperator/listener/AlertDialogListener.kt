/*
 * Two callbacks an implementer receives, one for OK and one for cancel.
 */
package com.pelvemex.mba.tsoperator.listener

interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
