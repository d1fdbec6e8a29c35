package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Shows the wallet's booking and phone-booking transactions (WalletAdapter picks them out).
 */
class WalletBooking(transactionList: ArrayList<TransactionData> = ArrayList()) : WalletAllTransactions(transactionList)
