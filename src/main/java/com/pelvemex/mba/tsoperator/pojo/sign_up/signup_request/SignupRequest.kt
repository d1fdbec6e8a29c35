/*
 * Wraps the User whose fields make up a sign-up request.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

class SignupRequest {
    var user: User? = null
}
