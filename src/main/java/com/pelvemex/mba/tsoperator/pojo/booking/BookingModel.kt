/*
 * Booking reply: numeric code and a BookingBody, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

class BookingModel {
    var code: Int? = null
    var body: BookingBody? = null
}
