/*
 * Lists a customer's smart-miles transactions, one row per CustomerSmartTransaction, showing PNR,
 * travel date, message and points. The status decides three things: the background colour of the
 * status label, whether the transfer icon is shown, and whether the status card is shown at all.
 * Tapping the transfer icon starts SmartMilesOtpActivity with the transaction's id and points as
 * extras. Both getItemCount and binding read the list passed to the constructor, which this
 * adapter never changes.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.SmartMilesOtpActivity
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.CustomerSmartTransaction
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class SmartMilesAdapter(
    val context: Context,
    val customerSmartTransactionList: List<CustomerSmartTransaction>
) : RecyclerView.Adapter<SmartMilesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_smart_miles_point, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val customerSmartTransaction = customerSmartTransactionList[position]

        // Null text fields become empty strings, so a recycled row does not keep the previous
        // transaction's text.
        holder.pnrNumber.text = customerSmartTransaction.pnrNumber ?: ""
        holder.date.text = customerSmartTransaction.travelDate ?: ""
        holder.tvTransactionDescription.text = customerSmartTransaction.transactionMessage ?: ""
        holder.tvPoints.text = customerSmartTransaction.points.toString()

        // The click listener is set on every bind, whether or not the icon ends up visible. It
        // captures this row's transaction, so the "id" and "points" extras always belong to the
        // bound item.
        holder.ivTransferPoints.setOnClickListener {
            val smartMilesIntent = Intent(context, SmartMilesOtpActivity::class.java)
            smartMilesIntent.putExtra("id", customerSmartTransaction.id)
            smartMilesIntent.putExtra("points", customerSmartTransaction.points)
            context.startActivity(smartMilesIntent)
        }
        // Status is compared case-insensitively with string resources for the current locale. For
        // example, if R.string.completed reads "Completed", a status of "COMPLETED" matches. Each
        // known status makes the card visible and picks its colour, and an unknown one hides the
        // card.
        if (customerSmartTransaction.status != null) {
            holder.cardView.visible()
            if (customerSmartTransaction.status.equals(context.getString(R.string.pending), true)) {
                holder.pointsStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPending))
            } else if (customerSmartTransaction.status.equals(
                    context.getString(R.string.expired),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorExpired))
            } else if (customerSmartTransaction.status.equals(
                    context.getString(R.string.added),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAdded))
            } else if (customerSmartTransaction.status.equals(
                    context.getString(R.string.completed),
                    true
                )
            ) {
                holder.pointsStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.colorCompleted))
            } else {
                holder.cardView.gone() // Hide CardView when status is empty or unknown
            }

            // The status label, transfer icon and expiry line are still set when an unknown status
            // has hidden the card.
            holder.pointsStatus.text = customerSmartTransaction.status.toString()

            // transferable is compared with true, so a null value counts as not transferable. The
            // icon shows only for completed transactions.
            if (customerSmartTransaction.transferable == true && customerSmartTransaction.status.equals(
                    context.getString(R.string.completed),
                    true
                )
            ) {
                holder.ivTransferPoints.visible()
            } else {
                holder.ivTransferPoints.gone()
            }

            // A null or empty expiry date hides the line. Otherwise the date is inserted into the
            // expiryDateBrackets format string.
            if (customerSmartTransaction.expiryDate.isNullOrEmpty()) {
                holder.tvExpiryDate.gone()
            } else {
                holder.tvExpiryDate.visible()
                holder.tvExpiryDate.text = context.getString(R.string.expiryDateBrackets, customerSmartTransaction.expiryDate.toString())
            }

        } else {
            holder.cardView.gone() // Hide CardView when status is null
        }

    }

    override fun getItemCount(): Int {
        return customerSmartTransactionList.size
    }

    /**
     * Looks up every row view once per inflated layout. tvExpiryDate is bound to the view whose id
     * is expiryDate.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pnrNumber: TextView = view.findViewById(R.id.pnrNumber)
        val date: TextView = view.findViewById(R.id.date)
        val cardView: CardView = view.findViewById(R.id.cardView)
        val pointsStatus: TextView = view.findViewById(R.id.pointsStatus)
        val tvTransactionDescription: TextView = view.findViewById(R.id.tvTransactionDescription)
        val ivTransferPoints: ImageView = view.findViewById(R.id.ivTransferPoints)
        val tvPoints: TextView = view.findViewById(R.id.tvPoints)
        val tvExpiryDate: TextView = view.findViewById(R.id.expiryDate)
    }


}
