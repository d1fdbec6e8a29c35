/*
 * A Serializable passenger: name, seat number, mobile and email, each nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class PassengerDetail : Serializable {
    var name: String? = null
    var seatNumber: String? = null
    var mobile: String? = null
    var email: String? = null
}
