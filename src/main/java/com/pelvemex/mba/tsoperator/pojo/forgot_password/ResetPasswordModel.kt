/*
 * Reset password reply: code, message and body, all nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

class ResetPasswordModel {
    var code: String? = null
    var message: String? = null
    var body: String? = null
}
