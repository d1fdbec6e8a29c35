/*
 * A points total, a page count and the transactions; the list starts empty rather than null.
 */
package com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response

class SmartMilesPointResponse {
    var totalPoints: Any? = null
    var totalPage: Int? = null
    var customerSmartTransactions: List<CustomerSmartTransaction> = ArrayList()
}
