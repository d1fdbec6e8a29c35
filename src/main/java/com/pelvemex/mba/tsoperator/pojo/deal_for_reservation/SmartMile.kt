/*
 * Smart miles entry that gives only the used points, typed Any.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class SmartMile {
    var usedPoints: Any? = null
}
