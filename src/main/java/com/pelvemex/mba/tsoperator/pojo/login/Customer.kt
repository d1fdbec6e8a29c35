/*
 * Logged-in customer: authentication token, email, mobile number, first and last names, and an
 * untyped age.
 */
package com.pelvemex.mba.tsoperator.pojo.login

class Customer {
    var authenticationToken: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var age: Any? = null
}
