/*
 * Reads and writes app flags and ad cache data in one private SharedPreferences file named by
 * KEY_APP. Getters return a fixed default when a key is absent. Setters save with apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a later getter in
 * the same process already sees the new value. Only the cache time, ad list, cache DTO and backup
 * ad ID have setters here; the purchase, update-dialog, pack and open-ads entries are only read.
 */
package com.evrelin.data.clean.utils

import android.app.Activity
import android.content.Context

object PreferUtils {

    private const val KEY_APP = "KEY_APP"
    /**
     * These keys are public so other code can read or write the same entries directly; they must
     * keep the same strings as the entries stored here.
     */
    const val LIST_AD_OBJECT = "LIST_AD_OBJECT"
    const val CACHE_ADS_TIME = "CACHE_ADS_TIME"
    const val CACHE_ADS_DTO = "CACHE_ADS_DTO"
    private const val IS_OPEN_ADS = "IS_OPEN_ADS"

    const val FULL_ADS_BACK_UP_ADS_ID = "FULL_ADS_BACK_UP_ADS_ID"
    const val CONTROL_TRANSFER_DIALOG = "CONTROL_TRANSFER_DIALOG"
    const val PACK_TRANSFER = "PACK_TRANSFER"

    private const val KEY_REMOVE_ADS = "KEY_REMOVE_ADS"
    private const val KEY_PURCHASE = "KEY_PURCHASE"


    private const val ID_BANNER_ADMOB = "ID_BANNER_ADMOB"
    private const val ID_NATIVE_ADMOB = "ID_NATIVE_ADMOB"
    private const val ID_BANNER_FAN = "ID_BANNER_FAN"
    private const val ID_FULL_FAN = "ID_FULL_FAN"
    private const val ID_NATIVE_FAN = "ID_NATIVE_FAN"


    private const val TYPE_ADS = "TYPE_ADS"
    private const val ID_IRON = "ID_IRON"
    private const val ID_NATIVE_BANNER_FAN = "ID_NATIVE_BANNER_FAN"


    @JvmStatic
    fun isPurchaseRemoveAds(mContext: Context): Boolean {
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE)
            .getBoolean(KEY_REMOVE_ADS, false)
    }

    @JvmStatic
    fun isPurchaseApp(mContext: Context): Boolean {
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE)
            .getBoolean(KEY_PURCHASE, false)
    }


    @JvmStatic
    fun getPackTransfer(activity: Activity): String? {
        return activity.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE)
            .getString(PACK_TRANSFER, "")

    }

    @JvmStatic
    fun isOpenDialogUpdate(activity: Activity): Boolean {
        return activity.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE)
            .getBoolean(CONTROL_TRANSFER_DIALOG, false)
    }

    /**
     * Defaults to true, so ads count as open until false is stored under IS_OPEN_ADS.
     */
    fun isOpenAds(context: Context): Boolean {
        return context.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).getBoolean(IS_OPEN_ADS, true)
    }


    /**
     * Returns -1 when no time has been stored yet.
     */
    fun getCacheTime(mContext: Context): Long {
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).getLong(CACHE_ADS_TIME, -1)
    }

    fun setCacheTime(mContext: Context, time: Long) {
        val editor = mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).edit()
        editor.putLong(CACHE_ADS_TIME, time)
        editor.apply()
    }

    fun getCacheADS(mContext: Context): String {
        // The elvis fallback turns a null result into "", so callers always get a non-null string,
        // which is empty when nothing is cached.
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).getString(LIST_AD_OBJECT, "") ?: ""
    }

    fun setCacheADS(mContext: Context, data: String) {
        val editor = mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).edit()
        editor.putString(LIST_AD_OBJECT, data)
        editor.apply()
    }

    //    ------------------------CacheDto--------------------------------------------------------------------
    fun getCacheDto(mContext: Context): String {
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).getString(CACHE_ADS_DTO, "") ?: ""
    }

    fun setCacheDto(mContext: Context, cacheDto: String) {
        val editor = mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).edit()
        editor.putString(CACHE_ADS_DTO, cacheDto)
        editor.apply()
    }

    /**
     * The caller's default is used both when the key is absent and when the lookup returns null.
     */
    fun getFullBackupAds(mContext: Context, default: String): String {
        return mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).getString(FULL_ADS_BACK_UP_ADS_ID, default) ?: default
    }

    fun setFullBackupAds(mContext: Context, idAds: String) {
        val editor = mContext.getSharedPreferences(KEY_APP, Context.MODE_PRIVATE).edit()
        editor.putString(FULL_ADS_BACK_UP_ADS_ID, idAds)
        editor.apply()
    }
}
