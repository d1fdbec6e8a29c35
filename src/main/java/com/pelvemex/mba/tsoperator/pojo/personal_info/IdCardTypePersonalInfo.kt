/*
 * A saved identity card's type and number, both nullable strings.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class IdCardTypePersonalInfo {
    var cardType: String? = null
    var idCardNo: String? = null
}
