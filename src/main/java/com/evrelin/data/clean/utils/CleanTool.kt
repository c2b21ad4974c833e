package com.evrelin.data.clean.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri

object CleanTool {
    /**
     * True when the device has a connected network; a null context counts as offline.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        // A missing service casts to null, which also counts as offline.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // activeNetworkInfo is null with no network; "== true" turns that null into false.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * The id of the colour resource with this name, for callers that only know the name.
     */
    @JvmStatic
    fun getIdColor(context: Context, name: String): Int {
        // getIdentifier returns 0 when no resource has this name.
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    /**
     * The id of the view id resource with this name.
     */
    @JvmStatic
    fun findViewId(context: Context, name: String): Int {
        // Returns 0 when no id has this name.
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    /**
     * Opens the store page of the package, in the store app or else in the browser.
     */
    @JvmStatic
    fun launchToMarketApp(activity: Activity, packageName: String?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
            )
        }
    }
}
