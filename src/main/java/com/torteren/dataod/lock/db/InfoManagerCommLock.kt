/*
 * Records which apps are locked in a private preferences file keyed by package name, and builds
 * the list of launcher apps marked with that state. Writes go through apply, so they reach disk in
 * the background, while reads see them at once.
 */
package com.torteren.dataod.lock.db

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import com.torteren.dataod.lock.model.LockInfoComm

/**
 * Keeps the locked apps: one SharedPreferences entry per locked package name.
 */
class InfoManagerCommLock(context: Context) {
    private val mContext = context.applicationContext
    private val mSp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun lockCommApplication(packageName: String) {
        mSp.edit().putBoolean(packageName, true).apply()
    }

    fun unlockCommApplication(packageName: String) {
        // Removing the key reads back the same as storing false would, since the lookup defaults
        // to false.
        mSp.edit().remove(packageName).apply()
    }

    fun isLockedPackageName(packageName: String): Boolean = mSp.getBoolean(packageName, false)

    /**
     * Every app with a launcher screen except this one, once each, sorted by name, with its
     * stored lock state.
     */
    fun getAllCommLockInfos(): ArrayList<LockInfoComm> {
        val pm = mContext.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val list = ArrayList<LockInfoComm>()
        // The query yields one entry per launcher activity, so an app with two launcher screens
        // appears twice until distinctBy keeps only the first.
        pm.queryIntentActivities(launcher, 0).map { it.activityInfo.applicationInfo }
            .distinctBy { it.packageName }
            .filter { it.packageName != mContext.packageName }
            .forEach { info ->
                list.add(LockInfoComm(
                    info.packageName,
                    info.loadLabel(pm).toString(),
                    info.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                    isLockedPackageName(info.packageName)
                ).apply { appIcon = info.loadIcon(pm) })
            }
        // Lowercased for case-insensitive order; a null label sorts before all others.
        list.sortBy { it.appName?.lowercase() }
        return list
    }

    companion object {
        private const val SP_NAME = "lock_apps"
    }
}
