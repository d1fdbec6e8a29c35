/*
 * Shows each CancellationPolicyModel as one description row, in the order of the list received.
 * The rows have no click handling, and the row count is the list size.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel

/**
 * Display-only list of the cancellation policy lines.
 */
class CancellationPolicyAdapter(
    private val context: Context,
    private val cancellationPolicyList: List<CancellationPolicyModel>
) : RecyclerView.Adapter<CancellationPolicyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_cancellation_policy, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return cancellationPolicyList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only description is read from each model; with a null description the row shows empty.
        holder.tvPolicyDescription.text = cancellationPolicyList[position].description
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPolicyDescription: TextView = view.findViewById(R.id.tvPolicyDescription)
    }
}
