/*
 * An identity card type: nullable numeric id and the type's text.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class IdCardType {
    var cardId: Int? = null
    var cardType: String? = null
}
