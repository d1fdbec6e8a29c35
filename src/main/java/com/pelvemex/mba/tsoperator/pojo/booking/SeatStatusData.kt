/*
 * A seat status as an integer, zero by default, plus value text.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

class SeatStatusData {
    var status: Int = 0
    var value: String? = null
}
