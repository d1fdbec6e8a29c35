/*
 * One coupon result: code, mobile, key and an untyped amount.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon

class CouponResult {
    var code: Int? = null
    var mobile: String? = null
    var key: String? = null
    var couponAmount: Any? = null
}
