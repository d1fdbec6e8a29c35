/*
 * Account identifiers for password recovery: mobile number and email.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

class User {
    var mobileNumber: String? = null
    var email: String? = null
}
