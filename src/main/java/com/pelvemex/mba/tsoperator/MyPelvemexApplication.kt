/*
 * Sets up process-wide state when the app starts: a static Context, the preferences store and
 * Firebase, all before any activity's onCreate runs.
 */
package com.pelvemex.mba.tsoperator

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.google.firebase.FirebaseApp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

class MyPelvemexApplication : Application() {
    companion object {
        /**
         * Null until onCreate runs; it then holds the application context, not an activity.
         */
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        ModelPreferencesManager.with(this)
        // Options come from values/google_services.xml (no Firebase project is reachable here).
        FirebaseApp.initializeApp(this)
    }
}
