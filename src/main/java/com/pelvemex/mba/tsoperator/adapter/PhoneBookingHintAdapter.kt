/*
 * Shows phone-booking hints, each as a text plus a banner image loaded with Glide and tinted with
 * a color string taken from the item.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.bumptech.glide.Glide

class PhoneBookingHintAdapter(
    private val context: Context,
    private var phoneBookHintList: List<PhoneBookHint>) : RecyclerView.Adapter<PhoneBookingHintAdapter.ViewHolder>() {

    companion object {
        var TAG = "PhoneBookingHintAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.child_phone_book_hint_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return phoneBookHintList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = phoneBookHintList[position]

        // Color.parseColor throws for a string it cannot parse; the text and image load come first
        // so they still apply, and the catch clears any tint a recycled view kept from an earlier
        // row.
        try {
            // toString turns a null text into the word "null" rather than failing.
            holder.tv_phone_book_text.text = item.pbhText.toString()
            Glide.with(context).load(item.pbhBanner).into(holder.phone_book_img)
            holder.phone_book_img.setColorFilter(Color.parseColor(item.pbhColor))
        } catch (e: Exception) {
            holder.phone_book_img.clearColorFilter()
            Log.d(TAG, "exceptionMessage ${e.message}")
        }
    }

    /**
     * Not inner, since binding needs no adapter state; the holder only caches the two views.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val phone_book_img: ImageView = view.findViewById(R.id.phone_book_img)
        val tv_phone_book_text: TextView = view.findViewById(R.id.phone_book_text)
    }
}
