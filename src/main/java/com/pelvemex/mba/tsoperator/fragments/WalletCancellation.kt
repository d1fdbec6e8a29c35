package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Shows the wallet's cancellation transactions (WalletAdapter picks them out).
 */
class WalletCancellation(transactionList: ArrayList<TransactionData> = ArrayList()) : WalletAllTransactions(transactionList)
