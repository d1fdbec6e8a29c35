/*
 * Hosts the bottom navigation bar and its nav host fragment, and sets up that bar from stored
 * settings: it colours the tabs, hides some of them and can jump to the bookings tab. It also
 * shows a pending cloud message popup once, stores a messaging token when none is saved, and
 * passes calendar and city picks returned from other screens on to HomeFragment. State is shared
 * through ModelPreferencesManager and AppData. The companion `navView` is assigned in onCreate,
 * and the tab-hiding helpers read it. Pressing back on the home tab asks for confirmation, and
 * okClick or cancelClick then acts on that dialog.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.MyContextWrapper
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Locale

@Suppress("NAME_SHADOWING")
class HomeActivity : AppCompatActivity(), ApiListener, AlertDialogListener {

    /**
     * Used by some of the logs here; others pass the literal "TAG".
     */
    private val TAG = HomeActivity::class.java.simpleName

    /**
     * Holds only the exit confirmation from onBackPressed, so okClick and cancelClick can cancel
     * it; the notification popup uses its own local dialog.
     */
    private var dialog: AlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        Log.d("TAG", "onCreate: default shared prefrence ${ModelPreferencesManager.getSelectedLanguage()}")
        Log.d("navigated back", "abcd")
        // A null or empty stored message skips the popup; showNotificationAlert clears the stored
        // message, so it appears only once.
        if ((ModelPreferencesManager.getString("pref cloud message") != null)) {
            if (ModelPreferencesManager.getString("pref cloud message")!!.isNotEmpty()) {
                showNotificationAlert()
                Log.d(
                    "sos",
                    (ModelPreferencesManager.getString("pref cloud message")).toString()
                )
            }
        }
        // Must be assigned before removeTextLabel and removeTextLabel2 run below, because they
        // read this lateinit companion field.
        navView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.navigation_home,
                R.id.navigation_my_booking,
                R.id.navigation_more,
                R.id.navigation_contact_us
            )
        )
        navView.setupWithNavController(navController)
        // The bookings tab is selected only when both the general login holds and the caller
        // passed the extra as true; the visibility check keeps a hidden item from being selected.
        val isViewMyBookings: Boolean = intent.getBooleanExtra("isViewMyBookings", false)
        if ((AppData.isGeneralLogin()) && isViewMyBookings) {
            val navigation_my_booking: View = navView.findViewById(R.id.navigation_my_booking)
            if (navigation_my_booking.visibility == View.VISIBLE)
                navView.selectedItemId = R.id.navigation_my_booking;
        }
        // The negated attribute matches unchecked items, which get the shadow colour; checked
        // items get navBgColor. Color.parseColor throws IllegalArgumentException if that stored
        // string is not a colour.
        ModelPreferencesManager.getAppColorResponse()?.let { colorCodeModel ->
            val states =
                ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_checked),
                        intArrayOf(android.R.attr.state_checked)
                    ), intArrayOf(
                        ContextCompat.getColor(this, R.color.colorBlackShadow),
                        Color.parseColor(colorCodeModel.navBgColor)
                    )
                )
            navView.itemIconTintList = states
            navView.itemTextColor = states
        }

        // For a non-general login, the bookings tab is hidden.
        if (!AppData.isGeneralLogin()) {
            removeTextLabel()
        }

        if (!AppData.showContactUs) {
            removeTextLabel2()
        }

        AppData.addMoney = false

        // The token is requested only when none is stored; the callback runs asynchronously and
        // saves only a non-empty result.
        if (ModelPreferencesManager.getString("pref fcm token").isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                var fcm_registration_id = task.result
                if (!fcm_registration_id.isNullOrEmpty())
                    fcm_registration_id?.let {
                        ModelPreferencesManager.putString(
                            "pref fcm token",
                            it
                        )
                    }
                Log.d("TAG", fcm_registration_id!!)
            }
        }
        // Resets the shared date values each time this screen is created.
        AppData.nextDate = ""
        AppData.arrivalDate = ""
        isVirtualPaymentEnabled(AppData.payment_types)
    }

    /**
     * Only RESULT_OK is handled. A result carrying SCREEN_TAG from CalendarActivity sends a date
     * to HomeFragment; any other result is treated as a city pick. Both paths require the nav
     * host's first child fragment to be HomeFragment, or the cast throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                var screenTag = data.getStringExtra(getString(R.string.SCREEN_TAG))!!
                if (CalendarActivity.TAG == screenTag) {
                    val navHostFragment =
                        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                    val fragment =
                        (navHostFragment as NavHostFragment).childFragmentManager.fragments[0] as HomeFragment

                    // A missing extra becomes the string "null", not a Kotlin null, because
                    // toString is applied to a nullable String.
                    val calenderDate = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    fragment.getCalenderDate(calenderDate)
                }
            } else {
                // With null data, all three values become "null". The type then matches neither
                // branch, so nothing is stored, but HomeFragment still receives the three values.
                val cityType = data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
                val cityName = data?.getStringExtra(getString(R.string.SELECTED_CITY_NAME)).toString()
                val cityId = data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

                // Source and destination use separate preference keys, each with a name key and an
                // id key.
                if (cityType == getString(R.string.selectSource)) {
                    ModelPreferencesManager.putString("pref source", cityName)
                    ModelPreferencesManager.putString("pref source id", cityId)
                } else if (cityType == getString(R.string.selectDestination)) {
                    ModelPreferencesManager.putString("pref dest", cityName)
                    ModelPreferencesManager.putString("pref dest id", cityId)
                }

                Log.d(TAG, "selectedCityName=> $cityName selectedCityId $cityId selectedCityType $cityType")

                val navHostFragment =
                    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                val fragment =
                    (navHostFragment as NavHostFragment).childFragmentManager.fragments[0] as HomeFragment
                fragment.getDataFromActivity(cityId, cityName, cityType)
            }
        }
    }

    /**
     * On the home tab, back opens an exit confirmation instead of leaving; every other tab falls
     * through to the default back handling.
     */
    override fun onBackPressed() {
        Log.d("back pressed", "12345")
        when (findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId) {

            R.id.navigation_home -> {
                dialog = DialogUtils.alertFunction(
                    this,
                    resources.getString(R.string.exit),
                    resources.getString(R.string.wantToExit),
                    resources.getString(R.string.yes),
                    resources.getString(R.string.no),
                    this
                )
            }
            R.id.navigation_my_booking -> {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * API failures and errors are shown to the user as toasts.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(message)
    }

    override fun success(url: String, response: Any) {
    }

    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(error)
    }

    /**
     * Closes the dialog and then finishAffinity, which also finishes the activities below this one
     * in the same task, so the app exits.
     */
    override fun okClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
        finish()
        finishAffinity()
    }

    /**
     * Only dismisses the dialog, and the user stays on the home tab.
     */
    override fun cancelClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }

    }

    /**
     * Builds a non-cancelable popup from the stored message and image, then clears both keys so
     * the popup is not shown again.
     */
    private fun showNotificationAlert() {
        val imgUrl = (ModelPreferencesManager.getString("pref cloud image"))
        val message = (ModelPreferencesManager.getString("pref cloud message"))
        val dialogBuilder = AlertDialog.Builder(this)
        val dialog = dialogBuilder.create()
        val layoutInflater = LayoutInflater.from(this)
        val dialogview = layoutInflater.inflate(R.layout.popup_notification, null)
        val alertExitTextView = dialogview.findViewById<TextView>(R.id.cancel_button)
        dialog.setCancelable(false)

        var appColorResponse = ModelPreferencesManager.getAppColorResponse()
        appColorResponse?.let { alertExitTextView.setTextColor(Color.parseColor(it.iconsAndButtonsColor)) }

        // Messages of up to 95 characters go in the small text view; longer ones go in the scroll
        // view. For example, a 96-character message is shown scrollable.
        if (message == null || message.isEmpty()) {
            dialogview.findViewById<TextView>(R.id.fcm_small_message).visibility = View.GONE
            dialogview.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.GONE
        } else if (message.length <= 95) {
            dialogview.findViewById<TextView>(R.id.fcm_small_message).visibility = View.VISIBLE
            dialogview.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.GONE
            dialogview.findViewById<TextView>(R.id.fcm_small_message).text = message
        } else {
            dialogview.findViewById<TextView>(R.id.fcm_small_message).visibility = View.GONE
            dialogview.findViewById<ScrollView>(R.id.fcm_big_message_scroll).visibility = View.VISIBLE
            dialogview.findViewById<TextView>(R.id.fcm_big_message).text = message
        }

        // With no stored image URL, the image view is hidden; otherwise Glide loads the URL into
        // it.
        if (imgUrl == null || imgUrl.isEmpty())
            dialogview.findViewById<ImageView>(R.id.fcm_image).visibility = View.GONE
        else {
            dialogview.findViewById<ImageView>(R.id.fcm_image).visibility = View.VISIBLE
            Glide.with(this)
                .load(imgUrl)
                .into(dialogview.findViewById(R.id.fcm_image))
        }
        // The notification is shown only once
        ModelPreferencesManager.putString("pref cloud message", null)
        ModelPreferencesManager.putString("pref cloud image", null)

        dialogview.findViewById<TextView>(R.id.cancel_button).setOnClickListener {
            dialog.cancel()
        }
        // The inflated view is set on the dialog before show.
        dialog.setView(dialogview)
        dialog.show()
    }

    /**
     * Changes the JVM default locale and this activity's resource configuration, so strings loaded
     * afterwards use `lang`.
     */
    fun setLanguage(lang: String) {
        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val config = resources.configuration
        config.setLocale(myLocale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }


    /**
     * Wraps the base context with the stored language before the activity loads resources. A null
     * newBase throws here because of the non-null assertion.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            MyContextWrapper.wrap(
                newBase!!,
                ModelPreferencesManager.getSelectedLanguage()
            )
        )
    }

    companion object {
        /**
         * Static reference to the current activity's navigation bar, set in onCreate; the helpers
         * below throw UninitializedPropertyAccessException if called before that.
         */
        lateinit var navView: BottomNavigationView

        @SuppressLint("PrivateResource")
        fun removeTextLabel() {
            val menuView: View? =
                navView.findViewById(R.id.navigation_my_booking)
            if (menuView != null) {
                if (menuView is MenuView.ItemView) {
                    menuView.gone()
                }
            }
        }

        @SuppressLint("PrivateResource")
        fun removeTextLabel2() {
            val menuView: View? =
                navView.findViewById(R.id.navigation_contact_us)
            if (menuView != null) {
                if (menuView is MenuView.ItemView) {
                    menuView.gone()
                }
            }
        }
    }

    /**
     * Performs a case-sensitive substring test on the payment-types string. For example, "Cash, Rb
     * Pass" stores true, while null or "rb pass" stores false.
     */
    private fun isVirtualPaymentEnabled(nrsonpayment: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${nrsonpayment?.contains("Rb Pass")}")
        if (nrsonpayment != null && (nrsonpayment.contains("Rb Pass")))
            ModelPreferencesManager.putVirtualPayment(true)
        else
            ModelPreferencesManager.putVirtualPayment(false)
    }

}
