/*
 * An offer's large image URL and the URL for its action.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class OfferPage {
    var bigImageUrl: String? = null
    var actionURL: String? = null
}
