/*
 * Takes a snapshot of the installed applications when constructed and looks one up by process name
 * later. The one-argument constructor queries with no flags; the two-argument one ignores its
 * string and also requests meta-data.
 */
package com.torteren.dataod.model

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

class PackagesInfo {
  private var appList: List<*>? = null

  constructor(context: Context) {
    val pm = context.applicationContext.packageManager
    appList = pm.getInstalledApplications(0)
  }

  @Suppress("DEPRECATION")
  constructor(
      context: Context,
      flag: String?
  ) {
    val pm = context.applicationContext.packageManager
    appList = pm.getInstalledApplications(PackageManager.GET_META_DATA)
  }

  // Returns the matching application, or null when none matches.
  fun getInfo(name: String?): ApplicationInfo? {
    var aInfo: ApplicationInfo? = null
    if (name != null) {
      // Linear scan in list order: the first entry whose processName equals name is returned, so
      // later duplicates are never reached.
      val it: Iterator<*> = appList!!.iterator()
      while (it.hasNext()) {
        aInfo = it.next() as ApplicationInfo?
        if (name == aInfo!!.processName) {
          return aInfo
        }
      }
    }
    return null
  }
}
