/*
 * Wraps one private SharedPreferences file. with() must run before any other call, because every
 * accessor reads the lateinit preferences field, which throws until it is set. Objects are stored
 * through put() as Gson JSON under a key. They come back through the reified get(), which rebuilds
 * the full generic type, so the list getters decode to an ArrayList of the element class. String
 * and Boolean accessors read the file directly. Every write uses apply(), so it is committed
 * asynchronously.
 */
package com.pelvemex.mba.tsoperator.pref

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/** The app's stored settings and session; objects are kept as Gson JSON. MyPelvemexApplication calls with(). */
object ModelPreferencesManager {
    private const val PREFERENCES_FILE_NAME = "tsoperator_preferences"
    private lateinit var preferences: SharedPreferences
    private val gson = Gson()

    /**
     * Calling this again just rebinds to the same named file.
     */
    fun with(context: Context) {
        preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Exposes the raw SharedPreferences, so callers can read or write keys outside these helpers.
     */
    fun getPreferences() = preferences

    /**
     * Gson turns a null obj into the JSON text "null", which get() later decodes back to null.
     */
    fun <T> put(obj: T, key: String) = preferences.edit().putString(key, gson.toJson(obj)).apply()

    /**
     * Inline and reified, so the anonymous TypeToken keeps T's type arguments. A missing key
     * returns null without calling Gson.
     */
    private inline fun <reified T> get(key: String): T? =
        preferences.getString(key, null)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

    /** A missing key reads as "" (most callers assert the value with !!). */
    fun getString(key: String): String? = preferences.getString(key, "")
    /**
     * A null value goes to the editor's putString, which Android treats as removing the key.
     */
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
    fun removeString(key: String) = preferences.edit().remove(key).apply()

    /**
     * Returns null when the key was never stored, so callers can tell unset from false.
     */
    fun getBoolean(key: String): Boolean? = if (preferences.contains(key)) preferences.getBoolean(key, false) else null
    /**
     * A null value removes the key, so a later getBoolean returns null again.
     */
    fun putBoolean(key: String, value: Boolean?) =
        preferences.edit().apply { if (value == null) remove(key) else putBoolean(key, value) }.apply()

    /**
     * Unlike getBoolean, a missing key reads as false, never null.
     */
    fun getPromotionBoolean(key: String): Boolean? = preferences.getBoolean(key, false)
    fun putPromotionBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * Removes every key in the file, including the session, the language and the cached lists.
     */
    fun clearAll() = preferences.edit().clear().apply()

    /**
     * The JvmName gives this getter its own JVM name, which avoids a clash with the explicit
     * getAppColorResponse() below.
     */
    @get:JvmName("appColorResponse")
    val appColorResponse: AppColorCodes? get() = get("appColorCodes")
    fun getAppColorResponse() = appColorResponse
    fun putAppColorCodes(colors: AppColorCodes?) = put(colors, "appColorCodes")

    /**
     * Same renaming as appColorResponse, for the same clash with getLoginResponse().
     */
    @get:JvmName("loginResponse")
    val loginResponse: LoginModel? get() = get("loginResponse")
    fun getLoginResponse() = loginResponse
    fun putLoginResponse(model: LoginModel) = put(model, "loginResponse")

    /**
     * Defaults to "en" when nothing was stored, unlike getString, which defaults to "".
     */
    fun getSelectedLanguage(): String? = preferences.getString("selectedLanguage", "en")
    fun putSelectedLanguage(lang: String) = putString("selectedLanguage", lang)

    /**
     * Goes through getString, so an unset format reads as "" rather than null.
     */
    fun getServerDateFormat() = getString("serverDateFormat")
    fun putServerDateFormat(format: String?) = putString("serverDateFormat", format)

    fun getChatConfig(): WhatsappConfiguration? = get("chatConfig")
    fun putChatConfig(config: WhatsappConfiguration) = put(config, "chatConfig")

    /**
     * Decoded as ArrayList<Origin>, so the list returned is mutable.
     */
    fun getOriginCity(): MutableList<Origin>? = get<ArrayList<Origin>>("originCity")
    fun putOriginCity(list: MutableList<Origin>) = put(list, "originCity")

    fun getDestinationCity(): MutableList<Destination>? = get<ArrayList<Destination>>("destinationCity")
    fun putDestinationCity(list: MutableList<Destination>) = put(list, "destinationCity")

    fun getSingleDestinationPairList(): List<SingleDestinationPair>? = get<ArrayList<SingleDestinationPair>>("singleDestinationPair")
    fun putSingleDestinationPairList(list: MutableList<SingleDestinationPair>) = put(list, "singleDestinationPair")

    fun getOfflineRecentSearch(): MutableList<RecentSearch>? = get<ArrayList<RecentSearch>>("offlineRecentSearch")
    /**
     * A null list is stored as the JSON "null" and reads back as null.
     */
    fun putOfflineRecentSearch(list: MutableList<RecentSearch>?) = put(list, "offlineRecentSearch")

    @get:JvmName("virtualPayment")
    val virtualPayment: Boolean? get() = getBoolean("virtualPayment")
    fun getVirtualPayment() = virtualPayment
    fun putVirtualPayment(enabled: Boolean) = putBoolean("virtualPayment", enabled)

    /**
     * Reads "" when no number has been stored.
     */
    fun getPhoneNumber() = getString("phoneNumber")
    fun setPhoneNumber(phone: String) = putString("phoneNumber", phone)

    /** Which GST fields (pin code, state, city) are "mandatory"; nothing in the app stores it yet. */
    fun getGSTValidation(): PinCodeDetailsResponse? = get("gstValidation")
}
