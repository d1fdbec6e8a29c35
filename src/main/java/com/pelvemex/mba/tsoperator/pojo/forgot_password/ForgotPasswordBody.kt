/*
 * Forgot password reply body: an untyped key and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

class ForgotPasswordBody {
    var key: Any? = null
    var message: String? = null
}
