/*
 * An applied coupon's code, its price as text, and the email and phone.
 */
package com.pelvemex.mba.tsoperator.pojo.applied_coupon

class AppliedCoupon {
    var couponCode: String? = null
    var couponPrice: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}
