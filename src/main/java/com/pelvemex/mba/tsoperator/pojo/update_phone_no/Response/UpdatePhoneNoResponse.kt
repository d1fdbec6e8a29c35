/*
 * A phone change reply: code, OTP, key and an untyped message.
 */
package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response

class UpdatePhoneNoResponse {
    var code: Int? = null
    var otp: String? = null
    var key: String? = null
    var message: Any? = null
}
