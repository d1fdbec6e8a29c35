/*
 * Item click callback that gives the clicked View and the item's position.
 */
package com.pelvemex.mba.tsoperator.listener

import android.view.View

interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
