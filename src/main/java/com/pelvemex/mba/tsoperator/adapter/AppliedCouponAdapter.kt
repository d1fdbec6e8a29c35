/*
 * A RecyclerView adapter lists applied coupons, showing each coupon's code and its price prefixed
 * by the app currency, and tints each row's remove icon with colours loaded from preferences.
 * Tapping a row's remove button records that row's position, refreshes the whole list, and passes
 * the clicked view and position to the supplied OnItemClickListener. notifyData swaps in a new
 * coupon list and redraws every row.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class AppliedCouponAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener,
  private var couponList: List<AppliedCoupon>) :RecyclerView.Adapter<AppliedCouponAdapter.ViewHolder>(){

    /**
     * Starts as a default AppColorCodes; the init block replaces it only when preferences hold a
     * saved colour response.
     */
    private var colorCodes = AppColorCodes()
    private var lastSelectedPosition = -1

    companion object{
        var TAG = AppliedCouponAdapter::class.java.simpleName
    }

    init {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.child_applied_coupon, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return couponList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Every bind overwrites this with the row just bound, so it holds the most recently bound
        // position until a click sets it.
        lastSelectedPosition = position

        val couponData = couponList[position]

        holder.tvCouponCode.text = couponData.couponCode.toString()
        // For example, a currencyType of "$" and a couponPrice of 10 show as "$ 10".
        holder.tvCouponPrice.text = "${AppData.currencyType} ${couponData.couponPrice}"

        colorCodes.let { colorCode ->
            changeColorCode(colorCode.iconsAndButtonsColor,
                holder.imgRemove,
                7,
                colorCode.textTitleColor)
        }
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){

        val tvCouponCode: TextView = view.findViewById(R.id.tvCouponCode)
        val tvCouponPrice: TextView = view.findViewById(R.id.tvCouponPrice)
        val btnRemoveCoupon: LinearLayout = view.findViewById(R.id.btnRemoveCoupon)
        val imgRemove: ImageView = view.findViewById(R.id.img_remove)

        init {

            btnRemoveCoupon.setOnClickListener {
                // The tag is set before the listener runs, so the view passed to onClick carries
                // TAG as its tag.
                btnRemoveCoupon.tag = TAG
                // adapterPosition is NO_POSITION (-1) while the row is detached or pending layout,
                // so such clicks are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                lastSelectedPosition = adapterPosition
                notifyDataSetChanged()
                Log.d(TAG, "lastSelectedPosition $lastSelectedPosition")
                // The listener receives the position stored on the line above, before any later
                // rebind can overwrite it.
                onItemClickListener.onClick(it, lastSelectedPosition)
            }
        }
    }

    /**
     * The list reference is replaced as a whole with no diffing, so every row is rebound.
     */
    fun notifyData(couponList: List<AppliedCoupon>) {
        this.couponList = couponList
        notifyDataSetChanged()
    }
}
