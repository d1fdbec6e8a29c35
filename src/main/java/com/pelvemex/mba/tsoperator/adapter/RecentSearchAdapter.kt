/*
 * Shows recent route searches as rows, each with an origin-to-destination label, the search day
 * and a book-now button. onBindViewHolder fills each row from the RecentSearch at that position.
 * It also tints the button with colour codes read from ModelPreferencesManager on every bind. A
 * tap on the button goes to the OnItemClickListener given at construction, with the button tagged
 * by TAG so the listener can tell these clicks apart from other adapters'.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY

class RecentSearchAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var recentSearchList: MutableList<RecentSearch>
) : RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {
    companion object {
        var TAG = RecentSearchAdapter::class.java.simpleName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_recent_search_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return recentSearchList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var model = recentSearchList.get(position)

        // A null origin or destination falls back to the R.string.empty resource, so the " - "
        // separator is always shown.
        holder.tvOriginDest.text = "${model?.originName ?: context.getString(R.string.empty)}" +
                " - ${model?.destName ?: context.getString(R.string.empty)}"

        // A searchTime that cannot be parsed is only logged. The row still binds, and tvDate is
        // left empty.
        holder.tvDate.text = context.getString(R.string.empty)
        try {
            if (model?.searchTime != null) {
                // Only the token before the first space of the trimmed searchTime is formatted,
                // and any part after it is dropped. getServerDateFormat picks a format for that
                // token, and inputFormatToEDMY converts the token using that format.
                val searchDate = model?.searchTime!!.trim().split(" ")
                val pickupServerDateFormat = getServerDateFormat(searchDate[0])
                val pickupDate = inputFormatToEDMY(searchDate[0], pickupServerDateFormat)
                holder.tvDate.text = pickupDate
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMessage ${e.message}")
        }

        // When no colour codes are stored, the button keeps the colours from its layout.
        var appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        appColorCodes?.let {
            changeColorCode(it.iconsAndButtonsColor, holder.tvBookNow, 0, it.iconsAndButtonsColor)
        }

        holder.tvBookNow.setOnClickListener {
            // The tag is set before the callback so the listener can read it from the view. The
            // position passed is the one this row was bound with.
            holder.tvBookNow.tag = TAG
            onItemClickListener.onClick(holder.tvBookNow, position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvOriginDest: TextView = view.findViewById(R.id.tvOriginDest)
        val tvDate: TextView = view.findViewById(R.id.tvDate)
        val tvBookNow: TextView = view.findViewById(R.id.tvBookNow)
    }
}
