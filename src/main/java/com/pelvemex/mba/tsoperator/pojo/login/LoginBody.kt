package com.pelvemex.mba.tsoperator.pojo.login

// Body of LoginModel and of sign_up.SignUpModel (SignupActivity copies one into the other).
class LoginBody {
    var message: String? = null
    var customer: Customer? = null
}
