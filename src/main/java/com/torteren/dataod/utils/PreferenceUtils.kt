package com.torteren.dataod.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * App settings. Shares its file and language keys with PreferenceDupUtils, so the duplicate
 * finder follows the language chosen here. Before init every getter returns its default and every
 * setter is dropped.
 */
object PreferenceUtils {
    /**
     * The same file and language keys are read by PreferenceDupUtils; renaming any of them splits
     * the two apart.
     */
    private const val SHARED_PREFERENCES_NAME = "clean_app_sf"
    private const val KEY_LANGUAGE = "clean_language"
    private const val KEY_LANGUAGE_INDEX = "clean_languageindex"
    private const val KEY_TIME_INSTALL_APP = "KEY_TIME_INSTALL_APP"

    /** The last junk clean, in ms; also read under this key by the day reminder. */
    private const val KEY_LAST_TIME_CLEAN_JUNK = "KEY_LAST_TIME_CLEAN_APP_FOR_DAY"
    private const val KEY_TIME_REMIND_JUNK_FILE = "KEY_TIME_REMIND_JUNK_FILE"
    private const val KEY_SCAN_UNINSTALL_APK = "KEY_SCAN_UNINSTALL_APK"
    private const val KEY_SCAN_INSTALL_APK = "KEY_SCAN_INSTALL_APK"
    private const val KEY_PROTECTION_REAL_TIME = "KEY_PROTECTION_REAL_TIME"
    private const val KEY_SHOW_NOTIFICATION_MANAGER = "KEY_SHOW_NOTIFICATION_MANAGER"
    private const val KEY_TIME_ALARM_PHONE_BOOST = "KEY_TIME_ALARM_PHONE_BOOST"
    private const val KEY_TIME_ALARM_CPU_COOLER = "KEY_TIME_ALARM_CPU_COOLER"
    private const val KEY_TIME_ALARM_BATTERY_SAVE = "KEY_TIME_ALARM_BATTERY_SAVE"
    private const val KEY_DND_START = "KEY_DND_START"
    private const val KEY_DND_END = "KEY_DND_END"
    /**
     * Followed by a FUNCTION name, e.g. "KEY_LAST_TIME_USE_FUNCTION_PHONE_BOOST".
     */
    private const val KEY_LAST_TIME_USE_FUNCTION = "KEY_LAST_TIME_USE_FUNCTION_"
    private const val KEY_FIRST_USED_FUNCTION = "KEY_FIRST_USED_FUNCTION_"
    private const val KEY_NOTIFI_BATTERY_FULL = "KEY_NOTIFI_BATTERY_FULL"
    private const val KEY_SMART_CHARGER = "KEY_SMART_CHARGER"
    private const val KEY_POWER_CONNECTED = "KEY_POWER_CONNECTED"
    /**
     * Followed by a package name, one key per package.
     */
    private const val KEY_TIME_PKG_CLEAN_CACHE = "KEY_TIME_PKG_CLEAN_CACHE_"

    /** Package lists: kept out of boosting, kept out of the virus scan, the user's games. */
    const val KEY_LIST_IGNORE = "KEY_LIST_IGNORE"
    const val KEY_LIST_WHITE_LIST_VIRUS = "KEY_LIST_WHITE_LIST_VIRUS"
    const val KEY_LIST_GAME_BOOST = "KEY_LIST_GAME_BOOST"

    /** A function used or a cache cleaned within this time counts as recent. */
    private const val RECENT_TIME = 10 * 60 * 1000L

    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(mContext: Context?) {
        // A null context leaves preferences null, so the getters give defaults and the setters
        // write nothing.
        preferences = mContext?.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 0 when unset, which the time checks read as long ago.
     */
    fun getLong(key: String): Long = preferences?.getLong(key, 0L) ?: 0L

    fun putLong(key: String, value: Long) {
        // apply() writes in the background; a read straight after still sees the new value in
        // memory.
        preferences?.edit()?.putLong(key, value)?.apply()
    }

    private fun getBoolean(key: String, def: Boolean): Boolean = preferences?.getBoolean(key, def) ?: def

    private fun putBoolean(key: String, value: Boolean) {
        preferences?.edit()?.putBoolean(key, value)?.apply()
    }

    private fun getInt(key: String, def: Int): Int = preferences?.getInt(key, def) ?: def

    private fun putInt(key: String, value: Int) {
        preferences?.edit()?.putInt(key, value)?.apply()
    }

    /** Null only before init; afterwards an unset language reads as "en". */
    fun getLanguage(): String? = preferences?.getString(KEY_LANGUAGE, "en")

    /**
     * Saving null removes the key, so getLanguage then returns "en".
     */
    fun saveLanguage(language: String?) {
        preferences?.edit()?.putString(KEY_LANGUAGE, language)?.apply()
    }

    /**
     * 0 when no index was saved.
     */
    val languageIndex: Int
        get() = getInt(KEY_LANGUAGE_INDEX, 0)

    fun saveLanguageIndex(index: Int) = putInt(KEY_LANGUAGE_INDEX, index)

    /** 0 until the first launch stores it. */
    fun getTimeInstallApp(): Long = getLong(KEY_TIME_INSTALL_APP)

    fun setTimeInstallApp(time: Long) = putLong(KEY_TIME_INSTALL_APP, time)

    /** The last junk clean, in seconds (0 if never). */
    val timeRickJunkFile: Long
        get() = getLong(KEY_LAST_TIME_CLEAN_JUNK) / 1000

    /** Stores the last junk clean, given in ms. */
    fun setTimeRickJunkFile(timeMillis: Long) = putLong(KEY_LAST_TIME_CLEAN_JUNK, timeMillis)

    /** Days between junk reminders: 1, 3 or 7; 0 means never. */
    fun getTimeRemindJunkFile(): Int = getInt(KEY_TIME_REMIND_JUNK_FILE, 0)

    /**
     * Stored as days, unlike the alarm delays, which are ms.
     */
    fun setTimeRemindJunkFile(days: Int) = putInt(KEY_TIME_REMIND_JUNK_FILE, days)

    fun isScanUninstallApk(): Boolean = getBoolean(KEY_SCAN_UNINSTALL_APK, false)

    fun setScanUninstallApk(value: Boolean) = putBoolean(KEY_SCAN_UNINSTALL_APK, value)

    fun isScanInstallApk(): Boolean = getBoolean(KEY_SCAN_INSTALL_APK, false)

    fun setScanInstallApk(value: Boolean) = putBoolean(KEY_SCAN_INSTALL_APK, value)

    fun isProtectionRealTime(): Boolean = getBoolean(KEY_PROTECTION_REAL_TIME, false)

    fun setProtectionRealTime(value: Boolean) = putBoolean(KEY_PROTECTION_REAL_TIME, value)

    /** Whether the service notification keeps its custom view; read as a property or a call. */
    val isShowHideNotificationManager: Boolean
        /**
         * The JVM name keeps this getter from clashing with isShowHideNotificationManager(), which
         * would otherwise compile to the same signature. Defaults to true.
         */
        @JvmName("isShowHideNotificationManagerValue")
        get() = getBoolean(KEY_SHOW_NOTIFICATION_MANAGER, true)

    fun isShowHideNotificationManager(): Boolean = isShowHideNotificationManager

    fun setShowHideNotificationManager(value: Boolean) = putBoolean(KEY_SHOW_NOTIFICATION_MANAGER, value)

    /** Reminder alarm delays in ms; 0 means the reminder is off. */
    fun getTimeAlarmPhoneBoost(): Long = getLong(KEY_TIME_ALARM_PHONE_BOOST)

    fun setTimeAlarmPhoneBoost(time: Long) = putLong(KEY_TIME_ALARM_PHONE_BOOST, time)

    fun getTimeAlarmCpuCooler(): Long = getLong(KEY_TIME_ALARM_CPU_COOLER)

    fun setTimeAlarmCpuCooler(time: Long) = putLong(KEY_TIME_ALARM_CPU_COOLER, time)

    fun getTimeAlarmBatterySave(): Long = getLong(KEY_TIME_ALARM_BATTERY_SAVE)

    fun setTimeAlarmBatterySave(time: Long) = putLong(KEY_TIME_ALARM_BATTERY_SAVE, time)

    /** First hour (0-23) of the do-not-disturb window; 22 by default. */
    fun getDNDStart(): Int = getInt(KEY_DND_START, 22)

    /**
     * The defaults 22 and 7 give a window that wraps past midnight, so start may be greater than
     * end.
     */
    fun setDNDStart(hour: Int) = putInt(KEY_DND_START, hour)

    /** Hour (0-23) the do-not-disturb window ends; 7 by default. */
    fun getDNDEnd(): Int = getInt(KEY_DND_END, 7)

    fun setDNDEnd(hour: Int) = putInt(KEY_DND_END, hour)

    /**
     * Stores now in ms. With RECENT_TIME at 600,000 ms, the function counts as recent for 10
     * minutes after.
     */
    fun setLastTimeUseFunction(function: Config.FUNCTION) =
        putLong(KEY_LAST_TIME_USE_FUNCTION + function.name, System.currentTimeMillis())

    /** True when the function was not used recently, so it may be suggested. */
    fun checkLastTimeUseFunction(function: Config.FUNCTION): Boolean =
        System.currentTimeMillis() - getLong(KEY_LAST_TIME_USE_FUNCTION + function.name) > RECENT_TIME

    /**
     * True until setFirstUsedFunction stores false.
     */
    fun isFirstUsedFunction(function: Config.FUNCTION): Boolean =
        getBoolean(KEY_FIRST_USED_FUNCTION + function.name, true)

    fun setFirstUsedFunction(function: Config.FUNCTION) =
        putBoolean(KEY_FIRST_USED_FUNCTION + function.name, false)

    fun isNotifiBatteryFull(): Boolean = getBoolean(KEY_NOTIFI_BATTERY_FULL, false)

    fun setNotifiBatteryFull(value: Boolean) = putBoolean(KEY_NOTIFI_BATTERY_FULL, value)

    fun isOnSmartCharger(): Boolean = getBoolean(KEY_SMART_CHARGER, false)

    fun setSmartCharger(value: Boolean) = putBoolean(KEY_SMART_CHARGER, value)

    fun isPowerConnected(): Boolean = getBoolean(KEY_POWER_CONNECTED, false)

    fun setPowerConnected(value: Boolean) = putBoolean(KEY_POWER_CONNECTED, value)

    /** Smart-charge switches, keyed "recharger wifi", "recharger brightness", ... */
    fun getValueRecharger(key: String): Boolean = getBoolean(key, false)

    /**
     * These keys are stored as given, in the same file as the app keys.
     */
    fun setValueRecharger(key: String, value: Boolean) = putBoolean(key, value)

    /** True when the package's cache was not cleaned recently, so it counts as junk again. */
    fun isCleanCache(pkgName: String): Boolean =
        System.currentTimeMillis() - getLong(KEY_TIME_PKG_CLEAN_CACHE + pkgName) > RECENT_TIME

    /**
     * After this call, isCleanCache is false for the package for 10 minutes.
     */
    fun setTimePkgCleanCache(pkgName: String) =
        putLong(KEY_TIME_PKG_CLEAN_CACHE + pkgName, System.currentTimeMillis())

    /** A package list stored under one of the KEY_LIST_ keys. */
    fun getListPkg(key: String): Set<String> = preferences?.getStringSet(key, null) ?: emptySet()

    /**
     * A copy is stored, so later changes to the caller's set do not change the saved value.
     */
    fun setListPkg(key: String, pkgNames: Set<String>) {
        preferences?.edit()?.putStringSet(key, HashSet(pkgNames))?.apply()
    }
}
