/*
 * Shows each offer's bigImageUrl as a banner loaded by Glide and reports a banner tap to the
 * shared OnItemClickListener with the ImageView and its position. Before each callback the view is
 * tagged with TAG, so a listener that serves several adapters can tell an offer tap apart.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.bumptech.glide.Glide

/**
 * Offer banners. A tap tags the image with TAG before the callback, so the shared listener can
 * tell an offer apart from its other rows.
 */
class OffersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val offersList: List<OfferPage>
) : RecyclerView.Adapter<OffersAdapter.ViewHolder>() {
    companion object {
        /**
         * A var in the companion: every adapter instance tags with this same value, and assigning
         * it changes the tag for all of them.
         */
        var TAG: String = OffersAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_offer, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return offersList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loads into the recycled ImageView; Glide's new load replaces whatever request that view
        // had before.
        Glide.with(context).load(offersList[position].bigImageUrl).into(holder.imgOffer)
        holder.imgOffer.setOnClickListener {
            // Set inside the click, just before the callback, so the listener finds the tag when
            // it reads view.tag.
            holder.imgOffer.tag = TAG
            onItemClickListener.onClick(holder.imgOffer, position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgOffer: ImageView = view.findViewById(R.id.imgOffer)
    }
}
