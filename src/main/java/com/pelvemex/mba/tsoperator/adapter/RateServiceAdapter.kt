/*
 * Shows one rating question per row, with a RatingBar preset from the item's stored rating. Each
 * change to a RatingBar is forwarded, together with that row's position, to an
 * OnRatingBarChangeListener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService

class RateServiceAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val onRatingBarChangeListener: OnRatingBarChangeListener,
    private var rateList: List<RateService>,
) :
    RecyclerView.Adapter<RateServiceAdapter.ViewHolder>() {

    companion object {
        var TAG: String = RateServiceAdapter::class.java.simpleName
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvQuestion: TextView = view.findViewById(R.id.tvQuestion)
        val ratingBar: RatingBar = view.findViewById(R.id.ratingBar)

        init {
            // The second lambda argument is the new rating value, which is passed on with
            // layoutPosition. The fromUser flag is ignored, so a change is forwarded whether or
            // not the user made it.
            ratingBar.setOnRatingBarChangeListener { rating, fl, b ->
                onRatingBarChangeListener.onRatingBarChange(layoutPosition, fl)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.child_rate_service, parent, false)
        )
    }

    override fun getItemCount() = rateList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = rateList[position]
        // A null item or a null question shows the empty string resource instead.
        holder.tvQuestion.text = currentItem?.question ?: context.getString(R.string.empty)
        // A stored rating of 4 shows four stars, and a missing rating shows none.
        holder.ratingBar.rating = currentItem?.rating?.toFloat() ?: 0f
    }
}
