/*
 * Login reply: numeric code, untyped success, message and LoginBody.
 */
package com.pelvemex.mba.tsoperator.pojo.login

class LoginModel {
    var code: Int? = null
    var success: Any? = null
    var message: String? = null
    var body: LoginBody? = null
}
