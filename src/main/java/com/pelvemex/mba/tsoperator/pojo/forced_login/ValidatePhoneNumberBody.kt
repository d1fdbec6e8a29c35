/*
 * Phone validation reply body: an OTP key, empty by default, and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidatePhoneNumberBody {
    var otpKey: String = ""
    var message: String? = null
}
