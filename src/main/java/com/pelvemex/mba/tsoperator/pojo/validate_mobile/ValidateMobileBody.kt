/*
 * A mobile check body: an OTP key and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

class ValidateMobileBody {
    var otpKey: String? = null
    var message: String? = null
}
