package com.pelvemex.mba.tsoperator.pojo.forgot_password

// Also the reply of loginWithOtp. Its code is a String, unlike the other models.
class ForgotPasswordModel {
    var code: String? = null
    var message: String? = null
    var body: ForgotPasswordBody? = null
}
