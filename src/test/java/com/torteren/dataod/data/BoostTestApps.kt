package com.torteren.dataod.data

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.torteren.dataod.TestSupport.app
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager

/** Installs a user app with a launcher screen; with usedMs > 0 it was also used lately. */
fun installUserApp(packageName: String, label: String, usedMs: Long = 0) {
    val appInfo = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
    }
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = appInfo
    })
    val main = ComponentName(packageName, "$packageName.Main")
    shadowOf(app.packageManager).addActivityIfNotPresent(main)
    shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
    })
    if (usedMs > 0) {
        val usage = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        shadowOf(usage).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2)
                .setLastTimeUsed(1_000_000).setTotalTimeInForeground(usedMs).build()
        )
    }
}
