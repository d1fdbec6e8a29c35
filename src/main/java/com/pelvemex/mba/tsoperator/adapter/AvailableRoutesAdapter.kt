/*
 * Binds a list of route results into rows of child_available_routes, one row per Result.
 * onBindViewHolder reads each Result's times, duration, discount, fares, seats, bus type and
 * description, formats them, and shows or hides the matching views. On every bind it also reads
 * app-wide settings from AppData and color codes from ModelPreferencesManager. Fare parsing goes
 * through the shared fareList field, which onBindViewHolder resets and findMinInList then fills. A
 * tap on a row reaches the OnItemClickListener with that row's position, and filterList swaps in a
 * new list and redraws every row.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * textColor must be a color string that Color.parseColor accepts, such as "#RRGGBB", because it is
 * applied to the social distancing label.
 */
class AvailableRoutesAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener, private var availableRoutesList: List<Result>, private val textColor: String) : RecyclerView.Adapter<AvailableRoutesAdapter.ViewHolder>() {

    private val TAG = "AvailableRoutesAdapter"
    /**
     * Scratch list for the fares of the row being bound. It is replaced before each
     * comma-separated fare parse, so after a bind it holds the fares of the last such row.
     */
    var fareList: MutableList<Float> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.child_available_routes, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "availableRoutesList " + availableRoutesList.size)
        return availableRoutesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val object_ = availableRoutesList[position]

        // A null time shows the R.string.empty text instead.
        holder.tvDeptTime.text = object_.depTime ?: context.getString(R.string.empty)
        holder.tvArrivalTime.text = object_.arrTime ?: context.getString(R.string.empty)

        // When no color codes are stored, the discount view keeps the colors from its layout.
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            changeColorCode(appColorCodes.iconsAndButtonsColor, holder.tvDiscountPercent, 10, appColorCodes.textTitleColor)

        }
        // Cleared first so that a recycled row never keeps the previous item's duration when
        // duration is null or parsing fails.
        holder.tvDuration.text = context.getString(R.string.empty)
        try {
            object_.duration?.let {
                // Expects "H:MM". For example, "05:30" shows "5h 30m" and "07:00" shows "7h". With
                // no ':' the index throws, is caught, and the duration text stays empty.
                val value1 = it.trim().split(":").toTypedArray()
                var hour = value1[0]
                val minute = value1[1]
                // Only one leading zero is dropped: "05" becomes "5", while "00" becomes "0", so
                // "00:45" shows "0h 45m".
                if (hour.indexOf("0") == 0) {
                    hour = hour.substring(1)
                }
                if (minute == "00") {
                    holder.tvDuration.text = hour + "h"
                } else {
                    holder.tvDuration.text = hour + "h " + minute + "m"
                }
            }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMessage " + e.message)
        }

        // A discount shows only when it is present and its text, after trimming spaces and control
        // characters, is neither "0" nor "0.0". For example, 12.5 shows "12.5 % OFF", while 0.0
        // hides the discount layout.
        if (object_.discountPercentage != null && object_.discountPercentage.toString().trim { it <= ' ' } != "0" && object_.discountPercentage.toString().trim { it <= ' ' } != "0.0") {
            visible(holder.layoutDiscount)
            holder.tvDiscountPercent.text = (object_.discountPercentage ?: context.getString(R.string.empty)).toString() + " % OFF"
        } else {
            gone(holder.layoutDiscount)
        }

        // Several comma-separated fares: show the lowest one
        if (object_.fareStr != null && object_.fareStr.toString().contains(",")) {
            fareList = mutableListOf()
            // For "450,380,,abc" the split gives four parts. findMinInList keeps 450 and 380, and
            // the row shows the currency followed by 380.0.
            val faresList = object_.fareStr.toString().split(",").toTypedArray()
            findMinInList(faresList)
            holder.tvFare.text = " " + AppData.currencyType + " " + fareList.minOrNull()
        } else {
            // A single fare string is shown as it is, without parsing.
            holder.tvFare.text = " " + AppData.currencyType + " " + (object_.fareStr
                    ?: context.getString(R.string.empty))
        }

        // Only an explicit true shows the label; false and null both hide it.
        if (object_.socialDistancingGuaranteed != null) {
            if(object_.socialDistancingGuaranteed!!){
                visible(holder.tvSocialDistancing)
                holder.tvSocialDistancing.setTextColor(Color.parseColor(textColor))

            }else{
                gone(holder.tvSocialDistancing)
            }

        } else {
            gone(holder.tvSocialDistancing)
        }

        // chargesInclusive picks the inclusive text, and otherwise the exclusive text is used. The
        // abc_subdomain subdomain swaps the taxes wording for VAT, so inclusive charges on that
        // subdomain give inclusiveVat.
        var getTax = context.getString(R.string.exclusiveTaxes)
        if (AppData.subDomainName == context.getString(R.string.abc_subdomain)) {
            getTax = context.getString(R.string.exclusiveVat)
        }
        if (AppData.chargesInclusive) {
            getTax = context.getString(R.string.inclusiveTaxes)
            if (AppData.subDomainName == context.getString(R.string.abc_subdomain)) {
                getTax = context.getString(R.string.inclusiveVat)
            }
        }
        if (object_.isServiceTaxApplicable != null) {
            if(object_.isServiceTaxApplicable!!){
                visible(holder.tvTaxStatus)
                holder.tvTaxStatus.text = getTax
            }else{
                holder.tvTaxStatus.text=""
                gone(holder.tvTaxStatus)
            }

        } else {
            holder.tvTaxStatus.text=""
            gone(holder.tvTaxStatus)
        }

        // The item's taxStatus gets the label, which is non-empty only when isServiceTaxApplicable
        // is true. Whatever the flag, the view itself is then cleared and hidden.
        object_.taxStatus = holder.tvTaxStatus.text.toString()

        holder.tvTaxStatus.text = ""
        gone(holder.tvTaxStatus)

        holder.tvAvailableSeats.text = (object_.availableSeats ?: context.getString(R.string.empty)).toString() + " Seats left"
        holder.tvBusType.text = object_.busType ?: context.getString(R.string.empty)
        holder.tvNumber.text = object_.number ?: context.getString(R.string.empty)

        // The listener receives the position captured at bind time, not the holder's current
        // adapter position.
        holder.layoutRoute.setOnClickListener {
            onItemClickListener.onClick(holder.layoutRoute, position)
        }
        try {

            // The description shows only when is_show_description is true and the trimmed text is
            // not blank. Any exception raised while checking also hides it.
            if (object_.is_show_description && object_.description != null && object_.description!!.trim { it <= ' ' }.isNotEmpty()) {
                if (object_.description != null) {
                    holder.tv_description.visibility = View.VISIBLE
                    holder.tv_description.text = object_.description!!.trim { it <= ' ' }
                } else
                    holder.tv_description.visibility = View.GONE
            } else
                holder.tv_description.visibility = View.GONE
        } catch (e: Exception) {
            holder.tv_description.visibility = View.GONE

        }
    }

    /**
     * Looks up each row view once, when the row is inflated, so later binds reuse the same
     * references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDeptTime: TextView = view.findViewById(R.id.tvDeptTime)
        val tvArrivalTime: TextView = view.findViewById(R.id.tvArrivalTime)
        val tvDuration: TextView = view.findViewById(R.id.tvDuration)
        val tvFare: TextView = view.findViewById(R.id.tvFare)
        val tvAvailableSeats: TextView = view.findViewById(R.id.tvAvailableSeats)
        val tvBusType: TextView = view.findViewById(R.id.tvBusType)
        val tvNumber: TextView = view.findViewById(R.id.tvNumber)
        val tvDiscountPercent: TextView = view.findViewById(R.id.tvDiscountPercent)
        val tvFarePrice: TextView = view.findViewById(R.id.tvFarePrice)
        val tvTaxStatus: TextView = view.findViewById(R.id.tvTaxStatus)
        val tvSocialDistancing: TextView = view.findViewById(R.id.tvSocial)
        val layoutRoute: LinearLayout = view.findViewById(R.id.layout_route)
        val layoutDiscount: RelativeLayout = view.findViewById(R.id.layout_discount)
        val tv_description: TextView = view.findViewById(R.id.tv_description)

    }

    // Adds every non-empty, parseable fare to fareList
    private fun findMinInList(faresList: Array<String>) {
        var i = 0
        // Walks every part and skips parts that are empty or not numbers, so toFloat below only
        // runs on values that toFloatOrNull already accepted.
        while (i <= faresList.size - 1) {
            try {
                if (!faresList[i].isEmpty()) {
                    if (faresList[i].toFloatOrNull() != null) {
                        fareList.add(faresList[i].toFloat())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
        }
    }

    /**
     * Replaces the whole list and redraws all rows; the caller does the filtering.
     */
    fun filterList(filteredList: List<Result>) {

        availableRoutesList = filteredList
        notifyDataSetChanged()
    }

}
