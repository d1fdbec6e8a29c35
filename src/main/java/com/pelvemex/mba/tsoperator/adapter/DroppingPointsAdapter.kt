/*
 * Shows a list of Stage stops as rows with a single radio selection, plus a map link for stops
 * that have coordinates. The selected index starts from the lastPosition passed in, and color
 * codes are read from ModelPreferencesManager once during construction. Tapping a row or its radio
 * stores that row's index, redraws every row so only it stays checked, and then reports the click
 * to onItemClickListener with the radio view. Tapping the map link reports the link view instead,
 * tagged with the viewonmap string.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class DroppingPointsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var boardingPointsList: List<Stage>,
    tagType: String,
    lastPosition: Int
) :
    RecyclerView.Adapter<DroppingPointsAdapter.ViewHolder>() {
    private var TAG = DroppingPointsAdapter::class.java.simpleName
    /**
     * Index of the checked row; init replaces the -1 with lastPosition, and a value outside the
     * list leaves every radio unchecked.
     */
    private var lastSelectedPosition = -1
    /**
     * Starts as an empty AppColorCodes and is replaced only when a stored color response exists.
     */
    private var colorCodes = AppColorCodes()

    init {
        lastSelectedPosition = lastPosition
        // Read once here, so colors saved after the adapter is built are not applied to it.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_boarding_points, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return boardingPointsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seatBaseFare = boardingPointsList[position]
        // Checked state is recomputed from lastSelectedPosition on each bind, so a recycled view
        // does not keep another row's check.
        holder.radioBoarding.isChecked = lastSelectedPosition == position
        if (colorCodes != null) {
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                holder.radioBoarding,
                14,
                colorCodes.textTitleColor
            )
        }
        holder.tvBoardingPointName.text = seatBaseFare.name.toString()
        // isNextDay is compared with "YES_LABEL" ignoring case; on a match, a time of "22:30"
        // becomes "22:30 (" + AppData.nextDate + ")".
        if (seatBaseFare.isNextDay != null && seatBaseFare.isNextDay!!.isNotEmpty() && seatBaseFare.isNextDay.equals(
                "YES_LABEL", true)
            ) {
            holder.tvBoardingPointTime.text =
                seatBaseFare.time + " (" + AppData.nextDate + ")"
        } else {
            holder.tvBoardingPointTime.text = seatBaseFare.time.toString()
        }
        // A stop travelled on another date than the departure gets the next-day label
        if (AppData.departureDate != null && AppData.departureDate != seatBaseFare.travelDate) {
            // This runs after the isNextDay branch, so a differing travelDate adds the suffix even
            // when isNextDay is not set.
            holder.tvBoardingPointTime.text =
                seatBaseFare.time.toString() + " (" + AppData.nextDate + ")"
        }
        // With no landmark its line is hidden and the name gets 16 px top padding.
        if (seatBaseFare.landMark == null) {
            holder.tvLandmark.visibility = View.GONE
            holder.tvBoardingPointName.setPadding(0, 16, 0, 0)
        } else {
            holder.tvLandmark.visibility = View.VISIBLE
        }
        holder.tvLandmark.text =
            seatBaseFare.landMark?.toString() ?: context.getString(R.string.empty)

        // The map link appears only when both coordinates are non-null and neither equals the
        // string "0.0".
        if (seatBaseFare.latitude != null && seatBaseFare.latitude != "0.0" && seatBaseFare.longitude != null && seatBaseFare.longitude != "0.0") {
            holder.tvViewLocation.visible()
        } else {
            holder.tvViewLocation.gone()
        }

        holder.tvViewLocation.setOnClickListener {
            // The tag lets the listener tell this click apart from radio clicks, which pass
            // radioBoarding.
            holder.tvViewLocation.tag = context.getString(R.string.viewonmap)
            onItemClickListener.onClick(
                holder.tvViewLocation,
                position
            )
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var radioBoarding: RadioButton = view.findViewById(R.id.radioBoarding)
        var tvBoardingPointName: TextView = view.findViewById(R.id.tvBoardingPointName)
        var tvBoardingPointTime: TextView = view.findViewById(R.id.tvBoardingPointTime)
        var tvLandmark: TextView = view.findViewById(R.id.tvLandmark)
        var layoutChild: LinearLayout = view.findViewById(R.id.layoutChild)
        val tvViewLocation: TextView = view.findViewById(R.id.tvViewLocation)

        init {
            radioBoarding.setOnClickListener {
                // adapterPosition is read at click time, so it stays correct after items move;
                // notifyDataSetChanged then rebinds every row to uncheck the old choice.
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioBoarding, lastSelectedPosition)
            }

            // A tap anywhere on the row does the same as a tap on the radio, including passing
            // radioBoarding to the listener.
            layoutChild.setOnClickListener {
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                onItemClickListener.onClick(radioBoarding, lastSelectedPosition)
            }
        }
    }
}
