/*
 * Package booking reply: numeric code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

class PackageBookingSuccess {
    var code: Int? = null
    var message: String? = null
}
