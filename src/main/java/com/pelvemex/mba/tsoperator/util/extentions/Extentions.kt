@file:JvmName("Extentions")

package com.pelvemex.mba.tsoperator.util.extentions

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.widget.Toast

// Each helper is called both as an extension and as a plain function; the plain forms
// carry their own JVM names, since both forms compile to the same signature.

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

fun Context.toast(message: String?) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("toastIn")
fun toast(context: Context, message: String?) = context.toast(message)

fun Context.noNetworkToast() = toast("No internet connection")

@JvmName("noNetworkToastIn")
fun noNetworkToast(context: Context) = context.noNetworkToast()

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    @Suppress("DEPRECATION")
    return manager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()

/** Ignores touches while a server call runs (RetrofitCallback lifts it). */
fun Activity.blockInput() {
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}

fun Activity.unBlockInput() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}
