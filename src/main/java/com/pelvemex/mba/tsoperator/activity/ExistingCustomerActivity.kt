/*
 * Shows the user's saved travellers fetched from the server, lets them tick entries, and hands the
 * ticked list back to the calling screen as the activity result. onCreate runs init, which reads
 * the selection limit and any earlier picks from the intent, wires the buttons, loads the auth
 * token and then starts the request. ApiRepo reports back through success, error or failure.
 * success flags fetched travellers that were already picked and builds the adapter. The adapter's
 * check and uncheck callbacks then edit selectedTravellersList, which btnAdd returns if it fits
 * the limit.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.ExistingTravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.pelvemex.mba.tsoperator.R
import java.io.Serializable
import retrofit2.Call

class ExistingCustomerActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener,
    ExistingTravellersAdapter.OnItemCheckListener {
    companion object {
        val TAG: String = ExistingCustomerActivity::class.java.simpleName
    }

    /**
     * Read from the intent in init and defaults to 0 when the extra is absent, in which case
     * btnAdd refuses any non-empty selection.
     */
    private var maxTravellerSize = 0
    private var travellersList: List<TravellersList> = arrayListOf()
    /**
     * Seeded from the intent and changed by the adapter callbacks. onItemCheck appends without an
     * id check, while onItemUncheck removes every entry with the matching id.
     */
    private var selectedTravellersList = arrayListOf<TravellersList>()
    private var query = "get_travellers"
    /**
     * Never assigned in this class; sent as is with every getTravellers request.
     */
    private var deviceId = ""
    private lateinit var travellersUrl: String
    private var authToken = ""
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var existingTravellersAdapter: ExistingTravellersAdapter

    /** set Theme colors */
    fun setColorTheme() {
        // With no stored colour response the whole block is skipped and the layout keeps its own
        // colours.
        ModelPreferencesManager.appColorResponse?.let { colors ->
            val navBgColor: String = colors.navBgColor
            val textTitleColor: String = colors.textTitleColor
            changeColorCode(navBgColor, findViewById<Toolbar>(R.id.toolbar), 3,
                textTitleColor)

            val btnColor = colors.iconsAndButtonsColor
            changeColorCode(btnColor, findViewById(R.id.btnAdd) as LinearLayout, 4,
                colors.textTitleColor)

            changeColorCode(
                colors.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_back),
                0,
                colors.textFieldPlaceholderColor
            )

            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // colour it can parse.
            val color = Color.parseColor(colors.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /** overridden methods */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_existing_customer)

        init()
        setColorTheme()
        updateFirebase("addexistingpassenger", "addExistingPassenger", this)
    }

    //  initialize all views
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = "Travellers List"
        intent = intent
        maxTravellerSize = intent.getIntExtra(getString(R.string.MAX_SELECTION), 0)
        // The extra is read as the same serializable list that onClick puts into the result, so
        // earlier picks survive a round trip through this screen.
        if (intent.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) != null)
            selectedTravellersList.addAll(intent.getSerializableExtra(
                getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>)
        Log.d(TAG, "selectedTravellersList init " + selectedTravellersList.size)
        clickListener()
        // Must run before getTravellersApi, because the request reads authToken when it is built.
        getPrefData()

        if (isNetworkAvailable(this)) {
            getTravellersApi()
        } else
            noNetworkToast(this)
    }

    //  get saved prefs data
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            // Falls back to an empty token if any step of the login response chain is null.
            authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken ?: ""
        }
    }

    private fun getTravellersApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<GetTravellers> = apiService.getTravellers(query, deviceId, authToken)!!
        // The request's string form serves as the url key given to ApiRepo, which passes it back
        // in success and failure.
        travellersUrl = call.request().toString()
        Log.d(TAG, "travellersCall: travellersUrl " + travellersUrl)
        Log.d(TAG, "travellersCall: query $query")
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        // This activity is the ApiListener, so the result arrives in success, error or failure
        // below.
        ApiRepo.callRetrofit(call, this, travellersUrl, this, progressBar, this)
    }

    //  define clickListener for views
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnAdd).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnAdd -> {
                Log.d(TAG, "selectedTravellersList "+selectedTravellersList.size)
                // The limit is inclusive. With a limit of 2, two picks are returned, but three
                // only raise a toast and keep the screen open.
                if (selectedTravellersList.size > maxTravellerSize)
                    toast(this, "You can't select more than $maxTravellerSize passenger")
                else {
                    val intent = Intent()
                    intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                    // The cast succeeds because ArrayList implements Serializable.
                    intent.putExtra(getString(R.string.SELECTED_TRAVELLERS), selectedTravellersList as Serializable)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onClick(view: View, position: Int) {
        Log.d(TAG, "travellersList " +travellersList[position].name)
    }

    override fun success(url: String, response: Any) {
        // The !! throws if the response has no travellers list at all, while an empty list takes
        // the else branch.
        travellersList = (response as GetTravellers).travellersList!!
        if (travellersList.isNotEmpty()) {
            if (selectedTravellersList.isNotEmpty()) {
                // Flags fetched travellers already in the selection so the adapter can show them
                // as checked. With picked ids {5} and fetched ids 3, 5 and 7, only the item with
                // id 5 is flagged.
                for (i in 0..travellersList.size-1) {
                    for (j in 0..selectedTravellersList.size-1) {
                        if (travellersList[i].id == selectedTravellersList[j].id) {
                            travellersList[i].selected = true
                        }
                    }
                }
            }
            setTravellersAdapter()

            findViewById<LinearLayout>(R.id.layout_list).visible()
            findViewById<LinearLayout>(R.id.btnAdd).visible()

            findViewById<TextView>(R.id.tvNoExistingCustomer).gone()
        }
        else {
            // An empty list hides both the list and the add button, so nothing can be returned
            // from this state except by going back.
            findViewById<TextView>(R.id.tvNoExistingCustomer).text = getString(R.string.NO_EXISTING_CUSTOMER)
            findViewById<LinearLayout>(R.id.layout_list).gone()
            findViewById<LinearLayout>(R.id.btnAdd).gone()
            findViewById<TextView>(R.id.tvNoExistingCustomer).visible()
        }
    }

    /**
     * Errors are only logged, so the views stay in their layout state and the user sees no
     * message.
     */
    override fun error(error: String) {
        Log.d(TAG, "error "+error)
    }

    /**
     * Failures are handled the same way: logged only, with no change on screen.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message "+message)
    }

    override fun onItemCheck(travellersList: TravellersList) {
        selectedTravellersList.add(travellersList)
    }

    override fun onItemUncheck(travellersList: TravellersList) {
        try {
            // Walks backwards so that removeAt never shifts an index not yet visited, which lets
            // it remove every duplicate of the id.
            for (i in selectedTravellersList.size-1 downTo 0) {
                if (selectedTravellersList[i].id == travellersList.id) {
                    selectedTravellersList.removeAt(i)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " +e.message)
        }
    }

    //  setup travellers data adapter
    private fun setTravellersAdapter() {
        // A fresh layout manager and adapter are created on each success, which replaces whatever
        // the RecyclerView held before.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTravellersList).layoutManager = layoutManager
        existingTravellersAdapter = ExistingTravellersAdapter(this, this, travellersList, this)
        findViewById<RecyclerView>(R.id.rvTravellersList).adapter = existingTravellersAdapter
    }
}
