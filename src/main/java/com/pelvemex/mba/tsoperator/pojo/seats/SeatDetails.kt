/*
 * Serializable outbound seats, return seats and contact details for one booking.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

class SeatDetails : Serializable {
    var seats: List<Seats>? = null
    var seatsReturn: List<Seats>? = null
    var contacts: Contacts? = null
}
