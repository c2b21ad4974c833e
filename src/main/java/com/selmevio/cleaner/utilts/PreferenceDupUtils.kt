/*
 * Keeps cleaner-app settings in one private SharedPreferences file that init opens; until then,
 * getters fall back to their defaults. The language code and language index are stored under fixed
 * keys.
 */
package com.selmevio.cleaner.utilts

import android.content.Context
import android.content.SharedPreferences

object PreferenceDupUtils {
    private const val SHARED_PREFERENCES_NAME = "clean_app_sf"
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context?) {
        // A null context leaves preferences null, so every getter
        // below returns its default and every put is silently dropped.
        preferences = context?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getInstance(): SharedPreferences? {
        return preferences
    }

    @JvmStatic
    fun getString(key: String): String {
        return if (preferences != null) {
            // The platform-typed result may be null, so the elvis guarantees a non-null String; a
            // missing key already yields the empty default.
            preferences!!.getString(key, "") ?: ""
        } else ""
    }

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun getLanguage(): String? {
        // Gives "en" when nothing is saved, and null only when init has not opened the file.
        return preferences?.getString("clean_language", "en")
    }

    fun saveLanguage(language: String?) {
        preferences?.edit()?.putString("clean_language", language)?.apply()
    }

    fun getLanguageIndex(): Int {
        return preferences?.getInt("clean_languageindex", 0) ?: 0
    }

    fun saveLanguageIndex(index: Int) {
        preferences?.edit()?.putInt("clean_languageindex", index)?.apply()
    }
}
