/*
 * Shows a route's dropping points in a list, and lets the user open navigation to one, pick one,
 * or reorder the list by distance from a place picked on another screen. newInstance copies the
 * bundle into companion fields that every instance reads. onCreateView calls init, which loads
 * preferences and then builds the adapter and the parallel "lat#lng" list. A pick writes the
 * choice to ModelPreferencesManager and AppData, then opens the next screen according to the
 * stored return-type flag. onActivityResult swaps in a distance-sorted adapter, and shownPoints
 * keeps click positions aligned with whichever list is shown.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.adapter.DroppingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class DroppingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {
    private lateinit var droppingPointsAdapter: DroppingPointsAdapter
    private lateinit var fragmentListener: FragmentListener
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rvDroppingPoint: RecyclerView
    private lateinit var layout_select_drop_point: LinearLayout
    // Entries are "latitude#longitude" for each dropping point
    private val latLangList = ArrayList<String>()
    // The list currently shown by the adapter, in display order
    private var shownPoints = ArrayList<Stage>()



    /**
     * These values live in the companion object, not the instance, so each newInstance call
     * overwrites them for every DroppingPointFragment, including ones already created.
     */
    companion object {
        private var source = ""
        private var destination = ""
        private var isRound = false
        private var droppingPointsList = ArrayList<Stage>()
        // TAG is passed to the adapter and to selectedPoint to identify this fragment as the
        // caller.
        val TAG: String = DroppingPointFragment::class.java.simpleName
        private var colorCodes: AppColorCodes? = AppColorCodes()
        // Throws if "source" or "destination" is missing from the bundle, because of the !! on
        // getString.
        fun newInstance(bundle: Bundle): DroppingPointFragment {
            val fragment = DroppingPointFragment()
            isRound = bundle.getBoolean("isRound")
            source = bundle.getString("source")!!
            destination = bundle.getString("destination")!!
            droppingPointsList = bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
            return fragment
        }
    }

    private var returnDate = ""
    private var isReturnType = ""
    /**
     * Starts at -1 and is passed to each new adapter. After a pick it holds a position in
     * shownPoints, which may be the sorted order rather than the original one.
     */
    private var lastSelectedPosition = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The hosting activity must implement FragmentListener. Otherwise the cast fails and
            // is rethrown with a user-facing message.
            fragmentListener = lifecycleActivity as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        init(rootView)
        return rootView
    }

    private fun init(rootView: View) {
        // Must run before setCityAdapter and the colour step, since it fills returnDate and may
        // replace colorCodes.
        getPrefData()
        rvDroppingPoint = rootView.findViewById(R.id.rvBoardingDroppingPoints)
        layout_select_drop_point = rootView.findViewById(R.id.layout_select_drop_point)
        layout_select_drop_point.setOnClickListener(this)
        setCityAdapter()
        rootView.findViewById<TextView>(R.id.text_bpdp).text = getString(R.string.selectDropping)
        if (colorCodes != null) {
            changeColorCode(colorCodes?.sectionHeaderTextColor, rootView.findViewById<TextView>(R.id.text_bpdp),
                0, colorCodes?.sectionHeaderTextColor)
        }

    }

    private fun getPrefData() {
        // returnDate stays "" when the preference is absent. onClick treats "" as having no return
        // leg.
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        if(ModelPreferencesManager.getAppColorResponse()!=null){
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }
    }

    private fun setCityAdapter() {
        try {
            layoutManager = LinearLayoutManager(lifecycleActivity, LinearLayoutManager.VERTICAL, false)
            rvDroppingPoint.layoutManager = layoutManager
            droppingPointsAdapter = DroppingPointsAdapter(lifecycleActivity!!.applicationContext, this,
                droppingPointsList, TAG,lastSelectedPosition)
            // This assigns the same list reference, not a copy. Clicks index shownPoints, so
            // positions match the adapter until a sort replaces it.
            shownPoints = droppingPointsList
            latLangList.clear()
            if (droppingPointsList != null && droppingPointsList.size > 0) {
                for (stage in droppingPointsList) {
                    // latLangList is built in the same order as droppingPointsList.
                    // onActivityResult relies on that, using an entry's index to find its Stage.
                    val lang = stage.latitude.toString() + "#" + stage.longitude.toString()
                    latLangList.add(lang)
                }
            }
            rvDroppingPoint.adapter = droppingPointsAdapter
        }catch (e:Exception){
            Log.d(TAG,"exceptionMsg ${e.message}")
        }
    }

    override fun onClick(view: View, position: Int) {
        // A view tagged with the "view on map" string opens turn-by-turn navigation to that point,
        // with the intent limited to the Google Maps package. Any other click counts as selecting
        // the point.
        if (view.tag != null && view.tag == getString(R.string.viewonmap)) {
            val gmmIntentUri = Uri.parse("google.navigation:q=${shownPoints[position].latitude},${shownPoints[position].longitude}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } else {
            lastSelectedPosition = position
            fragmentListener.selectedPoint(shownPoints[position].name!!, TAG)
            val selectedDroppingPoints = shownPoints[position]
            if (ModelPreferencesManager.getString("pref is return type")!! != null)
                isReturnType = ModelPreferencesManager.getString("pref is return type")!!
            Log.d(TAG, "isReturnType $isReturnType")
            ModelPreferencesManager.putString("pref dropping", selectedDroppingPoints.name.toString())
            // This is the return leg of a round trip. The point is saved as the return drop, the
            // flag is reset to FALSE, and the flow goes on to travellers.
            if (isReturnType == context!!.getString(R.string.TRUE)) {
                AppData.arrivalDateR = selectedDroppingPoints.travelDate!!
                AppData.dpDateR = selectedDroppingPoints.travelDate?:""
                setDroppingPointReturn(selectedDroppingPoints)
                ModelPreferencesManager.putString("pref arrival time return", selectedDroppingPoints.time)
                ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
                val intent = Intent(lifecycleActivity, TravellersActivity::class.java)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                startActivity(intent)

            } else {
                Log.d(TAG, "isRoundTrip ${AppData.isRoundTrip} returnDate $returnDate")
                // This is an outbound leg with a return date set. The point is saved as the
                // outbound drop and the flag is set to TRUE, so the next selection in this
                // fragment takes the branch above. AvailableRoutesActivity then opens in round
                // mode to pick the return route.
                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    setDroppingPoint(selectedDroppingPoints)
                    AppData.arrivalDate = selectedDroppingPoints.travelDate!!
                    AppData.dpDate = selectedDroppingPoints.travelDate?:""
                    ModelPreferencesManager.putString("pref arrival time", selectedDroppingPoints.time)
                    ModelPreferencesManager.putString("pref is return type", getString(R.string.TRUE))
                    val intent = Intent(lifecycleActivity, AvailableRoutesActivity::class.java)
                    intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                    startActivity(intent)
                } else {
                    // This is a one-way trip. A missing travelDate becomes "" here instead of
                    // failing.
                    AppData.arrivalDate = selectedDroppingPoints.travelDate?:""
                    AppData.dpDate = selectedDroppingPoints.travelDate?:""
                    ModelPreferencesManager.putString("pref arrival time", selectedDroppingPoints.time)
                    setDroppingPoint(shownPoints[position])
                    ModelPreferencesManager.putString("pref is return type", getString(R.string.FALSE))
                    val intent = Intent(lifecycleActivity, TravellersActivity::class.java)
                    intent.putExtra(getString(R.string.SOURCE), source)
                    intent.putExtra(getString(R.string.DESTINATION), destination)
                    startActivity(intent)
                }
            }
        }

    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.layout_select_drop_point->{
                val intent = Intent(lifecycleActivity,SearchNearPlaces::class.java)
                // The request code is 1, but onActivityResult ignores requestCode and only checks
                // that resultCode is 1.
                startActivityForResult(intent,1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // DATA is expected as "latitude#longitude". Empty values and "00" are skipped, leaving the
        // current list in place.
        if(resultCode == 1 && data!!.getStringExtra("DATA") !="" &&data.getStringExtra("DATA") !="00") {
            if (data.getStringExtra("DATA")!!.isNotEmpty()) {
                val selectedLatlang = data.getStringExtra("DATA")
                val sortedMap = ArrayList<String>()
                for ((index, latLangContents) in latLangList.withIndex()) {
                    val currentLatLang = selectedLatlang?.split("#")
                    val latlang = latLangContents.split("#")
                    // For each dropping point this measures the distance from the chosen place.
                    // Chosen "0#0" and a point at "0#1" give about 69.09, per calculateDistance.
                    val distance = calculateDistance(currentLatLang!![0].toDouble(), currentLatLang[1].toDouble(), latlang[0].toDouble(),latlang[1].toDouble())
                    // Each entry is "distance#latitude#longitude#index". The distance prefix is what the
                    // sort below reads.
                    sortedMap.add("$distance#$latLangContents#$index")
                }
                // Nearest first, ordered by the numeric distance prefix
                sortedMap.sortBy { it.substringBefore("#").toDouble() }
                Log.d(TAG, "$sortedMap")
                val sortedDroppingPoints = ArrayList<Stage>()
                // The order follows the sorted distances. Each entry adds the stage at its index.
                for(distanceList in sortedMap){
                    // Example: sorted entries "4.5#…#1" and "12.3#…#0" add droppingPointsList[1]
                    // first, then [0], because the text after the last "#" is the original index.
                    sortedDroppingPoints.add(droppingPointsList[distanceList.substringAfterLast("#").toInt()])
                }
                // The list is empty only when latLangList was empty. In that case the unsorted
                // list is shown again.
                if (sortedDroppingPoints.size>0) {
                    droppingPointsAdapter = DroppingPointsAdapter(lifecycleActivity!!.applicationContext, this,
                        sortedDroppingPoints, TAG,lastSelectedPosition)
                    rvDroppingPoint.adapter = droppingPointsAdapter
                    // shownPoints must be updated together with the adapter, or a later click
                    // would resolve its position against the old order.
                    shownPoints = sortedDroppingPoints
                }else{
                    droppingPointsAdapter = DroppingPointsAdapter(lifecycleActivity!!.applicationContext, this,
                        droppingPointsList, TAG,lastSelectedPosition)
                    rvDroppingPoint.adapter = droppingPointsAdapter
                    shownPoints = droppingPointsList
                }
            }
        }
    }

    // Great-circle distance between two coordinates, in statute miles
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Degrees are converted to radians, because kotlin.math sin and cos take radians.
        val radLat1 = Math.PI * lat1 / 180
        val radLat2 = Math.PI * lat2 / 180
        val theta = lon1 - lon2
        val radTheta = Math.PI * theta / 180
        // This is the spherical law of cosines, giving the cosine of the central angle between the
        // two points.
        var distance: Double = sin(radLat1) * sin(radLat2) + cos(radLat1) * cos(radLat2) * cos(radTheta)
        // acos returns the central angle in radians, from 0 to π. Identical points give 0.
        distance = acos(distance)
        distance = (distance * 180 / Math.PI)
        // Each degree is 60 minutes of arc, and each minute is one nautical mile. Multiplying by
        // 1.1515 gives statute miles. Example: (0,0) to (0,1) gives cos(π/180), acos gives π/180,
        // converted that is 1 degree, so 60 × 1.1515 = 69.09 miles.
        distance = distance * 60 * 1.1515
        return distance
    }




}
