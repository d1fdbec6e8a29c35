/*
 * An offer coupon's description and code, plus an untyped round-trip value.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class OfferCoupon {
    var description: String? = null
    var couponCode: String? = null
    var isRoundTrip: Any? = null
}
