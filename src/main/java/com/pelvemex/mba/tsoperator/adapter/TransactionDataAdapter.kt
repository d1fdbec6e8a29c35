/*
 * Shows wallet transactions, one row each: payment type, transaction number, date and an amount
 * prefixed with the app's currency. The rows have no click handling, and the row count is the list
 * size.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Display-only wallet transactions: type, number, date and amount.
 */
class TransactionDataAdapter(
    private val context: Context,
    private val transactionList: List<TransactionData>
) : RecyclerView.Adapter<TransactionDataAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_transaction, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return transactionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = transactionList[position]
        holder.tvTransactionType.text = transaction.paymentTransactionType
        holder.tvTransactionNumber.text = transaction.transactionNumber
        holder.tvTransactionDate.text = transaction.date
        // The currency is read from AppData at each bind. An amount of 250 shows the currency, a
        // space and 250; a null amount leaves only the currency and the space.
        holder.tvTransactionAmount.text = "${AppData.getCurrencyType()} ${transaction.amount ?: ""}"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTransactionType: TextView = view.findViewById(R.id.tvTransactionType)
        val tvTransactionNumber: TextView = view.findViewById(R.id.tvTransactionNumber)
        val tvTransactionDate: TextView = view.findViewById(R.id.tvTransactionDate)
        val tvTransactionAmount: TextView = view.findViewById(R.id.tvTransactionAmount)
    }
}
