/*
 * Reset password request: key, new password and confirmation, new OTP, mobile number, and action,
 * controller and format strings.
 */
package com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request

class ResetPasswordRequest {
    var key: String? = null
    var newPassword: String? = null
    var confirmPassword: String? = null
    var newOtp: String? = null
    var mobileNumber: String? = null
    var action: String? = null
    var controller: String? = null
    var format: String? = null
}
