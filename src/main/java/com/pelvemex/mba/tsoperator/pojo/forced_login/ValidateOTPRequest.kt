/*
 * OTP check request: the OTP key and the entered OTP text.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidateOTPRequest {
    var key: String? = null
    var otp: String? = null
}
