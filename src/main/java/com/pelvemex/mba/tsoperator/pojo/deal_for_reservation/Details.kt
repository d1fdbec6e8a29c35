/*
 * A reservation's lists of offer coupons, promotion coupons and smart miles.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class Details {
    var offerCoupon: List<OfferCoupon>? = null
    var promotionCoupons: List<PromotionCoupon>? = null
    var smartMiles: List<SmartMile>? = null
}
