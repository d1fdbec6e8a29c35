/*
 * Wrapper that holds one reservation's deal Details, which may be null.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class ResIdDetail {
    var details: Details? = null
}
