/*
 * A previous PNR number paired with a phone number.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class PreviousPnrDetails {
    var phoneNumber: String? = null
    var previousPnr: String? = null
}
