/*
 * Login credentials: email and password, both nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

class User {
    var email: String? = null
    var password: String? = null
}
