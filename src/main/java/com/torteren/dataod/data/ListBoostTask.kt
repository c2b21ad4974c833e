/*
 * Lists the user apps that ran in the foreground during the last two hours, reading daily usage
 * stats, and can count them instead. runScan turns each qualifying usage entry into a TaskInfo,
 * checks it unless its package is on the ignore list, adds last-used and total-foreground text,
 * and reports each title to the listener with a pause between apps. getTotalApp applies almost the
 * same filter but only counts. Both take their context from CleanOdApplication and skip any
 * package whose name contains this app's own package name.
 */
package com.torteren.dataod.data

import android.app.ActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.utils.LoggerAds
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The listener may be null; every call to it is null-safe.
 */
class ListBoostTask(val onTaskListListener: OnTaskListListener?) {
    private var mTotal: Long = 0

    /**
     * ctx is only null-checked and used for two string lookups; system services and package data
     * come from the application context.
     */
    fun runScan(ctx: Context?): List<TaskInfo>? {
        val context: Context = CleanOdApplication.context()
        val mPackageManager = context.getPackageManager()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val list: MutableList<TaskInfo> = ArrayList()
        var usageStatsManager: UsageStatsManager? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        } else {
            usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        }
        // The query covers the last 7,200,000 ms, that is two hours before now, in daily buckets.
        val time = System.currentTimeMillis()
        val stats = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            time - 1000 * 60 * 60 * 2,
            time
        )
        // Blocks the calling thread for about TIME_DELAY per listed app, so ten qualifying apps
        // take at least one second.
        for (usageStats in stats) {
            // A null ctx yields an empty result, but only when there is at least one usage entry;
            // with none, the empty list is returned at the end instead.
            if (ctx == null) {
                return emptyList()
            }
            try {
                val pInfo = mPackageManager.getPackageInfo(
                    usageStats.packageName,
                    PackageManager.GET_ACTIVITIES
                )
                if (pInfo == null) continue
                val appInfo = mPackageManager.getApplicationInfo(pInfo.packageName, 0)
                // The containment test also drops other packages whose names embed this app's
                // package name.
                if (!pInfo.packageName.contains(context.packageName)) {
                    // Foreground time must exceed 1000 ms, so an app used for exactly one second
                    // is left out here.
                    if (Toolbox.isUserApp(appInfo) && usageStats.totalTimeInForeground > TimeUnit.SECONDS.toMillis(
                            1
                        )
                    ) {
                        val taskInfo = TaskInfo(context, appInfo)
                        // Apps on the ignore list are still listed, just unchecked.
                        taskInfo.setChecked(!Toolbox.isInIgnoreList(context, appInfo.packageName))
                        // The pause comes before each progress report, so titles reach the
                        // listener at a steady pace.
                        Thread.sleep(TIME_DELAY)
                        onTaskListListener?.onProgress(taskInfo.getTitle())
                        val lastTimeUsed = String.format(
                            ctx.getString(R.string.text_last_time_used),
                            formatDate(usageStats.lastTimeUsed)
                        )
                        val totalTime = String.format(
                            ctx.getResources().getString(R.string.text_total_last_time_used),
                            getDurationBreakdown(context, usageStats.totalTimeInForeground)
                        )
                        taskInfo.setLastTimeUsed(lastTimeUsed)
                        taskInfo.setTotalTime(totalTime)
                        list.add(taskInfo)
                    }
                }
            } catch (e: InterruptedException) {
                // An interrupt ends the scan with the apps listed so far, keeping the flag set.
                Thread.currentThread().interrupt()
                break
            } catch (ignored: Exception) {
            }
        }
        // Below Android O the list is collapsed into a map keyed by package name, so each package
        // appears once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val map: MutableMap<String, TaskInfo> = HashMap()
            for (item in list) {
                if (item.getMem() != 0L) {
                    if (map.containsKey(item.getPackageName())) {
                        if ((if (map[item.getPackageName()] == null) 0L else map[item.getPackageName()]!!.getMem()) < item.getMem()) map[item.getPackageName()] =
                            item
                    } else {
                        map[item.getPackageName()] = item
                    }
                }
                map[item.getPackageName()] = item
            }
            // The result takes the HashMap's value order, not the scan order.
            return ArrayList(map.values)
        }
        return list
    }

    /**
     * @return Returns Avail Size In Bytes.
     */
    private fun getAvailableRam(context: Context): Long {
        val mi = ActivityManager.MemoryInfo()
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        return mi.availMem
    }

    interface OnTaskListListener {
        fun onProgress(appName: String)
        fun onResult(arrList: MutableList<TaskInfo>)
    }

    fun getDurationBreakdown(context: Context, time: Long): String {
        var millis = time
        // Splits time into whole units from largest to smallest; for example, 3,725,000 ms gives 0
        // days, 1 hour, 2 minutes and 5 seconds.
        val days = TimeUnit.MILLISECONDS.toDays(millis)
        millis -= TimeUnit.DAYS.toMillis(days)
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        millis -= TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
        millis -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
        val sb = StringBuilder()
        // Zero days, hours or minutes are left out, so the example above reads "1", hour text,
        // "2", minute text, "5", second text.
        if (days > 0) {
            sb.append(days)
            sb.append(context.getString(R.string.text_day) + " ")
        }
        if (hours > 0) {
            sb.append(hours)
            sb.append(context.getString(R.string.text_hour) + " ")
        }
        if (minutes > 0) {
            sb.append(minutes)
            sb.append(context.getString(R.string.text_minute) + " ")
        }
        // Seconds are always written, so 0 ms yields "0" and the second text.
        sb.append(seconds)
        sb.append(context.getString(R.string.text_second))
        return sb.toString()
    }

    fun getTotalApp(): Long {
        var count: Long = 0
        val context: Context = CleanOdApplication.context()
        var usageStatsManager: UsageStatsManager? = null
        // Both branches get the same service, so the version check has no effect on the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        } else {
            usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        }
        val time = System.currentTimeMillis()
        val stats: List<UsageStats>? = usageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            time - 1000 * 60 * 60 * 2,
            time
        )
        val mPackageManager = context.getPackageManager()
        if (stats != null) {
            for (usageStats in stats) {
                try {
                    val pInfo = mPackageManager.getPackageInfo(
                        usageStats.packageName,
                        PackageManager.GET_ACTIVITIES
                    )
                    if (pInfo == null) continue
                    val appInfo = mPackageManager.getApplicationInfo(pInfo.packageName, 0)
                    if (!pInfo.packageName.contains(context.packageName)) {
                        // Here an app with exactly 1000 ms of foreground time is counted, because
                        // this check uses greater-or-equal.
                        if (Toolbox.isUserApp(appInfo) && usageStats.totalTimeInForeground >= TimeUnit.SECONDS.toMillis(
                                1
                            )
                        ) {
                            count++
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return count
    }

    private fun formatDate(date: Long): String {
        // If formatting throws, the stack trace is logged and the empty initial value is returned.
        var dateStr = ""
        try {
            // HH is the 24-hour clock, so 09:00 and 21:00 format differently.
            val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US)
            dateStr = simpleDateFormat.format(Date(date))
        } catch (exception: Exception) {
            LoggerAds.d(exception.stackTraceToString())
        }
        return dateStr
    }

    companion object {
        /**
         * Pause in milliseconds before each progress report in runScan.
         */
        private const val TIME_DELAY: Long = 100
    }
}
