/*
 * Lets the user type a place name, fetches matching place descriptions from the Places
 * autocomplete web service and shows them in a list; tapping one geocodes it and returns its
 * coordinates to the caller. Each text change of three or more characters starts a
 * GetAutocompleteAsync task. Its background step calls the companion autocomplete function, and
 * its UI step fills placesData and placesDataList in the same order. The two lists share indices,
 * so the tap handler can map a row back to its full description.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class SearchNearPlaces : AppCompatActivity() {
    lateinit var textCancel: TextView
    private lateinit var listview: ListView
    private lateinit var editPlace: EditText
    var placesData: MutableList<String> = ArrayList()
    var placesDataList: MutableList<String> = ArrayList()

    companion object {
        private const val LOG_TAG = "PlacesAPI"
        private const val PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place"
        private const val TYPE_AUTOCOMPLETE = "/autocomplete"
        private const val OUT_JSON = "/json"
        private const val API_KEY = "YOUR_PLACES_API_KEY"

        // Builds the request URL, reads the whole response body, then parses the "predictions"
        // array into description strings. Any URL, network or JSON error is logged and yields an
        // empty or partial list instead of an exception, so callers only ever see fewer results.
        fun autocomplete(input: String): ArrayList<String> {
            var resultList: ArrayList<String> = ArrayList()
            var conn: HttpURLConnection? = null
            val jsonResults = StringBuilder()
            try {
                val sb = StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON)
                sb.append("?key=$API_KEY")
                // The input is URL-encoded so spaces and commas in a place name survive as query
                // text.
                sb.append("&input=" + URLEncoder.encode(input, "utf8"))

                val url = URL(sb.toString())
                conn = url.openConnection() as HttpURLConnection
                val `in` = InputStreamReader(conn.inputStream)

                // Load the results into a StringBuilder
                val buff = CharArray(5120)
                // Reads chunks of up to 5120 chars until read returns -1 at end of stream, so a
                // 12000-char body takes three reads.
                var read = `in`.read(buff)
                while (read != -1) {
                    jsonResults.append(buff, 0, read)
                    read = `in`.read(buff)
                }
            } catch (e: MalformedURLException) {
                Log.e(LOG_TAG, "Error processing Places API URL", e)
                return resultList
            } catch (e: IOException) {
                Log.e(LOG_TAG, "Error connecting to Places API", e)
                return resultList
            } finally {
                // Runs on both success and the early returns, so the connection is released even
                // when reading fails.
                conn?.disconnect()
            }

            try {
                // Create a JSON object hierarchy from the results
                val jsonObj = JSONObject(jsonResults.toString())
                val predsJsonArray = jsonObj.getJSONArray("predictions")

                // Extract the Place descriptions from the results
                resultList = ArrayList(predsJsonArray.length())
                for (i in 0 until predsJsonArray.length()) {
                    resultList.add(predsJsonArray.getJSONObject(i).getString("description"))
                }
            } catch (e: JSONException) {
                Log.e(LOG_TAG, "Cannot process JSON results", e)
            }

            return resultList
        }
    }

    /**
     * Recolors the cancel text only when saved color codes exist; otherwise the layout's own
     * colors stay.
     */
    fun setColorTheme() {
        val appColorCodes: AppColorCodes? = ModelPreferencesManager.appColorResponse
        if (appColorCodes != null) {
            val textCancelView: TextView = findViewById(R.id.text_cancel)
            changeColorCode(appColorCodes.sectionHeaderTextColor, textCancelView,
                0, appColorCodes.textTitleColor)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_search_near_places)
        // Must come after setContentView, because it looks up text_cancel in the inflated layout.
        setColorTheme()

        editPlace = findViewById(R.id.autoCompleteTextView)
        listview = findViewById(R.id.item_listview)

        textCancel = findViewById(R.id.text_cancel)

        textCancel.setOnClickListener { finish() }

        editPlace.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Queries only from three characters: "ab" clears the list, while "abc" starts a
                // request. Every keystroke past that starts a new task, so several requests can be
                // in flight at once.
                if (editPlace.text.toString().length > 2) {
                    val autoPlaces = editPlace.text.toString()
                    GetAutocompleteAsync(autoPlaces).execute()
                } else {
                    placesData = ArrayList()
                    listview.adapter = ArrayAdapter(
                        this@SearchNearPlaces, android.R.layout.simple_list_item_1, placesData
                    )
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        listview.setOnItemClickListener { _, _, position, _ ->
            val address = placesDataList[position]
            getAddressFromLocation(address, applicationContext)
        }

    }

    /**
     * name holds the query text captured when the task starts, and onPostExecute compares it with
     * the current text.
     */
    inner class GetAutocompleteAsync(var name: String) : AsyncTask<String, String, ArrayList<String>>() {

        override fun doInBackground(vararg params: String?): ArrayList<String> {
            // Runs off the main thread, since autocomplete does blocking network I/O.
            return autocomplete(name)
        }

        /**
         * An empty result resets both lists and shows an empty list.
         */
        override fun onPostExecute(result: ArrayList<String>?) {
            // Drops the results of a query the user has since typed past, so a slow older response
            // can't overwrite the list for newer text.
            if (editPlace.text.toString() != name) return
            placesData = ArrayList()
            placesDataList = ArrayList()

            if (result != null && result.size > 0) {
                for (i in result.indices) {
                    placesDataList.add(result[i])
                    // Shows only the part before the first comma: "Main Street, Springfield, USA"
                    // becomes "Main Street", and a string with no comma is kept whole.
                    val name = result[i].substringBefore(",")
                    placesData.add(name)

                }
            }
            listview.adapter = ArrayAdapter(
                this@SearchNearPlaces, R.layout.list_item, placesData
            )

        }
    }

    /**
     * Geocodes the chosen description on a new thread, since getFromLocationName blocks, then sets
     * result code 1 with the outcome in the "DATA" extra and finishes the activity.
     */
    fun getAddressFromLocation(locationAddress: String, context: Context?) {
        object : Thread() {
            override fun run() {
                val geocoder = Geocoder(context, Locale.getDefault())
                // Kept when no address is found or the Geocoder throws, so the caller still
                // receives a "DATA" value.
                var result = "00"
                try {
                    val addressList = geocoder.getFromLocationName(locationAddress, 1)
                    if (addressList != null && addressList.size > 0) {
                        val address = addressList[0]
                        val sb = StringBuilder()
                        // Joins the coordinates as latitude#longitude, so 19.43 and -99.13 give
                        // "19.43#-99.13".
                        sb.append(address.latitude).append("#")
                        sb.append(address.longitude)
                        result = sb.toString()
                    }
                } catch (e: IOException) {
                    Log.e(LOG_TAG, "Unable to connect to Geocoder", e)
                } finally {
                    // Placed in finally so the activity finishes whether geocoding succeeded or
                    // failed.
                    if (result.isNotEmpty()) {
                        val bundle = Intent()
                        bundle.putExtra("DATA", result)
                        setResult(1, bundle)
                        finish()
                    } else {
                        val bundle = Intent()
                        bundle.putExtra("DATA", "")
                        setResult(1, bundle)
                        finish()
                    }
                    interrupt()
                }
            }
        }.start()
    }
}
