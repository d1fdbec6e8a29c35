/*
 * Login request that wraps a login_request User with email and password.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

class LoginRequest {
    var user: User? = null
}
