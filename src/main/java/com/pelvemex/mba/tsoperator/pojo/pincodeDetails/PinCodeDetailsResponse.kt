/*
 * Pin code lookup result: the pin code, state and city.
 */
package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

class PinCodeDetailsResponse {
    var pinCode: String? = null
    var state: String? = null
    var city: String? = null
}
