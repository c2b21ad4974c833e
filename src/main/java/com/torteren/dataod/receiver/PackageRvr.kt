/*
 * Watches app installs and removals and passes each package name to the running ServiceManager
 * when the matching scan setting is enabled. A removal also invokes mUninstallCallback, and it
 * skips startUninstall while this app's process is in the foreground. Nothing happens while
 * ServiceManager.instance is null.
 */
package com.torteren.dataod.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import com.evrelin.data.clean.utils.LoggerAds

class PackageRvr : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                val dat = intent.data
                // The data URI has the form package:<name>, so schemeSpecificPart is the package
                // name. A missing URI gives null, and the install is then skipped.
                val packageName: String? = dat?.schemeSpecificPart
                if (PreferenceUtils.isScanInstallApk() && ServiceManager.instance != null && packageName != null) {
                    ServiceManager.instance?.startInstall(packageName)
                }
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                val dat = intent.data
                val packageName: String? = dat?.schemeSpecificPart
                // An update sends this broadcast flagged as replacing before its PACKAGE_ADDED; the
                // app is still installed then, so it is not treated as an uninstall.
                if (PreferenceUtils.isScanUninstallApk() && ServiceManager.instance != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // startUninstall is skipped while this app is in the foreground, but the
                    // callback below still fires.
                    if (!isAppInForeground()) {
                        ServiceManager.instance?.startUninstall(packageName)
                    }
                    // A null name reaches the callback as an empty string.
                    ServiceManager.instance?.mUninstallCallback?.invoke(packageName ?: "")
                }
            }
        }
    }

    fun onCreate(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package")
        context.registerReceiver(this, intentFilter)
    }

    fun onDestroy(context: Context?) {
        try {
            // Unregistering a receiver that is not registered throws, and the error is only
            // logged.
            context?.unregisterReceiver(this)
        } catch (e: Exception) {
            LoggerAds.e("unregisterReceiver Receiver: ${e.message}")
        }
    }

    /**
     * getMyMemoryState fills the object with this process's state. Only IMPORTANCE_FOREGROUND
     * counts, so a visible but not foreground process returns false.
     */
    fun isAppInForeground(): Boolean {
        val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(runningAppProcessInfo)
        return runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
