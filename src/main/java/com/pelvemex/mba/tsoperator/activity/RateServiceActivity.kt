/*
 * Shows a list of service-feedback questions for one booking and posts the user's ratings back to
 * the server. On start it reads the PNR from the launching intent, themes the toolbar and submit
 * button, and, when online, requests the questions through ApiRepo.callRetrofit with this activity
 * as listener. success handles both the question response and the rating-update response, telling
 * them apart by comparing the reported url with rateUrl. rateServiceList is shared state: success
 * fills it, the adapter displays it, onRatingBarChange writes ratings into it, and
 * updateFeedbackApi serializes it when submit is tapped. A successful update opens HomeActivity
 * and closes this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.RateServiceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.JsonArray

import kotlinx.android.synthetic.main.activity_rate_service.*

import org.json.JSONObject

import okhttp3.MediaType
import okhttp3.RequestBody

// used to rate for given service
class RateServiceActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener,
    ApiListener, OnRatingBarChangeListener {
    private val TAG: String = "RateServiceActivity"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rateServiceAdapter: RateServiceAdapter
    /**
     * Holds one entry per question, in server order, so a list index equals both the adapter
     * position and the JSON key sent on update.
     */
    private var rateServiceList: MutableList<RateService> = mutableListOf()

    private var pnrNumber: String = ""
    private var deviceId: String = ""
    /**
     * The stored request descriptions act as tags: success compares the url it receives against
     * rateUrl to decide which response it is handling.
     */
    private lateinit var rateUrl: String
    private lateinit var updateFeedbackUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_service)

        init()
    }

    private fun init() {
        var intent: Intent = intent
        // The extra key is a string resource, so the caller must put the PNR under the same
        // resource string; if the extra is absent, pnrNumber stays at its default.
        if (intent.hasExtra(this@RateServiceActivity.getString(R.string.PNR_NUMBER))) {
            pnrNumber = intent.getStringExtra(this@RateServiceActivity.getString(R.string.PNR_NUMBER))!!
        }

        tv_back.setText(getString(R.string.rateService))

        setColorTheme()
        clickListener()

        // Questions are requested only when a network is available; otherwise a toast is shown and
        // the list stays empty.
        if (isNetworkAvailable(this)) {
            feedbackQueriesApi()
        } else {
            noNetworkToast(this)
        }
    }

    /**
     * Theming is skipped entirely when no saved colour response exists; Color.parseColor throws
     * IllegalArgumentException for a malformed colour string.
     */
    fun setColorTheme() {
        val colorCode = ModelPreferencesManager.getAppColorResponse()
        if (colorCode != null) {
            changeColorCode(
                colorCode.iconsAndButtonsColor,
                btnSubmit, 11,
                colorCode.textTitleColor
            )

            changeColorCode(
                colorCode.navBgColor,
                toolbar, 3,
                colorCode.textTitleColor
            )

            changeColorCode(
                colorCode.textFieldPlaceholderColor, tv_back, 0,
                colorCode.textFieldPlaceholderColor
            )

            // The back-arrow icon gets the same colour as the back text so the two match.
            val pickupImageColor = Color.parseColor(colorCode.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(pickupImageColor, PorterDuff.Mode.SRC_IN)

        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    private fun feedbackQueriesApi() {
        // The non-null assertion throws if getClient returns null.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val mCall = apiInterface.feedbackQueries()
        // Request.toString gives a description containing the method and URL, captured before the
        // call so the later callback can be matched.
        rateUrl = mCall.request().toString()
        Log.d(TAG, "feedbackQueriesCall: rateUrl $rateUrl")

        ApiRepo.callRetrofit(
            mCall,
            this@RateServiceActivity,
            rateUrl,
            this,
            progress_bar,
            this
        )
    }

    private fun updateFeedbackApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val jsonObject = JSONObject()

        // each rating is keyed by its question's position
        for (i in 0..rateServiceList.size-1) {
            jsonObject.put(i.toString(), rateServiceList[i].rating)
        }
        // For example, two questions rated 4 and 3.5 produce keys "0" and "1" holding those
        // ratings, next to pnr_number, device_id, action, controller and format.
        jsonObject.put("pnr_number", pnrNumber)
        jsonObject.put("device_id", deviceId)
        jsonObject.put("action", "update_feedback_ratings")
        jsonObject.put("controller", "api")
        jsonObject.put("format", "json")

        val body: RequestBody =
            RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString()
            );

        // The PNR and device id are passed as call arguments as well as inside the JSON body.
        val updateFeedbackCall = apiInterface.updateFeedbackRating(pnrNumber, deviceId, body)
        updateFeedbackUrl = updateFeedbackCall.request().toString()

        Log.d(TAG, "updateFeedbackCall: updateFeedbackUrl $updateFeedbackUrl")

        ApiRepo.callRetrofit(
            updateFeedbackCall,
            this@RateServiceActivity,
            updateFeedbackUrl,
            this,
            progress_bar,
            this
        )
    }

    override fun success(url: String, response: Any) {
        // Any response whose url differs from rateUrl falls to the else branch and is treated as
        // the rating-update result.
        if (rateUrl.equals(url)) {
            try {
                // If the response is not a JsonArray, the ClassCastException is caught below and
                // only logged, so the feedback layout keeps its current visibility.
                val jsonArray = response as JsonArray
                Log.d(TAG, "jsonArray " + jsonArray.size())

                if (jsonArray.size() > 0) {
                    for (i in 0..jsonArray.size() - 1) {
                        val jsonObject = jsonArray.get(i).asJsonObject

                        // each object holds a single key whose value is the question text
                        val keys = jsonObject.keySet().toString().replace("[", "").replace("]", "")
                        // JsonElement.toString keeps the JSON quotes around a string, so they are
                        // stripped to leave the plain question text.
                        val value = jsonObject.get(keys).toString().replace("\"", "")

                        Log.d(TAG, "jsonArray keys " + keys + " value " + value)

                        val rateService = RateService()
                        rateService.question = value
                        // Every rating starts at 0.0, so a question the user never touches is
                        // submitted as 0.
                        rateService.rating = 0.0

                        rateServiceList.add(rateService)
                    }

                    // The feedback section is shown only when at least one question arrived.
                    findViewById<RelativeLayout>(R.id.layoutFeedback).visible()
                    setRateServiceAdapter()

                } else {
                    findViewById<RelativeLayout>(R.id.layoutFeedback).gone()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        } else {
            val updateFeedbackRating = response as UpdateFeedbackRating

            Log.d(TAG, "updateFeedbackRating " + updateFeedbackRating.message)

            if (updateFeedbackRating.message != null) {
                toast(this, updateFeedbackRating.message!!)
            }


            // Starting HomeActivity and then calling finish removes this screen from the back
            // stack.
            var intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Errors and failures only show a toast; the screen stays open, so submit can be tapped again.
     */
    override fun error(error: String) {
        toast(this, error)

    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    /**
     * The adapter receives the same list instance, so ratings written in onRatingBarChange are
     * what updateFeedbackApi later sends.
     */
    private fun setRateServiceAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvRateList.layoutManager = layoutManager
        rateServiceAdapter = RateServiceAdapter(this, this,this, rateServiceList)
        rvRateList.adapter = rateServiceAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnSubmit -> {
                if (isNetworkAvailable(this)) {
                    updateFeedbackApi()
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    /**
     * Row clicks from OnItemClickListener are accepted but ignored.
     */
    override fun onClick(view: View, position: Int) {

    }

    /**
     * pos is the adapter position, used directly as the index into rateServiceList; the Float
     * rating is widened to Double for storage.
     */
    override fun onRatingBarChange(pos: Int, ratingRate: Float) {
        Log.d(TAG, "rating==> "+ratingRate)
        rateServiceList[pos].rating = ratingRate.toDouble()
    }
}
