/*
 * One points transaction: id, points, PNR, travel and expiry dates, message, status and a
 * transferable flag, each nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response

class CustomerSmartTransaction {
    var id: String? = null
    var points: String? = null
    var pnrNumber: String? = null
    var travelDate: String? = null
    var transactionMessage: String? = null
    var status: String? = null
    var transferable: Boolean? = null
    var expiryDate: String? = null
}
