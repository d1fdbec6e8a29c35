/*
 * A query string paired with its list of shifts and their contact numbers.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class ContactConfiguration {
    var query: String? = null
    var shiftConfiguration: List<Shift>? = null
}
