/*
 * Fare quote request: outbound and return seats, boarding and drop-off points for each leg,
 * coupons, smart miles, card and discount options, and previous PNR details.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class FareBreakupRequest {
    var seatNumbers: List<String>? = null
    var noOfSeats: Int? = null
    var returnSeatNumbers: List<String>? = null
    var passengerTitles: PassengerTitles? = null
    var previousPnrDetails: PreviousPnrDetails? = null
    var boardingAt: String? = null
    var dropOff: String? = null
    var returnBoardingAt: String? = null
    var returnDropoff: String? = null
    /**
     * The offer coupon is a plain code, while the promo coupon also carries id proof.
     */
    var offerCoupon: String? = null
    var promoCoupon: PromoCoupon? = null
    var useSmartMiles: String? = null
    var privCardNumber: String? = null
    var useEDiscount: String? = null
    /**
     * Entries of this list may themselves be null.
     */
    var couponDetails: List<CouponDetails?>? = null
}
