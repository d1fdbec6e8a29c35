/*
 * Phone validation reply: numeric code and a nullable ValidatePhoneNumberBody.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidatePhoneNumberModel {
    var code: Int? = null
    var body: ValidatePhoneNumberBody? = null
}
