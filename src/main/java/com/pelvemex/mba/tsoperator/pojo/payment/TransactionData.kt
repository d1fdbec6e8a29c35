package com.pelvemex.mba.tsoperator.pojo.payment

class TransactionData {
    var paymentTransactionType: String? = null
    var transactionNumber: String? = null
    var date: String? = null
    var amount: Double? = null
}
