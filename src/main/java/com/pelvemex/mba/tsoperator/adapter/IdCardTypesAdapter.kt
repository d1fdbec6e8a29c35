/*
 * Shows one row per ID card with its type and its card number in text fields. Each edit to a card
 * number is sent to CardNumberClickListener together with the row position. A recycled row keeps
 * the watcher it last had, so binding first removes that watcher and then adds a new one for the
 * current position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.google.android.material.textfield.TextInputEditText

class IdCardTypesAdapter(
    private val context: Context,
    val idCardTypes : List<IdCardTypePersonalInfo?>,
    val cardNumberClickListener: CardNumberClickListener
): RecyclerView.Adapter<IdCardTypesAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_id_card_types, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.etIdCardType.setText(idCardTypes[position]?.cardType)
        // Removed before setText; if it stayed, filling a reused field with this row's number
        // would fire the old watcher and report the text under the previous row's position.
        holder.cardNumberWatcher?.let { holder.etCardNumber.removeTextChangedListener(it) }
        holder.etCardNumber.setText(idCardTypes[position]?.idCardNo)

        // Made anew on each bind so it captures this row's position. It is added only after
        // setText, so binding itself reports nothing.
        val watcher = object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Sends the whole current text on every change, not just the edited part.
                cardNumberClickListener.onEtCardNumberClick(s.toString(), position)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        }
        holder.cardNumberWatcher = watcher
        holder.etCardNumber.addTextChangedListener(watcher)
    }

    override fun getItemCount(): Int {
        return idCardTypes.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etIdCardType: TextInputEditText = view.findViewById(R.id.etIdCardType)
        val etCardNumber: TextInputEditText = view.findViewById(R.id.etCardNumber)
        /**
         * Kept so the next bind of this holder can detach it.
         */
        var cardNumberWatcher: TextWatcher? = null
    }

    interface CardNumberClickListener {
        fun onEtCardNumberClick(text : String, position: Int)
    }
}
