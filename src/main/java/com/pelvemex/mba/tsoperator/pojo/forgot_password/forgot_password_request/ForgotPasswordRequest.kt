/*
 * Forgot password request that wraps a forgot_password_request User object.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

class ForgotPasswordRequest {
    var user: User? = null
}
