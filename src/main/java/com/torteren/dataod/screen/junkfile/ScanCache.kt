/*
 * Measures the cache usage of apps that have a launcher activity, either as a list of items sorted
 * by size or as a single byte total. Both scans go through each distinct package once and read its
 * cache size. On API 26 and above the size comes from StorageStatsManager. Below that it comes
 * from the hidden getPackageSizeInfo, whose results arrive on binder threads, so a semaphore holds
 * the return until every started query has reported. scanAllCache passes each size to addPackage,
 * which filters it, builds the item, adds to mTotalSize and notifies the listener. scanCacheSize
 * applies the same filter but only sums into a local.
 */
package com.torteren.dataod.screen.junkfile

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.Build
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.utils.PreferenceUtils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.Semaphore

/** Collects cache sizes of launcher apps; caches of 100 KB or less are ignored. */
class ScanCache(
    private val context: Context,
    private val mOnActionListener: OnActionListener?
) {
    /**
     * Running sum of the cache bytes that addPackage accepted. It is only added to, so it spans
     * every scanAllCache call made on this instance.
     */
    var mTotalSize: Long = 0

    /**
     * Blocks until all sizes are in, so callers get a complete list sorted from the largest cache
     * down.
     */
    fun scanAllCache(): ArrayList<ChildItem> {
        var packageStatsMethod: Method? = null
        try {
            // If the lookup fails, packageStatsMethod stays null, and below API 26 every package
            // is then skipped.
            packageStatsMethod = context.packageManager.javaClass.getMethod(
                "getPackageSizeInfo",
                String::class.java, IPackageStatsObserver::class.java
            )
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        // Only apps with a launcher activity are scanned, each package once even when it has
        // several launcher activities.
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val apps =
            context.packageManager.queryIntentActivities(intent, 0)
        val list = ArrayList<ChildItem>()
        // Released by each callback of the hidden call; the scan waits for every one it started.
        val done = Semaphore(0)
        var pending = 0
        for (pkg in apps.distinctBy { it.activityInfo.packageName }) {
            // From API 26, sizes come from StorageStatsManager; below 26, the hidden
            // getPackageSizeInfo is called by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storage: StorageStatsManager =
                    context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                try {
                    val ai: ApplicationInfo =
                        context.packageManager.getApplicationInfo(pkg.activityInfo.packageName, 0)
                    // Sizes are queried per uid, so the bytes cover every package that shares that
                    // uid.
                    val stats = storage.queryStatsForUid(ai.storageUuid, ai.uid)
                    val cacheSize = stats.cacheBytes
                    // An exception here, such as a package removed mid-scan, drops only that
                    // package and the loop goes on.
                    addPackage(list, cacheSize, pkg.activityInfo.packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Without the reflected method there is nothing to call, so no permit is expected
                // for this package.
                if (packageStatsMethod == null) continue
                try {
                    packageStatsMethod.invoke(
                        context.packageManager,
                        pkg.activityInfo.packageName,
                        object : IPackageStatsObserver.Stub() {
                            // Runs on a binder thread, so the list is only changed under its lock.
                            override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
                                val cacheSize = pStats.cacheSize
                                synchronized(list) { addPackage(list, cacheSize, pkg.activityInfo.packageName) }
                                done.release()
                            }
                        })
                    // Counted only after invoke returns without throwing, so the wait below never
                    // expects a callback that was never requested.
                    pending++
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }
        // Waits until the callbacks have released as many permits as were started. On API 26 and
        // above pending stays 0, so this returns at once.
        done.acquire(pending)
        // Sorts in descending order: caches of 5 MB, 200 KB and 1 MB come out as 5 MB, 1 MB, 200
        // KB.
        list.sortWith{ o1: ChildItem, o2: ChildItem ->
            o2.cacheSize.compareTo(o1.cacheSize)
        }
        return list
    }

    /**
     * Returns only the sum and builds no items, so mTotalSize and the listener are left untouched.
     */
    fun scanCacheSize(): Long {
        var packageStatsMethod: Method? = null
        try {
            packageStatsMethod = context.packageManager.javaClass.getMethod(
                "getPackageSizeInfo",
                String::class.java, IPackageStatsObserver::class.java
            )
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val apps =
            context.packageManager.queryIntentActivities(intent, 0)
        // A local total, so this method leaves mTotalSize untouched.
        var totalSize: Long = 0
        val done = Semaphore(0)
        var pending = 0
        for (pkg in apps.distinctBy { it.activityInfo.packageName }) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storage: StorageStatsManager =
                    context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                try {
                    val ai: ApplicationInfo =
                        context.packageManager.getApplicationInfo(pkg.activityInfo.packageName, 0)
                    val stats = storage.queryStatsForUid(ai.storageUuid, ai.uid)
                    val cacheSize = stats.cacheBytes
                    // 100 * 1024 is 102400 bytes. A cache of exactly 102400 is left out, while
                    // 102401 is counted, and then only if PreferenceUtils.isCleanCache returns
                    // true for the package.
                    if (cacheSize > 100 * 1024 && PreferenceUtils.isCleanCache(
                            pkg.activityInfo.packageName)) {
                        totalSize += cacheSize
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (packageStatsMethod == null) continue
                try {
                    packageStatsMethod.invoke(
                        context.packageManager,
                        pkg.activityInfo.packageName,
                        object : IPackageStatsObserver.Stub() {
                            // Runs on a binder thread; the return waits for every callback.
                            override fun onGetStatsCompleted(pStats: PackageStats, succeeded: Boolean) {
                                val cacheSize = pStats.cacheSize
                                if (cacheSize > 100 * 1024 && PreferenceUtils.isCleanCache(
                                        pkg.activityInfo.packageName)) {
                                    // Callbacks can run at once on different binder threads, so
                                    // the += on the shared local is done under the semaphore's
                                    // monitor.
                                    synchronized(done) { totalSize += cacheSize }
                                }
                                done.release()
                            }
                        })
                    pending++
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
        }
        done.acquire(pending)
        return totalSize
    }

    /**
     * Applies the size threshold and the isCleanCache check before touching apps or mTotalSize.
     * Rejected packages leave no trace.
     */
    private fun addPackage(apps: MutableList<ChildItem>, cacheSize: Long, pkgName: String) {
        try {
            val packageManager: PackageManager = context.packageManager
            // Throws NameNotFoundException if the package is gone. The catch below then skips it
            // without notifying the listener.
            val info = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            if (cacheSize > 100 * 1024 && PreferenceUtils.isCleanCache(pkgName)) {
                // Below API 26 this runs on a binder thread inside synchronized(list), so that
                // lock also covers this sum and the listener call.
                mTotalSize += cacheSize
                // Built with type value 1, an empty path string and true as the last argument,
                // whereas download items use 2, the file path and false.
                apps.add(ChildItem(pkgName, packageManager.getApplicationLabel(info).toString(), info.loadIcon(packageManager), cacheSize, 1, "", true))
                // Fires once for each accepted package, on whichever thread delivered the size.
                if (mOnActionListener != null) mOnActionListener.onScanUpdate(pkgName)
            }
        } catch (ne: PackageManager.NameNotFoundException) {
            ne.printStackTrace()
        }
    }

    interface OnActionListener {
        fun onScanUpdate(app: String?)
    }
}
