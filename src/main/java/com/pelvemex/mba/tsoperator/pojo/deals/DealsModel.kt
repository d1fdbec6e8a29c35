/*
 * Deals reply that holds the list of promotion DealCoupon entries.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

class DealsModel {
    var promotionCoupons: List<DealCoupon>? = null
}
