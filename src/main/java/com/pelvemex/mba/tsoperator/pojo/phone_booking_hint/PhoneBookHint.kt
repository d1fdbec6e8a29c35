/*
 * Phone booking hint: banner as an integer, plus text and a colour string.
 */
package com.pelvemex.mba.tsoperator.pojo.phone_booking_hint

class PhoneBookHint {
    var pbhBanner: Int? = null
    var pbhText: String? = null
    var pbhColor: String? = null
}
