/*
 * One coupon code with the email and phone it is applied for.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class OfferCouponDetailsParams {
    var couponCode: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}
