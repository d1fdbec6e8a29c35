/*
 * An OTP check reply: an Int code and an untyped message.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp.Response

class VerifyOTPResponse {
    var code: Int? = null
    var message: Any? = null
}
