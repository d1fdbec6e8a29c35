/*
 * Deal coupon: a description and the bookings it applies to, as text.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

class DealCoupon {
    var applicableBookings: String? = null
    var description: String? = null
}
