/*
 * Binds each ContactUs branch into a row with its name, its address or email, up to two phone
 * numbers and a map button. Views that can be tapped get a tag of the form "value,type" and
 * forward the tap to onItemClickListener with the row position, and the listener decides what to
 * do with it. The map button does not use the listener and starts a view intent itself. Rows are
 * recycled, so a bind resets some state a previous row may have left, such as the second phone
 * view and the address listener and tag.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.util.common.getColoredSpanned
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import java.util.Locale

class ContactUsAdapter(
    private val context: Context,
    private var contactList: List<ContactUs>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ContactUsAdapter.ViewHolder>() {
    /**
     * Used only as the log tag when an exception inside the bind is caught.
     */
    private var TAG: String = ContactUsAdapter::class.java.simpleName

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
        val tvPhoneNo1: TextView = view.findViewById(R.id.tvPhoneNo)
        val tvPhoneNo2: TextView = view.findViewById(R.id.tvPhoneNo1)
        val layoutLocation: LinearLayout = view.findViewById(R.id.layout_location)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.child_contact_us, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contacts = contactList[position]
        val branchName = contacts.name!!
        // Names containing "E-ticket" keep their case as given, and all other names are uppercased
        // with the default locale.
        if (branchName.contains("E-ticket")) {
            holder.tvName.text = branchName
        } else {
            holder.tvName.text = branchName.uppercase(Locale.getDefault())
        }
        // Calling toString() on a nullable address gives the text "null" when the address is
        // absent, so the bind still goes on.
        holder.tvAddress.text = "" + contacts.address.toString()
        try {
            if (holder.tvAddress.text.contains("Email", ignoreCase = true) && holder.tvAddress.text.contains(":")) {
                holder.tvAddress.setTextColor(
                    context.resources.getColor(R.color.colorBlue)
                )

                // Tags are read by the click listener as "value,type"
                val address = holder.tvAddress.text.toString().split(":")
                holder.tvAddress.tag = address[1].trim() + ",email"

                val label1 = getColoredSpanned("Email :", "#7e7e8c")
                val input1 = getColoredSpanned(address[1].trim(), "#1034d9")
                // The plain text is replaced with a colored label and value, both built by
                // getColoredSpanned and rendered through Html.fromHtml.
                holder.tvAddress.setText(Html.fromHtml("$label1  $input1"))


                holder.tvAddress.setOnClickListener {
                    onItemClickListener.onClick(holder.tvAddress, position)
                }
            } else {
                // Addresses that are not emails lose their listener and tag, so a recycled row
                // stops opening a previous row's email.
                holder.tvAddress.setTextColor(
                    context.resources.getColor(R.color.colorDimShadow)
                )
                holder.tvAddress.setOnClickListener(null)
                holder.tvAddress.tag = null
            }

            // On every bind the second phone view starts hidden with no tag, and it is shown only
            // when a second number is present.
            holder.tvPhoneNo2.gone()
            holder.tvPhoneNo2.tag = null

            // Comma-separated details give two numbers, so "111,222" becomes contact1 "111" and
            // contact2 "222". When the split yields anything other than two parts, this bind
            // leaves the phone views as they were.
            if (contacts.contactDetails != null && contacts.contactDetails!!.contains(",")) {
                val contactList = contacts.contactDetails!!.split(",")
                if (contactList.size == 2) {
                    val contact1 = contactList[0]
                    val contact2 = contactList[1]

                    val label = getColoredSpanned("Phone No. :", "#7e7e8c")
                    val input = getColoredSpanned(contact1, "#1034d9")
                    holder.tvPhoneNo1.setText(Html.fromHtml("$label  $input"))


                    if (contact2.isNotEmpty()) {
                        holder.tvPhoneNo2.visible()
                        // The leading comma makes the second number read as a continuation of the
                        // first.
                        holder.tvPhoneNo2.text = ",$contact2"
                    }

                    // The "number,phone" tag lets the click handler split on the comma and dial
                    // index 0. An empty contact2 gives ",phone".
                    holder.tvPhoneNo1.tag = "$contact1,phone"
                    holder.tvPhoneNo2.tag = "$contact2,phone"

                    holder.tvPhoneNo1.setOnClickListener {
                        onItemClickListener.onClick(holder.tvPhoneNo1, position)
                    }
                    holder.tvPhoneNo2.setOnClickListener {
                        onItemClickListener.onClick(holder.tvPhoneNo2, position)
                    }
                }
            } else {
                // This branch covers details with no comma, including null. A null value shows as
                // "null" and is tagged "null,phone".
                val label = getColoredSpanned("Phone No. :", "#7e7e8c")
                val input = getColoredSpanned(contacts.contactDetails.toString(), "#1034d9")
                holder.tvPhoneNo1.setText(Html.fromHtml("$label  $input"))
                holder.tvPhoneNo1.tag = "${contacts.contactDetails},phone"
                holder.tvPhoneNo1.setOnClickListener {
                    onItemClickListener.onClick(holder.tvPhoneNo1, position)
                }
            }

        } catch (exceptionMsg: Exception) {
            // The exception is logged and binding continues, so the location button is still set
            // up.
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }

        // The button is shown only when both coordinates are non-null and neither string form is
        // empty or "0.0". A coordinate of exactly 0.0 therefore counts as missing.
        if (contacts.latitude != null && contacts.longitude != null) {
            if (contacts.latitude.toString().isNotEmpty() && contacts.latitude.toString() != "0.0" && contacts.longitude.toString()
                    .isNotEmpty() && contacts.longitude.toString() != "0.0"
            ) {
                holder.layoutLocation.visible()
            } else {
                holder.layoutLocation.gone()
            }
        } else {
            holder.layoutLocation.gone()
        }
        holder.layoutLocation.setOnClickListener {

            // Locale.ENGLISH keeps the decimal separator a dot. %f gives six decimals, so 19.4 and
            // -99.1 become "loc:19.400000,-99.100000" in the maps query.
            val uri = String.format(
                Locale.ENGLISH,
                "http://maps.google.com/maps?q=loc:%f,%f",
                contacts.latitude.toString().toDouble(),
                contacts.longitude.toString().toDouble()
            )

            // ACTION_VIEW lets the system choose an app that can handle the maps URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            context.startActivity(intent)
        }
    }
}
