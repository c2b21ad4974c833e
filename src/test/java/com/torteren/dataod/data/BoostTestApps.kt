/*
 * Helpers for the data tests. installUserApp registers a fake app with the shadow package manager,
 * gives it a launcher activity and can add a daily usage record. waitFor polls a lambda while the
 * main looper runs, so results computed in the background can arrive. rowOf binds each adapter row
 * in turn to find the one whose app-name text matches. A test installs its apps before the screen
 * under test loads its lists, waits for background results, then locates a row to act on.
 */
package com.torteren.dataod.data

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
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
    // The launcher activity is named packageName.Main, for example com.example.a.Main. Adding the
    // MAIN/LAUNCHER filter is what lets a launcher-intent query return this app.
    val main = ComponentName(packageName, "$packageName.Main")
    shadowOf(app.packageManager).addActivityIfNotPresent(main)
    shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
        addCategory(Intent.CATEGORY_LAUNCHER)
    })
    // With usedMs of 0 or less no usage record is added. The record spans from time 0 to
    // Long.MAX_VALUE / 2, and usedMs becomes its total foreground time.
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

/** Waits, in real time for the background work, until value gives non-null. */
fun <T> waitFor(value: () -> T?): T {
    // Makes up to 200 tries. Each try sleeps 20 ms of real time, then idles the main looper for
    // 100 ms of clock time so background threads can post back. The first non-null value returns
    // at once.
    repeat(200) {
        value()?.let { return it }
        Thread.sleep(20)
        idle(100)
    }
    // After the loop there is one last check; null there fails the test with an AssertionError.
    return value() ?: throw AssertionError("not reached in time")
}

/** The position of the app-select row that shows the title. */
fun rowOf(rcv: RecyclerView, title: String): Int {
    @Suppress("UNCHECKED_CAST")
    val adapter = rcv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // first throws NoSuchElementException when no row matches. A row whose layout lacks the name
    // view compares null to title and is skipped.
    return (0 until adapter.itemCount).first { i ->
        val holder = adapter.onCreateViewHolder(rcv, adapter.getItemViewType(i))
        adapter.onBindViewHolder(holder, i)
        holder.itemView.findViewById<TextView>(R.id.itemSelect_tv_appname)?.text == title
    }
}
