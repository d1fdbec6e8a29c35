/*
 * Shows a list of origin or destination cities read from ModelPreferencesManager and returns the
 * one the user taps to the calling activity. The intent extra decides which list is shown, and the
 * chosen mode is then written into tv_back's text. Later code reads that text back as the mode
 * flag. Typing in et_search rebuilds filterdNames and pushes it to the adapter. onClick then reads
 * from filterdNames instead of the full list whenever it is non-empty. The result carries the mode
 * text, city name and id, and the activity finishes.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CityAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import kotlinx.android.synthetic.main.activity_city.*

class CityActivity : AppCompatActivity(), OnItemClickListener,View.OnClickListener {
    private val TAG = CityActivity::class.java.simpleName
    private var originList = mutableListOf<Origin>()
    private lateinit var layoutManagerCity: RecyclerView.LayoutManager
    private var destinationList = mutableListOf<Destination>()
    private lateinit var cityList: MutableList<CityModel>
    // Stays null when no adapter was built, such as with an empty destination list, so search
    // skips the adapter update.
    private var cityAdapter: CityAdapter? = null
    // Shared between search and the item click handler. When it is non-empty, item positions index
    // into it rather than the full lists.
    private var filterdNames= ArrayList<CityModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city)
        init()
        // The filter runs only after each text change completes. The before and on-change
        // callbacks are deliberately empty.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable) {
                search(p0.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int,
                count: Int
            ) {
            }
        })
    }

    // Does nothing when no colour response is saved. Color.parseColor throws
    // IllegalArgumentException if the placeholder colour is not a valid colour string.
    fun setColorTheme(){
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        colorResponse?.let {

            changeColorCode( colorResponse.navBgColor,toolbar,3,colorResponse.textTitleColor)
            changeColorCode( colorResponse.textFieldPlaceholderColor,tv_back,0,colorResponse.textFieldPlaceholderColor)
            changeColorCode( colorResponse.viewBgColor,main_layout,4,colorResponse.textFieldPlaceholderColor)
            val selectedColor = Color.parseColor(colorResponse.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(selectedColor,  PorterDuff.Mode.SRC_IN)

        }
    }

    private fun search(text: String) {

        //new array list that will hold the filtered data
        filterdNames = ArrayList()

        //looping through existing elements
        for (s in cityList) {
            Log.d("$TAG text ", s.name + "   " + text)
            //if the existing elements contains the search input
            if (s.name!= null && s.name!!.toLowerCase().contains(text.toLowerCase()) ) {
                //adding the element to filtered list
                filterdNames.add(s)
            }
        }
        //calling a method of the adapter class and passing the filtered list
        if (cityAdapter != null) {
            cityAdapter?.filterList(filterdNames)
        }
    }

    private fun init() {
        if (ModelPreferencesManager.getOriginCity()!=null) {
            val originCity = ModelPreferencesManager.getOriginCity()
            // The list is sorted after it is assigned. Both names refer to the same list object,
            // so originList still ends up sorted by name.
            originList = originCity!!
            originCity.sortBy { it.name }
        }
        if (ModelPreferencesManager.getDestinationCity() != null) {
            val destinationCity = ModelPreferencesManager.getDestinationCity()
            destinationList = destinationCity!!
            destinationCity.sortBy { it.name }
        }
        intent = this.intent
        // If the extra is missing, toString yields the text "null". That matches neither mode, so
        // the else branch runs.
        val cityType = intent.getStringExtra(getString(R.string.CITY_SELECTION_TYPE)).toString()
        if (originList != null) {
            if (cityType == getString(R.string.SOURCE_SELECTION)) {
                tv_back.text = getString(R.string.selectSource)
                cityList = mutableListOf()
                // Each Origin is copied into a CityModel, with its id converted to a String. This
                // gives the adapter a single item type for both modes.
                for (data in 0 until originList.size) {
                    val listItem = CityModel()
                    listItem.id = originList[data].id.toString()
                    listItem.name = originList[data].name
                    cityList.add(listItem)
                }
                setCityAdapter()
            } else if (cityType == getString(R.string.DESTINATION_SELECTION)) {
                tv_back.text = getString(R.string.selectDestination)
                cityList = mutableListOf()
                // With no destinations, the adapter is never set and the list stays empty.
                if (destinationList.isNotEmpty()) {
                    for (data in 0 until destinationList.size) {
                        val listItem = CityModel()
                        listItem.id = destinationList[data].id.toString()
                        listItem.name = destinationList[data].name
                        cityList.add(listItem)
                    }
                    setCityAdapter()
                }
            } else {
                tv_back.text = getString(R.string.empty)
            }
        }
        clickListener()
        // Runs last, after the views are populated, so the theme is applied to the final layout.
        setColorTheme()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }


    private fun setCityAdapter() {
        // A new layout manager and adapter are created each time this is called. cityList is
        // handed to the adapter as its data.
        layoutManagerCity = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCity.layoutManager = layoutManagerCity
        cityAdapter = CityAdapter(this, this, cityList)
        rvCity.adapter = cityAdapter
    }

    override fun onClick(view: View, position: Int) {
        try {
            var cityName: String
            var cityId: String

            // The mode comes from the label text set in init. If no search has produced results,
            // the position indexes originList or destinationList directly. Otherwise, with a
            // filter showing two cities, position 1 reads filterdNames[1].
            if (tv_back.text == getString(R.string.selectSource)) {
                if (filterdNames.isEmpty()) {
                    cityName = originList[position].name!!
                    cityId = originList[position].id.toString()
                } else {
                    cityName =  filterdNames[position].name!!
                    cityId = filterdNames[position].id.toString()

                }
            } else {
                if (filterdNames.isEmpty()) {
                    cityName = destinationList[position].name!!
                    cityId = destinationList[position].id.toString()
                } else {
                    cityName =  filterdNames[position].name!!
                    cityId = filterdNames[position].id.toString()

                }
            }

            val returnIntent = Intent()
            // The label text is returned so the caller can tell a source selection from a
            // destination selection.
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_TYPE), tv_back.text)
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_NAME), cityName)
            returnIntent.putExtra(getString(R.string.SELECTED_CITY_ID), cityId)
            setResult(RESULT_OK, returnIntent)
            finish()
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    // This is the View.OnClickListener overload, separate from the two-argument item callback
    // above. Only the back button is handled.
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }
}
