/*
 * OTP check reply; valid stays false until it is set.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidateOTPResponse {
    var valid: Boolean = false
}
