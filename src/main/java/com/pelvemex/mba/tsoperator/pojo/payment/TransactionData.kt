/*
 * Serializable wallet transaction: type text, transaction number, date text and a nullable double
 * amount.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

import java.io.Serializable

class TransactionData : Serializable {
    var paymentTransactionType: String? = null
    var transactionNumber: String? = null
    var date: String? = null
    var amount: Double? = null
}
