/*
 * Shows each State as a RadioButton whose check mirrors State.selected and reports a click with
 * the button and its position. The adapter never changes selected itself. For another radio to
 * show as checked after a rebind, the listener has to update the list and refresh the adapter.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.state_list.State

/**
 * States as radio rows; the radio of a selected state is checked. A tap reports the radio button
 * (id R.id.stateRB) and its position.
 */
class StateListAdapter(
    private val tag: String,
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val stateList: List<State>
) : RecyclerView.Adapter<StateListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_state, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return stateList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.stateRB.text = stateList[position].name
        // Set on every bind, so a recycled RadioButton does not keep the previous row's check.
        holder.stateRB.isChecked = stateList[position].selected
        holder.stateRB.setOnClickListener {
            // A tap checks the radio on screen at once, before any list change. The next bind
            // shows whatever selected then holds.
            onItemClickListener.onClick(holder.stateRB, position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val stateRB: RadioButton = view.findViewById(R.id.stateRB)
    }
}
