/*
 * A coupon OTP reply: code, message and the coupon amount as a Double.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp

class ValidateCouponOtp {
    var code: Int? = null
    var message: String? = null
    var couponAmount: Double? = null
}
