/*
 * Promotion coupon terms: code, description, routes, start and end dates, date type, skipped
 * dates, discount target, and untyped trip and wallet flags.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class PromotionCoupon {
    var description: String? = null
    var couponCode: String? = null
    var skipDates: List<Any>? = null
    var routes: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var dateType: String? = null
    var discountApplicableOn: String? = null
    var isRoundTrip: Any? = null
    var excludeWallet: Any? = null
    var isAllTrip: Any? = null
}
