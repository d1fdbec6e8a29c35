/*
 * A coupon code with the email it is requested for.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class CouponDetails {
    var couponCode: String? = null
    var email: String? = null
}
