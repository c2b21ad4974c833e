package com.selmevio.cleaner.utilts

import android.content.Context
import android.content.SharedPreferences

object PreferenceDupUtils {
    private const val SHARED_PREFERENCES_NAME = "clean_app_sf"
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(mContext: Context?) {
        // Mode 0 is Context.MODE_PRIVATE. A null context leaves preferences null, so every getter
        // below returns its default and every put is silently dropped.
        preferences = mContext?.getSharedPreferences(SHARED_PREFERENCES_NAME, 0)
    }

    @JvmStatic
    fun getInstance(): SharedPreferences? {
        return preferences
    }

    @JvmStatic
    fun getString(key: String): String {
        return if (preferences != null) {
            // The platform may return null for a stored null value; this maps it to the empty
            // string, as for a missing key or no init.
            preferences!!.getString(key, "") ?: ""
        } else ""
    }

    fun putString(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    fun getLanguage(): String? {
        // Returns null only before init; afterwards an unset key reads as "en".
        return preferences?.getString("clean_language", "en")
    }

    fun saveLanguage(language: String?) {
        preferences?.edit()?.putString("clean_language", language)?.apply()
    }

    fun getLanguageIndex(): Int {
        return preferences?.getInt("clean_languageindex", 0) ?: 0
    }

    fun saveLanguageIndex(language: Int) {
        preferences?.edit()?.putInt("clean_languageindex", language)?.apply()
    }
}
