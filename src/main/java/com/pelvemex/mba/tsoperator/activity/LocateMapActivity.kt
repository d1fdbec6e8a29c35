/*
 * Displays a point's name and landmark from intent extras. On the button it opens the point in
 * whatever app handles a maps link. The coordinates stay as text in the intent until the button is
 * pressed, and are then parsed and formatted into that link.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import kotlinx.android.synthetic.main.activity_locate_map.*

import java.util.Locale

/**
 * Shows a boarding or dropping point with its landmark; the button hands the point's coordinates
 * to a maps app.
 */
class LocateMapActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_map)
        tv_back.text = intent.getStringExtra(getString(R.string.BOARDING_OR_DROPPING))
        tvPointName.text = intent.getStringExtra(getString(R.string.BoardingPoint))
        tvLandmark.text = intent.getStringExtra(getString(R.string.LANDMARK))
        btn_back.setOnClickListener(this)
        btnOpenMap.setOnClickListener(this)
        setColorTheme()
    }

    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.iconsAndButtonsColor, btnOpenMap, 11, it.textTitleColor)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, toolbar_image_back, 7, it.textFieldPlaceholderColor)
        }
    }

    /**
     * Only the back button and the map button are handled.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            // Latitude "12.5" and longitude "77.25" give q=loc:12.500000,77.250000, since %f
            // prints six decimals. A missing extra throws NullPointerException at !!, and
            // non-numeric text throws NumberFormatException, both before any app opens.
            R.id.btnOpenMap -> {
                // Same link as the contact-us rows; Locale.ENGLISH keeps '.' as the decimal separator.
                val uri = String.format(
                    Locale.ENGLISH,
                    "http://maps.google.com/maps?q=loc:%f,%f",
                    intent.getStringExtra(getString(R.string.LATITUDE))!!.toDouble(),
                    intent.getStringExtra(getString(R.string.LONGITUDE))!!.toDouble()
                )
                // If no installed app handles ACTION_VIEW for this URI, startActivity throws
                // ActivityNotFoundException.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            }
        }
    }
}
