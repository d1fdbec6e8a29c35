/*
 * Shows a customer's smart miles point balance and a paged list of their transactions fetched from
 * the server. onResume resets paging and requests page 1, and the scroll listener asks for the
 * next page when the last row is fully visible and pages remain. Results come back through the
 * ApiListener callbacks: success appends rows to the list the adapter shares, while error and
 * failure roll back the page counter. The loading flag stops the scroll listener from asking for
 * another page while one is pending.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.SmartMilesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.CustomerSmartTransaction
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.SmartMilesPointResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog

class SmartMilesPointActivity : AppCompatActivity(), ApiListener, View.OnClickListener {
    private val TAG = "SmartMilesPointActivity"
    lateinit var rvSmartMiles: RecyclerView
    lateinit var adapter: SmartMilesAdapter
    lateinit var layoutManager: LinearLayoutManager
    private var authToken: String = ""
    private var smartMilesPointURL = ""
    /**
     * These are 1-based page counters, and totalPage is overwritten by any response that carries
     * it. Example: with totalPage 3 and pages 1 and 2 loaded, scrolling to the end requests page
     * 3, and after that no more requests are made.
     */
    private var totalPage = 1
    private var currentPageNumber = 1
    /**
     * This is the same list instance given to the adapter, so it is changed in place (add, clear)
     * rather than reassigned, and each change is followed by notifyDataSetChanged.
     */
    private var dataList: MutableList<CustomerSmartTransaction> = ArrayList()
    /**
     * It starts true, so scrolling does nothing until the first callback clears it.
     */
    private var loading: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_miles_point)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.smartMiles)
        rvSmartMiles = findViewById(R.id.rvSmartMilesPointRecord)
        adapter = SmartMilesAdapter(this, dataList)
        layoutManager = LinearLayoutManager(this)
        rvSmartMiles.adapter = adapter
        rvSmartMiles.layoutManager = layoutManager
        rvSmartMiles.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load the next page once the last item is fully visible
                if (!loading && layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    // With an empty list both sides of the check above are -1 (NO_POSITION), so
                    // only this page bound stops a request.
                    if (currentPageNumber < totalPage) {
                        currentPageNumber++
                        callSmartMilesPointApi()
                        // It is set once the call has been issued, and until a callback clears it,
                        // further scroll events skip the request.
                        loading = true
                    }
                }
            }
        })
        getPref()
        clickListener()
        // The seek bar only displays a value: it is fixed at 50 of 100 and disabled so it cannot
        // be dragged.
        seekBar = findViewById(R.id.smartMilesSeekBar)
        seekBar.max = 100
        seekBar.progress = 50
        seekBar.isEnabled = false
    }


    private lateinit var seekBar: SeekBar

    private fun getPref() {
        // toString() on a null chain yields the text "null", so authToken is never empty even when
        // no login is stored.
        authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken.toString()
    }

    private fun callSmartMilesPointApi() {
        val smartMilesPointApi = APIClient.getClient()!!.create(ApiInterface::class.java).getSmartMilesPointApi(authToken, currentPageNumber)
        // The request's string form is kept so success can recognise the reply to this request by
        // comparing the url passed back.
        smartMilesPointURL = smartMilesPointApi.request().toString()
        Log.d(TAG, "smartMilesPointCall: smartMilesPointURL $smartMilesPointURL")
        // The activity is passed as the ApiListener, so the outcome arrives in the callbacks
        // below.
        ApiRepo.callRetrofit(smartMilesPointApi, this@SmartMilesPointActivity, smartMilesPointURL, this@SmartMilesPointActivity, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this@SmartMilesPointActivity)
        findViewById<ImageView>(R.id.ivSmartMilesInfo).setOnClickListener(this@SmartMilesPointActivity)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.ivSmartMilesInfo -> {
                val dialog = BottomSheetDialog(this)
                val sheetView = layoutInflater.inflate(R.layout.smart_miles_info_layout, null)
                dialog.setCancelable(true)
                dialog.setContentView(sheetView)
                dialog.show()
            }
        }
    }

    override fun success(url: String, response: Any) {
        try {
            // Only a reply whose url equals the latest request string is handled here, and
            // anything else shows the server error toast.
            if (smartMilesPointURL.isNotEmpty() && url == smartMilesPointURL) {
                val smartMilesPointResponse = response as SmartMilesPointResponse
                Log.d(TAG, "Response SmartMilesApi: $response")
                loading = false
                if (smartMilesPointResponse.totalPoints != null) {
                    findViewById<TextView>(R.id.tvSmartMilesPointBalance).text = smartMilesPointResponse.totalPoints.toString()
                }
                if (smartMilesPointResponse.totalPage != null) {
                    totalPage = smartMilesPointResponse.totalPage!!
                }
                // Rows are appended rather than replaced, so pages build up in the order they
                // arrive.
                smartMilesPointResponse.customerSmartTransactions.forEach { model ->
                    dataList.add(model)
                }
                if (dataList.size > 0) {
                    findViewById<TextView>(R.id.tvRecentActivity).visible()
                }
                adapter.notifyDataSetChanged()
            } else {
                toast(getString(R.string.server_error))
            }
        } catch (e: Exception) {
            // Any exception here, such as a failed cast, is only logged.
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    override fun error(error: String) {
        toast(error)
        Log.d(TAG, "SmartMiles call error message : $error")
        // This undoes the scroll listener's increment so the next scroll to the end asks for the
        // same page again, and page 1 is never decremented. Example: page 3 fails, the counter
        // returns to 2, and the next scroll requests page 3.
        if (loading && currentPageNumber > 1) currentPageNumber--
        loading = false
    }

    override fun onResume() {
        super.onResume()
        if (this.isNetworkAvailable()) {
            // Each resume starts over, with counters back to 1 and rows cleared before page 1 is
            // requested, so returning to the screen does not duplicate rows.
            currentPageNumber = 1
            totalPage = 1
            dataList.clear()
            adapter.notifyDataSetChanged()
            callSmartMilesPointApi()
        } else {
            this.noNetworkToast()
        }
    }

    override fun failure(message: String, url: String) {
        toast(message)
        Log.d(TAG, "SmartMiles call failure message : $message")
        // This does the same rollback as error, and the url argument is not used.
        if (loading && currentPageNumber > 1) currentPageNumber--
        loading = false
    }

}
