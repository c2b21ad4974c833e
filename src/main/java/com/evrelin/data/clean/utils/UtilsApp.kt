/*
 * Static helpers that send the user from an Activity to another app: a mail app for feedback, the
 * store page, a browser, or a share sheet with the store link. The network check and the store
 * page go through CleanTool, so the store page falls back from the store app to the web page as
 * CleanTool does.
 */
package com.evrelin.data.clean.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.sdkad.controlads.R

object UtilsApp {
    @JvmStatic
    fun isConnectionAvailable(context: Context): Boolean {
        // The context here is non-null, so only the state of the active network decides.
        return CleanTool.isNetworkConnected(context)
    }

    /**
     * Opens a mail app with a feedback mail to the app's feedback address, the app name in the
     * subject.
     */
    @JvmStatic
    fun sendFeedBack(activity: Activity, appName: String) {
        sendMail(activity, activity.getString(R.string.email_feedback), "$appName - ${activity.getString(R.string.Title_email)}")
    }

    @JvmStatic
    fun sendMail(activity: Activity, email: String, subject: String) {
        // The address goes into the mailto URI and the subject into the extra; ACTION_SENDTO with
        // a mailto URI is the form mail apps answer to.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Opens the store page of the package.
     */
    @JvmStatic
    fun openStore(activity: Activity, packageName: String) {
        CleanTool.launchToMarketApp(activity, packageName)
    }

    @JvmStatic
    fun openBrowser(activity: Activity, url: String) {
        // A device with no app for the URL only gets a log line, and the exception never reaches
        // the caller.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            LoggerAds.e("openBrowser, no browser")
        }
    }

    /**
     * Shares the app's store link as plain text.
     */
    @JvmStatic
    fun shareApp(activity: Activity) {
        // The subject is this app's label and the text is the web store link built from this app's
        // own package name.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, activity.applicationInfo.loadLabel(activity.packageManager).toString())
            .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=${activity.packageName}")
        activity.startActivity(Intent.createChooser(intent, null))
    }
}
