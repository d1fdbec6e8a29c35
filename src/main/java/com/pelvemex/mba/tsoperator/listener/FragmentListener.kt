/*
 * One callback that passes a chosen point's name and a tag string.
 */
package com.pelvemex.mba.tsoperator.listener

interface FragmentListener {
    fun selectedPoint(name: String, tag: String)
}
