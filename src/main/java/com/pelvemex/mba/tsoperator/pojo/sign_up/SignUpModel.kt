/*
 * A sign-up result: an Int code, an untyped success value and a LoginBody.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up

import com.pelvemex.mba.tsoperator.pojo.login.LoginBody

class SignUpModel {
    var code: Int? = null
    var success: Any? = null
    var body: LoginBody? = null
}
