/*
 * Shows a list of cities, and each one expands to reveal a nested ContactUsAdapter of its
 * branches. Tapping either title flips the city's isExpand flag and rebinds the whole list. This
 * adapter passes itself as the nested adapters' click listener, so phone and email taps arrive in
 * onClick. onClick reads the "value,type" tag and opens the dialer or an email chooser.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class ContactUsExpandedAdapter(
    private val context: Context,
    private var contactList: List<ContactUsCity>,
    private val onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<ContactUsExpandedAdapter.ViewHolder>(), OnItemClickListener {
    private var TAG: String = ContactUsExpandedAdapter::class.java.simpleName

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val tvTitleExpanded: TextView = view.findViewById(R.id.tvTitleExpanded)
        val rvCity: RecyclerView = view.findViewById(R.id.rvCity)
        val layoutSortWithCity: LinearLayout = view.findViewById(R.id.layout_sort_with_city)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_contact_us_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contacts = contactList[position]
        // Saved colors are applied only to the expanded title, and only when a color response has
        // been stored.
        val colorCodes = ModelPreferencesManager.getAppColorResponse()
        if (colorCodes != null)
            changeColorCode(
                colorCodes.sectionHeaderTextColor,
                holder.tvTitleExpanded,
                10,
                colorCodes.textTitleColor
            )

        // isExpand must be non-null here. An expanded city shows its nested list and the expanded
        // title, and a collapsed city shows only the plain title.
        if (contacts.isExpand!!) {
            holder.rvCity.visible()
            holder.tvTitle.gone()
            holder.tvTitleExpanded.visible()
        } else {
            holder.rvCity.gone()
            holder.tvTitle.visible()
            holder.tvTitleExpanded.gone()
        }

        holder.tvTitle.text = contacts.cityName
        holder.tvTitleExpanded.text = contacts.cityName

        holder.tvTitle.setOnClickListener {
            // The flag is changed on the model object itself, so the state survives view
            // recycling. notifyDataSetChanged then rebinds every row.
            contacts.isExpand = !contacts.isExpand!!
            notifyDataSetChanged()
        }

        holder.tvTitleExpanded.setOnClickListener {
            contacts.isExpand = !contacts.isExpand!!
            notifyDataSetChanged()
        }

        // The nested adapter and its layout manager are rebuilt on every bind.
        setContactUsAdapter(holder, contacts.branchDetails)
    }

    /**
     * branchDetails must be non-null. Passing this adapter as the listener routes nested taps to
     * onClick below.
     */
    private fun setContactUsAdapter(holder: ViewHolder, branchDetails: List<ContactUs>?) {
        val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        holder.rvCity.layoutManager = layoutManager
        val adapter = ContactUsAdapter(context, branchDetails!!, this)
        holder.rvCity.adapter = adapter
    }

    private fun call(mobile: String?) {
        // ACTION_DIAL opens the dialer with the number already filled in and does not place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$mobile")
        context.startActivity(intent)
    }

    /**
     * Opens a chooser for a mailto intent to the address. The subject, the body and the chooser
     * title all come from R.string.empty.
     */
    fun sendEmail(emailAddress: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts(
                "mailto", emailAddress, null
            )
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.empty))
            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.empty))
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.empty)))
    }

    // Tag format is "value,type", where type is "phone" or "email"
    override fun onClick(view: View, position: Int) {
        try {
            // "phone" is matched case-sensitively anywhere in the tag, and every other tag is
            // treated as an email. For example, "5551234,phone" splits into ["5551234", "phone"]
            // and dials "5551234".
            if (view.tag.toString().contains("phone", ignoreCase = false))
            {
                val phone = view.tag.toString().split(",")
                // An empty value, as in the tag ",phone", starts no intent.
                if (phone[0].isNotEmpty())
                    call(phone[0])
            }
            else
            {
                val email = view.tag.toString().split(",")
                if (email[0].isNotEmpty())
                    sendEmail(email[0])
            }
        } catch (exceptionMsg: Exception) {
            // Failures such as having no app that can handle the intent are logged instead of
            // crashing the tap.
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }
}
