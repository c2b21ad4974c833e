/*
 * Registers a fake app with the shadow package manager so that a MAIN/LAUNCHER intent query
 * resolves to it, with a label and an optional system flag.
 */
package com.torteren.dataod.lock

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import org.robolectric.Shadows.shadowOf

/** Makes an app with a launcher screen visible to the package manager. */
fun addLauncherApp(context: Context, packageName: String, label: String, system: Boolean) {
    val app = ApplicationInfo().apply {
        this.packageName = packageName
        nonLocalizedLabel = label
        // A system app gets FLAG_SYSTEM alone; any other app gets no flags at all.
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    }
    // The resolve info is attached to the bare launcher intent, which has no package set.
    shadowOf(context.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                applicationInfo = app
            }
        })
}
