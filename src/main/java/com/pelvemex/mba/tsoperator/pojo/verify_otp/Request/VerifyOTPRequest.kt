/*
 * An OTP check request: auth token, phone, OTP and key.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp.Request

class VerifyOTPRequest {
    var authToken: String? = null
    var phoneNo: String? = null
    var otp: String? = null
    var key: String? = null
}
