/*
 * Booking list reply body: a transactions list and an optional message.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

class BookingBody {
    var transactions: List<Transaction>? = null
    var message: String? = null
}
