/*
 * Profile reply with name, contact details, birth date, identity cards, nationality, state, city,
 * address and picture; most of these fields are typed Any.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class PersonalInfoResponse {
    var code: Int? = null
    var message: Any? = null
    var title: Any? = null
    var name: String? = null
    var lastName: String? = null
    var dob: Any? = null
    var mobileNumber: String? = null
    var emergencyPhone: Any? = null
    var email: String? = null
    /**
     * Starts as an empty mutable list, so it is never null, even when nothing is assigned.
     */
    var idCardDetails: MutableList<IdCardTypePersonalInfo> = ArrayList()
    var nationalityId: Any? = null
    var nationality: Any? = null
    var stateCode: Any? = null
    var state: Any? = null
    var cityId: Any? = null
    var city: Any? = null
    var address: Any? = null
    var profilePic: Any? = null
}
