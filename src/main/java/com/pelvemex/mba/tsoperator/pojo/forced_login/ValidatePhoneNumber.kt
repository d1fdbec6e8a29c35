/*
 * Request body that carries only the phone number to validate.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidatePhoneNumber {
    var phoneNumber: String? = null
}
