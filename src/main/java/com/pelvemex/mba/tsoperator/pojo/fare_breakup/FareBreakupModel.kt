/*
 * Fare quote reply: payable totals, tax, ticket fare, each discount, charges and wallet balances,
 * all as nullable doubles.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

class FareBreakupModel {
    var code: Int? = null
    var message: String? = null
    /**
     * These payable amounts appear here and again inside fareBreakUpHash.
     */
    var paybleAmount: Double? = null
    var netPaybleAmountPhonebooking: Double? = null
    var fareBreakUpHash: FareBreakUpHash? = null
    var serviceTaxAmount: Double? = null
    var ticketFare: Double? = null
    /**
     * A null discount or charge field is not the same as zero.
     */
    var ebookingDiscount: Double? = null
    var cashCoupon: Double? = null
    var offerDiscount: Double? = null
    var previousPnrDiscount: Double? = null
    var smartMilesDisc: Double? = null
    var privilegeCardDiscount: Double? = null
    var transactionCharges: Double? = null
    var ccCharges: Double? = null
    var usablePromotionalBalance: Double? = null
    var prePostBalance: Double? = null
    var walletBalance: Double? = null
    var cancelProtectCharge: Double? = null
}
