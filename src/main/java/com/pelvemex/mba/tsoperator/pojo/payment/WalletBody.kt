/*
 * Wallet balance, promotional balance and the list of TransactionData entries.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

class WalletBody {
    var balance: Double? = null
    var promotonalBalance: Double? = null
    var transactionList: ArrayList<TransactionData>? = null
}
