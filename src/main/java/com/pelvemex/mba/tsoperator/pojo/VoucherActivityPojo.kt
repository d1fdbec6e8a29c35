/*
 * Serializable holder for one trip's origin, destination, day, departure and arrival times, bus
 * type and name, phone number and image URL; every field starts null.
 */
package com.pelvemex.mba.tsoperator.pojo

import java.io.Serializable

class VoucherActivityPojo : Serializable {
    var origin: String? = null
    var destination: String? = null
    var dayOfJourney: String? = null
    var departureTime: String? = null
    var arrivalTime: String? = null
    var busType: String? = null
    var busName: String? = null
    var phoneNumber: String? = null
    var imgURL: String? = null
}
