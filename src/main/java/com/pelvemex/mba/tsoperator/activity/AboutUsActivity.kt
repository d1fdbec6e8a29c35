/*
 * Shows an About Us screen from values already held in AppData and makes no request itself. The
 * contact text has one "label value" line per contact that is present. For example, with the head
 * office number null or empty it has two lines, the email line and then the helpline line. With
 * none of the three it is empty.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import kotlinx.android.synthetic.main.activity_about_us.*

/** The operator's name and contacts, as held in AppData from the operator meta. */
class AboutUsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        tv_back.text = "About Us"
        tvOperatorName.text = AppData.operatorName
        // Only the contacts the meta supplied are listed.
        tvAboutContent.text = listOf(
            "Email : " to AppData.operatorEmail,
            "Head Office : " to AppData.headOfficeNumber,
            "Customer Helpline : " to AppData.customerHelplineNumber
        ).filter { !it.second.isNullOrEmpty() }.joinToString("\n") { it.first + it.second }
        btn_back.setOnClickListener(this)
        setColorTheme()
    }

    // Does nothing when no colour response has been saved, so the layout's own colours stay. Every
    // activity in this document themes itself the same way.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, toolbar_image_back, 7, it.textFieldPlaceholderColor)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }
}
