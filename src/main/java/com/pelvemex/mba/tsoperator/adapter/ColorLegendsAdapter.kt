/*
 * Builds the seat colour legend. Each ColorLegends entry becomes one row with a swatch view filled
 * by the colour parsed from value and a label showing key. There is no click handling.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends

/**
 * Seat colour legend: each row is a colour swatch (value, a colour string such as "#ff4caf50")
 * and its label (key).
 */
class ColorLegendsAdapter(
    private val context: Context,
    private val colorLegendsList: MutableList<ColorLegends>
) : RecyclerView.Adapter<ColorLegendsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_color_legend, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return colorLegendsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvLegendName.text = colorLegendsList[position].key
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" (alpha first) and a few colour names.
        // Any other value throws IllegalArgumentException while this row is bound.
        holder.viewLegendColor.setBackgroundColor(Color.parseColor(colorLegendsList[position].value))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val viewLegendColor: View = view.findViewById(R.id.viewLegendColor)
        val tvLegendName: TextView = view.findViewById(R.id.tvLegendName)
    }
}
