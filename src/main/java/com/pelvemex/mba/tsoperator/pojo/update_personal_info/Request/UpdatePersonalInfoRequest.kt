/*
 * A profile update request: an auth token plus title, names, birth date, emergency phone, email,
 * nationality, state code, city and address, each a nullable string.
 */
package com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request

class UpdatePersonalInfoRequest {
    var authToken: String? = null
    var title: String? = null
    var name: String? = null
    var lastName: String? = null
    var dob: String? = null
    var emergencyPhone: String? = null
    var email: String? = null
    var nationalityId: String? = null
    var stateCode: String? = null
    var cityId: String? = null
    var address: String? = null
}
