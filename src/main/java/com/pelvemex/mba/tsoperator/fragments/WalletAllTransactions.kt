package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TransactionDataAdapter
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData

/**
 * Shows the wallet transactions given at construction and kept in the arguments. The list is
 * only read when the view is created.
 */
open class WalletAllTransactions(private var transactinslist: List<TransactionData> = emptyList()) : Fragment() {
    // The framework re-creates a fragment through its empty constructor and hands it these
    // arguments again, so the list is kept in them.
    init {
        arguments = bundleOf("list" to ArrayList(transactinslist))
    }

    private lateinit var layoutManager: RecyclerView.LayoutManager

    private lateinit var ticketDetailAdapter: TransactionDataAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.layout_wallet_transactions, container, false)
        @Suppress("UNCHECKED_CAST")
        transactinslist = requireArguments().getSerializable("list") as List<TransactionData>

        init(root)
        return root
    }

    private fun init(root: View) {

        // With an empty list the RecyclerView gets no layout manager or adapter and draws nothing.
        // Both lateinit fields then stay unset and must not be read.
        if (transactinslist.size > 0) {

            layoutManager =
                LinearLayoutManager(lifecycleActivity, RecyclerView.VERTICAL, false)
            root.findViewById<RecyclerView>(R.id.transaction_list).layoutManager = layoutManager
            // The !! needs the fragment to be attached to an activity at this point.
            ticketDetailAdapter =
                TransactionDataAdapter(lifecycleActivity!!.applicationContext, transactinslist)
            root.findViewById<RecyclerView>(R.id.transaction_list).adapter =
                ticketDetailAdapter
        }
    }
}
