/*
 * Shows the terms and conditions page in a WebView with JavaScript enabled, under a toolbar
 * recoloured from the stored app colour settings. A WebViewClient shows the progress bar while a
 * page loads and hides it when loading finishes. It also sends every link navigation back to the
 * same terms address instead of following the link. The hardware back key first steps back through
 * WebView history and only then leaves the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class TermsAndConditionActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * This address (setting terms.url) is loaded first and is reloaded for every link the page
     * follows.
     */
    private var url = System.getProperty("terms.url", "http://terms.example/mobile_terms?")!!
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        init()
        setColorTheme()
    }

    /**
     * This does nothing if no colour response is stored, and Color.parseColor throws
     * IllegalArgumentException for a colour string it cannot read.
     */
    fun setColorTheme(){
        val colorCode = ModelPreferencesManager.getAppColorResponse()
        colorCode?.let {
            val toolBar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(colorCode.navBgColor, toolBar, 3, colorCode.textTitleColor)
            changeColorCode(colorCode.textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back), 0, colorCode.textFieldPlaceholderColor)
            val color = Color.parseColor(colorCode.textFieldPlaceholderColor)
            // SRC_IN paints the back arrow in the parsed colour while keeping the arrow's shape.
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.termsAndCondition)
        // The client is set before loadUrl so that the first load already shows and hides the
        // progress bar.
        findViewById<WebView>(R.id.webView).webViewClient = WebTermsAndCondition(this@TermsAndConditionActivity, url)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).loadUrl(url)
        clickListener()
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this@TermsAndConditionActivity)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key, so the activity stays open while the WebView still has
        // pages to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Inside onPageStarted and onPageFinished the url parameter shadows this property, but
     * shouldOverrideUrlLoading has no such parameter, so it loads the stored address.
     */
    class WebTermsAndCondition(private val activity: Activity, private val url: String) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The progress bar is looked up in the activity's layout on every call, not cached.
            activity.findViewById<ProgressBar>(R.id.progress_bar).visible()
        }

        // Any link navigation reloads the terms page instead
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            super.shouldOverrideUrlLoading(view, request)
            view?.loadUrl(url)
            // Returning true stops the WebView from loading the requested link itself.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.findViewById<ProgressBar>(R.id.progress_bar).gone()
        }
    }
}
