/*
 * Renders one form card per traveller in a RecyclerView and writes edits back into the matching
 * Travellers object, so travellersList itself holds the form state. onBindViewHolder copies each
 * traveller's fields into the views, sets up the gender and ID-type controls, and shows or hides
 * fields from AppData's passenger config. The watchers and listeners attached once in each
 * ViewHolder's init then copy user input into travellersList at the holder's adapterPosition.
 * Issue and expiry date taps are not handled here but passed to the OnItemClickListener, with a
 * tag naming the date and journey type.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class TravellersAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    var travellersList: List<Travellers>,
    var idCardList: List<FeedbackType>,
    private val idCardNames: List<String>
) : RecyclerView.Adapter<TravellersAdapter.ViewHolder>() {
    var TAG: String = "TravellersAdapter"
    /**
     * Replaced with a fresh adapter on every bind, so this first instance only matters until the
     * first row is bound.
     */
    private var arrayAdapter = ArrayAdapter(context, R.layout.spinner_layout, idCardNames)

    /**
     * Both settings are read once when the adapter is built; an empty value leaves the matching
     * field's visibility untouched in onBindViewHolder.
     */
    var idCardNumber: String = AppData.passengerDetailsConfig?.idNo ?: context.getString(R.string.empty)
    var idCardType: String = AppData.passengerDetailsConfig?.idType ?: context.getString(R.string.empty)

    private var colorCodes: AppColorCodes? = AppColorCodes()
    /**
     * Keeps the default AppColorCodes unless stored branding colors exist, in which case those
     * replace it.
     */
    init {
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.child_travellers, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return travellersList.size
    }
    /**
     * Listeners are attached once per holder, not per bind, so each one looks up the current row
     * through adapterPosition instead of a captured position.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etFirstName: TextInputEditText = view.findViewById(R.id.etFirstName)
        val etLastName: TextInputEditText = view.findViewById(R.id.etLastName)
        val etAge: TextInputEditText = view.findViewById(R.id.etAge)
        val etCardNumber: TextInputEditText = view.findViewById(R.id.etCardNumber)
        val spinnerCardType: Spinner = view.findViewById(R.id.spinnerCardType)
        val txtCardNumber: TextInputLayout = view.findViewById(R.id.txtCardNumber)
        val layoutCardSpinner: LinearLayout = view.findViewById(R.id.layoutCardSpinner)
        val layoutPassportInfo: LinearLayout = view.findViewById(R.id.layoutPassportInfo)
        val tvGender: TextView = view.findViewById(R.id.text_gender)
        val rgGender: RadioGroup = view.findViewById(R.id.rg_gender)
        val tvMale: RadioButton = view.findViewById(R.id.rb_male)
        val tvFemale: RadioButton = view.findViewById(R.id.rb_female)
        val tvPassengerNumber: TextView = view.findViewById(R.id.tvPassengerNumber)
        val tvSeatNo: TextView = view.findViewById(R.id.tvSeatNo)
        val tvIssueDate: TextView = view.findViewById(R.id.tvIssueDate)
        val tvExpiryDate: TextView = view.findViewById(R.id.tvExpiryDate)
        val etPlace: TextView = view.findViewById(R.id.etPlace)

        init {
            etFirstName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The raw text is stored before validation, so invalid names still reach the
                    // model; errors are only shown on the field.
                    travellersList[adapterPosition].firstName = s.toString()
                    // Checks run in order and only the first match sets an error: "ab" trims to
                    // length 2 and gets the minimum message, while "123" parses as a number and
                    // gets the invalid message.
                    if (s.toString().isEmpty()) {
                        etFirstName.error = context.getString(R.string.firstNameInValid)
                    } else if (s.toString().trim { it <= ' ' }.length < 3) {
                        etFirstName.error = context.getString(R.string.minimum)
                    } else if (s.toString().toDoubleOrNull() != null) {
                        etFirstName.error = context.getString(R.string.firstNameInValid)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            etLastName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    travellersList[adapterPosition].lastName = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            etAge.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Input like "025" is parsed to 25 and stored as "25"; an empty field stores
                    // "0" and also shows the age error.
                    if (s.toString().isNotEmpty()) {
                        travellersList[adapterPosition].age = s.toString().toInt().toString()
                    } else {
                        travellersList[adapterPosition].age = "0"
                    }
                    if (s.toString().isEmpty()) {
                        etAge.error = context.getString(R.string.ageInValid)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            etCardNumber.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any trimmed value shorter than three characters, including an empty one,
                    // shows the minimum-length error.
                    travellersList[adapterPosition].idNumber = s.toString()
                    if (s.toString().trim { it <= ' ' }.length < 3) {
                        etCardNumber.error = context.getString(R.string.minimum)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })

            // Maps the checked radio button to the stored title "Mr" or "Ms"; if neither is
            // checked the stored gender is left as it was, and any gender error is cleared either
            // way.
            rgGender.setOnCheckedChangeListener { _, _ ->
                if (tvMale.isChecked) {
                    travellersList[adapterPosition].gender = "Mr"
                } else if (tvFemale.isChecked) {
                    travellersList[adapterPosition].gender = "Ms"
                }
                tvGender.error = null
            }

            spinnerCardType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    Log.d(TAG, "idCardList " + idCardList[position].id)
                    // Spinner positions are used directly as indexes into idCardList, so this
                    // relies on idCardList and idCardNames listing the same card types in the same
                    // order.
                    travellersList[adapterPosition].idCardType = idCardList[position].id
                    // The passport section appears only for card type id 3 when passport details
                    // are enabled; any other choice hides it.
                    if (idCardList[position].id == 3 && AppData.isPassportDetailEnabled()) {
                        visible(layoutPassportInfo)
                    } else {
                        gone(layoutPassportInfo)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

            etPlace.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Stores the place in afterTextChanged, unlike the other fields, which store
                    // in onTextChanged.
                    travellersList[adapterPosition].issuedPlace = s.toString()
                }

            })

        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // setText fires the watchers above, which write the same values back and may show
        // validation errors on freshly bound rows.
        holder.etFirstName.setText("${travellersList[position].firstName}")
        holder.etLastName.setText(travellersList[position].lastName)
        holder.etCardNumber.setText(travellersList[position].idNumber)
        holder.etPlace.setText(travellersList[position].issuedPlace)
        holder.etAge.setText("${travellersList[position].age}")
        Log.d(TAG, "Selected Seat Fare" + travellersList[position])
        // The first row is always labeled as the primary passenger and every later row as a
        // co-passenger.
        if (position == 0) {
            holder.tvPassengerNumber.text = "Primary Passenger"
        } else {
            holder.tvPassengerNumber.text = "Co-Passenger"
        }
        holder.tvSeatNo.text = travellersList[position].seatNumber

        // Gender is free to choose only when isLadiesSeat is exactly false; a stored null clears
        // both buttons, "Mr" checks male and any other value checks female.
        if (travellersList[position].isLadiesSeat != null && !travellersList[position].isLadiesSeat!!) {
            holder.rgGender.isEnabled = true
            holder.tvFemale.isEnabled =true
            holder.tvMale.isEnabled = true
            when (travellersList[position].gender) {
                null -> holder.rgGender.clearCheck()
                "Mr" -> holder.tvMale.isChecked = true
                else -> holder.tvFemale.isChecked = true
            }
        } else {
            // When isLadiesSeat is true or null, the gender is forced to "Ms" in the model and
            // both buttons are locked.
            holder.rgGender.isEnabled = false
            travellersList[position].gender = "Ms"
            holder.tvFemale.isChecked = true
            holder.tvFemale.isEnabled = false
            holder.tvMale.isEnabled = false

        }

        //change color according to branding
        if (colorCodes != null) {
            // Both radio buttons use the branding button color with size 14 and the title color.
            changeColorCode(
                colorCodes!!.iconsAndButtonsColor, holder.tvFemale, 14, colorCodes!!.textTitleColor
            )

            changeColorCode(
                colorCodes!!.iconsAndButtonsColor, holder.tvMale, 14, colorCodes!!.textTitleColor
            )
        }

        // Entry 0 is disabled and drawn dimmed in the dropdown, so it acts as a prompt that cannot
        // be picked again once the list is open.
        arrayAdapter = object :
            ArrayAdapter<String>(context, R.layout.spinner_layout, idCardNames) {
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            override fun getDropDownView(
                position: Int, convertView: View?, parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv: TextView = view as TextView
                if (position == 0) {
                    tv.setTextColor(context.resources.getColor(R.color.colorDim))
                }
                return view
            }
        }
        holder.spinnerCardType.adapter = arrayAdapter
        // Restores the saved card type by id; for example, if idCardList[2] has the traveller's
        // idCardType the spinner shows entry 2, and with no match (-1) the selection is not set.
        val cardIndex = idCardList.indexOfFirst { it.id == travellersList[position].idCardType }
        if (cardIndex >= 0) {
            holder.spinnerCardType.setSelection(cardIndex)
        }

        // With no passport details enabled, the value "Hide" removes the card-number field; any
        // other non-empty value shows it.
        if (idCardNumber.isNotEmpty()) {
            if (idCardNumber == "Hide" && !AppData.isPassportDetailEnabled()){
                gone(holder.txtCardNumber)
            }else{
                visible(holder.txtCardNumber)
            }
        }

        // Same rule as the card-number field, applied to the card-type spinner row.
        if (idCardType.isNotEmpty()) {
            if (idCardType == "Hide" && !AppData.isPassportDetailEnabled()){
                gone(holder.layoutCardSpinner)
            }else{
                visible(holder.layoutCardSpinner)
            }
        }

        // The tag is set just before the callback so the listener can read from the view which
        // date was tapped and for which journey type; position is the one captured at bind time.
        holder.tvIssueDate.setOnClickListener {
            holder.tvIssueDate.tag = context.getString(R.string.passportIssueDate) + " " +travellersList[position].journeyType
            onItemClickListener.onClick(holder.tvIssueDate, position)
        }
        holder.tvExpiryDate.setOnClickListener {
            holder.tvExpiryDate.tag = context.getString(R.string.passportExpiryDate) +" "+ travellersList[position].journeyType
            onItemClickListener.onClick(holder.tvExpiryDate, position)
        }
    }
}
