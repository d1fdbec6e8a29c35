/*
 * A phone change request: an auth token and the new number.
 */
package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request

class UpdatePhoneNoRequest {
    var authToken: String? = null
    var phoneNo: String? = null
}
