/*
 * Serializable contact: emergency name, mobile number and email, all nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

class Contacts : Serializable {
    var emergencyName: String? = null
    var mobileNumber: String? = null
    var email: String? = null
}
