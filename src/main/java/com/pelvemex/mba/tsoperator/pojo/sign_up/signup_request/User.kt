/*
 * Sign-up fields: names, contact details, the password twice, birth date, gender, and the OTP with
 * its key. Each is null until set.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

class User {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var password: String? = null
    var passwordConfirmation: String? = null
    var dob: String? = null
    var gender: String? = null
    var otp: String? = null
    var otpKey: String? = null
}
