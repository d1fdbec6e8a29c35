/*
 * A profile update result: an Int code and an untyped message.
 */
package com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response

class UpdatePersonalInfoResponse {
    var code: Int? = null
    var message: Any? = null
}
