/*
 * Shows one deal description per row, in list order, with no click handling. Each row's root view
 * is used directly as its TextView.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R

/**
 * Display-only list of deal descriptions in the deals dialog, one line each.
 */
class DealsAdapter(
    private val context: Context,
    private var descriptionList: List<String>
) : RecyclerView.Adapter<DealsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // list_item is a bare TextView row.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return descriptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvDescription.text = descriptionList[position]
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast needs list_item's root to be a TextView; any other root throws
         * ClassCastException when a holder is created.
         */
        val tvDescription: TextView = view as TextView
    }
}
