/*
 * Payable amount and phone-booking net payable amount, both nullable doubles.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

class FareBreakUpHash {
    var paybleAmount: Double? = null
    var netPaybleAmountPhonebooking: Double? = null
}
