/*
 * Splits the installed apps that have a launch intent into user apps, excluding this app, and all
 * the others. It returns both groups as AppManagerDto lists with the label, formatted APK size and
 * icon. getListManager queries the package manager, filters through checkForLaunchIntent,
 * partitions with Toolbox.isUserApp and then maps each group the same way.
 */
package com.torteren.dataod.data

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.ralbelio.cleanandroid.model.AppManagerDto
import com.torteren.dataod.utils.Toolbox
import java.io.File

class CleanConnectManager {
    private fun checkForLaunchIntent(ctx: Context, list: List<ApplicationInfo>): List<ApplicationInfo> {
        val launchableApps = ArrayList<ApplicationInfo>()
        for (info in list) {
            try {
                if (ctx.packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                    launchableApps.add(info)
                }
            } catch (e: Exception) {
                // A failing lookup only drops that app from the result.
                e.printStackTrace()
            }

        }
        return launchableApps
    }

    fun getListManager(ctx: Context): Pair<List<AppManagerDto>, List<AppManagerDto>> {
        val packages = ctx.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        val applicationInfos = checkForLaunchIntent(ctx, packages)
        var mAllApps = ArrayList<ApplicationInfo>()
        mAllApps.addAll(applicationInfos)

        val userApps = mAllApps.filter { Toolbox.isUserApp(it) && it.packageName != ctx.packageName }
        // Everything that is not a user app stays in mAllApps and becomes the second list. This
        // includes this app's own package.
        mAllApps.removeAll(userApps)

        val strayPack = ArrayList<ApplicationInfo>()
        strayPack.addAll(mAllApps)
        // The size is the length of the APK file at publicSourceDir, and File.length gives 0 if
        // that file is missing.
        val applications = userApps.map { AppManagerDto(it.packageName, it.loadLabel(ctx.packageManager), Toolbox.formatDataSize(File(it.publicSourceDir).length()), it.loadIcon(ctx.packageManager)) }

        val strayPackages = strayPack.map { AppManagerDto(it.packageName, it.loadLabel(ctx.packageManager), Toolbox.formatDataSize(File(it.publicSourceDir).length()), it.loadIcon(ctx.packageManager)) }

        return Pair(applications, strayPackages)
    }
}
