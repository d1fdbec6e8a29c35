/*
 * GST registration name and GST id given for a booking.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class PassengerGstDetails {
    var registrationName: String? = null
    var gstId: String? = null
}
