/*
 * A booked ticket: identifiers, status, route and timing, seat and fare amounts, refund and tax
 * values, booking flags, passengers, and boarding and drop-off details. It also carries optional
 * onward and return legs. It is Serializable, and so is each nested type declared here. Many
 * identifiers and amounts are typed Any, so their runtime type is known only once they are
 * assigned.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class TicketDetailsModel : Serializable {
    var ticketNumber: String? = null
    var pnrNumber: Any? = null
    var ticketStatus: String? = null
    var message: String? = null
    var travelDate: String? = null
    var origin: String? = null
    var destination: String? = null
    var originId: Any? = null
    var reservationId: Any? = null
    var arrTime: String? = null
    var busType: String? = null
    var serviceNumber: String? = null
    /**
     * Both an untyped single seat value and a String of seats exist, and either may be null.
     */
    var seatNumber: Any? = null
    var seatNumbers: String? = null
    var totalFare: Any? = null
    var ticketFare: Any? = null
    var netAmount: Any? = null
    var refundAmount: Any? = null
    var cancelledFare: Any? = null
    var serviceTaxAmount: String? = null
    var isEPhoneBooking: Boolean? = null
    var walletBooking: Boolean? = null
    var passengerDetails: List<PassengerDetail>? = null
    var boardingDetails: BoardingDetails? = null
    var dropOffDetails: DropOffDetails? = null
    var onwardJourney: Onward? = null
    var returnJourney: Return? = null
}
