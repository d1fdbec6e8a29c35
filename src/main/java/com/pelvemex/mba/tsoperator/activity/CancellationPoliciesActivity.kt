/*
 * Shows the operator's cancellation policies as a vertical list fetched from the server once,
 * during onCreate. init sets the title and back button, and starts the request only if the network
 * is available; otherwise it shows a toast. The activity implements ApiListener and passes itself
 * to ApiRepo.callRetrofit, so the list returns through success, while error and failure just show
 * a toast. Theme colours from saved preferences are applied after init, and only when a colour
 * response is stored.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_cancellation_policies.*

class CancellationPoliciesActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = CancellationPoliciesActivity::class.java.simpleName

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var cancellationPolicyAdapter: CancellationPolicyAdapter
    // Assigned only in success, which must run before setPolicyAdapter reads it.
    private lateinit var cancellationPolicyList: MutableList<CancellationPolicyModel>
    // Holds the request's string form, set just before the call is handed to ApiRepo and used as
    // its URL key.
    private lateinit var policyUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellation_policies)
        init()
        setColorTheme()
    }

    fun setColorTheme() {
        var appRole = ModelPreferencesManager.getAppColorResponse();
        if (appRole != null) {

            var navBgColor = appRole.navBgColor
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(navBgColor,toolbar,3,appRole.textTitleColor)



            changeColorCode(appRole.textFieldPlaceholderColor,findViewById<TextView>(R.id.tv_back),0,
                appRole.textFieldPlaceholderColor)

            // Color.parseColor throws IllegalArgumentException if the stored placeholder colour is
            // not a valid colour string.
            val color = Color.parseColor(appRole.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun cancellationPolicyApi() {
        val apiInterface: ApiInterface
        // A null client throws NullPointerException here, and no try block surrounds this call, so
        // it would propagate out of onCreate.
        val apiClient = APIClient.getClient()!!
        apiInterface = apiClient.create(ApiInterface::class.java)
        val urlCall = apiInterface.cancellationPolicy()
        policyUrl = urlCall.request().toString()
        Log.d(TAG, "cancellationPolicyCall: policyUrl $policyUrl")
        ApiRepo.callRetrofit(urlCall, this, policyUrl, this, progress_bar, this)
    }

    private fun init() {
        tv_back.text = getString(R.string.cancellationPolicies)
        clickListener()
        // The network is checked only here, at creation; without it the list stays empty.
        if (isNetworkAvailable(this)) {
            cancellationPolicyApi()
        } else {
            noNetworkToast(this)
        }

    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    override fun success(url: String, response: Any) {
        // Generic types are erased at runtime, so this cast checks only that the response is a
        // MutableList; a non-list response throws ClassCastException.
        cancellationPolicyList = response as MutableList<CancellationPolicyModel>
        // An empty list leaves the RecyclerView without an adapter, so nothing is shown and no
        // message appears.
        if (cancellationPolicyList.isNotEmpty()) {
            setPolicyAdapter()
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    private fun setPolicyAdapter() {
        // Each call builds a fresh layout manager and adapter around the current list, replacing
        // any earlier ones.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCancellationPolicies.layoutManager = layoutManager
        cancellationPolicyAdapter = CancellationPolicyAdapter(this, cancellationPolicyList)
        rvCancellationPolicies.adapter = cancellationPolicyAdapter
    }

}
