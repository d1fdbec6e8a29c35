/*
 * Feeds a wallet ViewPager with one fragment per tab, each built from a subset of the same
 * transaction list. Tab 0 shows every transaction, tabs 1 to 3 filter by paymentTransactionType
 * into booking, cancellation and cash-back lists, and any higher tab again shows everything.
 * filterList swaps in a new list and, because getItemPosition always answers POSITION_NONE, the
 * pager rebuilds its fragments from that list.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.pelvemex.mba.tsoperator.fragments.WalletAllTransactions
import com.pelvemex.mba.tsoperator.fragments.WalletBooking
import com.pelvemex.mba.tsoperator.fragments.WalletCancellation
import com.pelvemex.mba.tsoperator.fragments.WalletCaskBack
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

class WalletAdapter(private val myContext: Context, fm: FragmentManager, internal var totalTabs: Int, var transactionData: ArrayList<TransactionData>) : FragmentStatePagerAdapter(fm) {
    private var TAG: String = "WalletAdapter"

    /**
     * Builds a fresh list for each call, so a tab's fragment holds only the data that was current
     * when the pager asked for it.
     */
    override fun getItem(position: Int): Fragment {
        if(position == 0){
            return WalletAllTransactions(transactionData)
        }else if(position == 1) {
            val bookingTransactionData:ArrayList<TransactionData> = ArrayList()
            transactionData.forEach {
                // This match is case-sensitive: a type of "Booking" lands here, but "booking"
                // matches no tab except the all-transactions tabs.
                if (it.paymentTransactionType.equals("Booking") || it.paymentTransactionType.equals("Phone Booking")){
                    bookingTransactionData.add(it)
                }
            }
            return WalletBooking(bookingTransactionData)
        }else if(position == 2){
            val cancellationTransationData:ArrayList<TransactionData> = ArrayList()
            transactionData.forEach {
                // Also case-sensitive, unlike the cash-back checks below.
                if (it.paymentTransactionType.equals("Cancellation")){
                    cancellationTransationData.add(it)
                }
            }
            return WalletCancellation(cancellationTransationData)
        }else if(position == 3){
            val caskBackTransactionData:ArrayList<TransactionData> = ArrayList()
            transactionData.forEach {
                // Case-insensitive, so "wallet recharge" and "Wallet Recharge" both count; a
                // transaction matching any of the seven types appears in this tab.
                if (it.paymentTransactionType.equals("Recharge", ignoreCase = true) ||
                    it.paymentTransactionType.equals("Booking Cash Back",ignoreCase = true) ||
                    it.paymentTransactionType.equals("Refer and Earn",ignoreCase = true) ||
                    it.paymentTransactionType.equals("Birthday Cashback",ignoreCase = true) ||
                    it.paymentTransactionType.equals("Wallet Recharge",ignoreCase = true) ||
                    it.paymentTransactionType.equals("Validity Configurations",ignoreCase = true) ||
                    it.paymentTransactionType.equals("New Customer Registration",ignoreCase = true)){
                    caskBackTransactionData.add(it)
                }
            }
            return WalletCaskBack(caskBackTransactionData)
        }else{
            // Covers positions 4 and up when totalTabs is larger than 4.
            return WalletAllTransactions(transactionData)
        }
    }

    /**
     * The tab count comes from the caller and is not tied to the four filters above.
     */
    override fun getCount(): Int {
        return totalTabs
    }

    /**
     * Reporting every fragment as gone forces the pager to recreate all tabs on
     * notifyDataSetChanged, which is how filterList reaches tabs that are already shown.
     */
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    fun filterList(filteredList: ArrayList<TransactionData>) {
        Log.d(TAG, "filteredList=> "+filteredList.size)
        this.transactionData = filteredList
        notifyDataSetChanged()
    }

}
