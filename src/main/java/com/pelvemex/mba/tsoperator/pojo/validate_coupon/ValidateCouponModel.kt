/*
 * A coupon check reply: code, message and a nullable CouponResult list.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon

class ValidateCouponModel {
    var code: Int? = null
    var message: String? = null
    var result: List<CouponResult>? = null
}
