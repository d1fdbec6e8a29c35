/*
 * One onward leg of a ticket: route, date, bus, fare, passengers, and boarding and drop-off
 * details. Its nested detail types are Serializable as well, while code and totalFare are typed
 * Any.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class Onward : Serializable {
    var code: Any? = null
    var message: String? = null
    var ticketNumber: String? = null
    var origin: String? = null
    var destination: String? = null
    var travelDate: String? = null
    var arrTime: String? = null
    var busType: String? = null
    var serviceNumber: String? = null
    var totalFare: Any? = null
    var passengerDetails: List<PassengerDetail>? = null
    var boardingDetails: BoardingDetails? = null
    var dropOffDetails: DropOffDetails? = null
}
