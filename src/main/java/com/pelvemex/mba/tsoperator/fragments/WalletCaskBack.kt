package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Shows the wallet's recharge and cash-back transactions (WalletAdapter picks them out).
 */
class WalletCaskBack(transactionList: ArrayList<TransactionData> = ArrayList()) : WalletAllTransactions(transactionList)
