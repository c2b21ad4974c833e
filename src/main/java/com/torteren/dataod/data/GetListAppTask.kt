/*
 * Lists the non-system apps that have a launcher activity, with one TaskInfo per package, sorted
 * by title without regard to case.
 */
package com.torteren.dataod.data

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.torteren.dataod.model.TaskInfo

class GetListAppTask (private val mContext: Context){
    fun scanApp(): List<TaskInfo> {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // The result has one entry per launcher activity, so a package with several launcher
        // activities is added only for its first one.
        val pkgAppsList = mContext.packageManager.queryIntentActivities(mainIntent, 0)
        val apps = ArrayList<TaskInfo>()
        for (resolveInfo in pkgAppsList) {
            try {
                val packageName = resolveInfo.activityInfo.packageName
                val ai = mContext.packageManager.getApplicationInfo(packageName, 0)
                // The infix "and" binds tighter than "==", so this tests (flags and FLAG_SYSTEM)
                // == 0. The none() check scans all entries added so far.
                if (ai.flags and ApplicationInfo.FLAG_SYSTEM == 0 && apps.none { it.packageName == packageName }) {
                    val app = TaskInfo(mContext, ai)
                    apps.add(app)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is removed between the query and this lookup is logged and
                // skipped.
                e.printStackTrace()
            }

        }
        // Because case is ignored, "abc" sorts before "Bcd".
        apps.sortWith(Comparator { o1, o2 -> o1.title.compareTo(o2.title, ignoreCase = true) })
        return apps
    }
}
