/*
 * Displays terms text handed over in the launching intent, under a toolbar with a back button.
 * onCreate fills the text and the title and wires the back button, then applies the saved colour
 * theme to the toolbar, the back text and the back icon.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

import kotlinx.android.synthetic.main.activity_read_terms.*

class ReadTermsActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_terms)

        init()
        setColorTheme()
    }

    private fun init() {
        // If the intent has no extra under the TERMS resource key, getStringExtra returns null and
        // the TextView shows empty text.
        tvTerms.text = intent.getStringExtra(getString(R.string.TERMS))
        tv_back.text = getString(R.string.readTerms)

        clickListener()
    }

    // Theming is skipped when no saved colour response exists; a malformed colour string makes
    // Color.parseColor throw.
    fun setColorTheme() {
        val colorCode = ModelPreferencesManager.getAppColorResponse()
        if (colorCode != null) {
            changeColorCode(
                colorCode.navBgColor,
                toolbar, 3,
                colorCode.textTitleColor
            )

            changeColorCode(
                colorCode.textFieldPlaceholderColor, tv_back, 0,
                colorCode.textFieldPlaceholderColor
            )

            val pickupImageColor = Color.parseColor(colorCode.textFieldPlaceholderColor)

            toolbar_image_back.setColorFilter(pickupImageColor, PorterDuff.Mode.SRC_IN)

        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    // Only the back button is handled; it behaves like the system back action.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }
}
