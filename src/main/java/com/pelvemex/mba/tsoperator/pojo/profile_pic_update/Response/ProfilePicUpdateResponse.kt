/*
 * Profile picture upload reply: numeric code and untyped message.
 */
package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response

class ProfilePicUpdateResponse {
    var code: Int? = null
    var message: Any? = null
}
