/*
 * Serializable booked trip: PNR, route names, date, status, feedback flag, time, boarding point
 * with landmark and coordinates, and a phone-booking flag.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import java.io.Serializable

class Transaction : Serializable {
    var pnrNumber: String? = null
    var originName: String? = null
    var destinationName: String? = null
    var travelDate: String? = null
    var transactionStatus: String? = null
    var isFeedbackSubmitted: Boolean? = null
    var time: String? = null
    var landmark: String? = null
    var boardingPoint: String? = null
    /**
     * Coordinates are held as strings, not numbers.
     */
    var latitude: String? = null
    var longitude: String? = null
    var ePhoneBooking: Boolean = false
}
