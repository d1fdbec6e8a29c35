/*
 * Pin code reply: numeric code, untyped message and the lookup result.
 */
package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

class PinCodeResponse {
    var code: Int? = null
    var message: Any? = null
    var result: PinCodeDetailsResponse? = null
}
