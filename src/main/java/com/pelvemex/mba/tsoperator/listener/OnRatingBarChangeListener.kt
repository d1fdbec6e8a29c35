/*
 * Reports a new rating value together with the position of the row it belongs to.
 */
package com.pelvemex.mba.tsoperator.listener

interface OnRatingBarChangeListener {
    fun onRatingBarChange(position: Int, rating: Float)
}
