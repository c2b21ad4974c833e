/*
 * Builds and posts the reminder notifications on the remind channel. showNotificationAlarm and
 * fullPower choose the text and the target screen, then both hand off to showNotification.
 * showNotification creates the channels, wraps the intent in a PendingIntent and posts it. The
 * notification id is also the PendingIntent request code, so each id keeps its own intent and
 * extras. getInstance creates one shared instance the first time it is called.
 */
package com.torteren.dataod.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torteren.dataod.CleanOdApplication
import com.torteren.dataod.R
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Reminder notifications: 10004 phone boost, 10005 CPU cooler, 10006 battery save and 10007 junk
 * files open HomeActivity with "alarm open funtion"; 10010 tells that the battery is full.
 */
class NotificationUtil {

    fun showNotificationAlarm(context: Context, id: Int) {
        // Any id outside 10004-10007 returns without posting. For example, 10005 posts the CPU
        // cooler texts and puts CPU_COOLER's id (3) in the extra.
        val (function, title, content) = when (id) {
            10004 -> Triple(Config.FUNCTION.PHONE_BOOST, R.string.bg_notify_boost_title, R.string.bg_notify_boost_content)
            10005 -> Triple(Config.FUNCTION.CPU_COOLER, R.string.bg_notify_cpu_title, R.string.bg_notify_cpu_content)
            10006 -> Triple(Config.FUNCTION.POWER_SAVING, R.string.bg_notify_battery_title, R.string.bg_notify_battery_content)
            10007 -> Triple(Config.FUNCTION.JUNK_FILES, R.string.bg_notify_junk_title, R.string.bg_notify_junk_content)
            else -> return
        }
        val intent = Intent(context, HomeActivity::class.java)
        intent.putExtra("alarm open funtion", function.id)
        showNotification(context, id, context.getString(title), context.getString(content), intent)
    }

    fun fullPower(context: Context) {
        val intent = Intent(context, HomeActivity::class.java)
        // Carries SMART_CHARGE's id, 10.
        intent.putExtra("data open function", Config.FUNCTION.SMART_CHARGE.id)
        showNotification(
            context, ID_FULL_POWER, context.getString(R.string.bg_notify_full_title),
            context.getString(R.string.bg_notify_full_content), intent
        )
    }

    fun cancelNotificationClean(id: Int) {
        try {
            // Uses the application context, so it can be called from anywhere. A failure is only
            // logged.
            NotificationManagerCompat.from(CleanOdApplication.context()).cancel(id)
        } catch (e: Exception) {
            LoggerAds.e("cancelNotificationClean, " + e.message)
        }
    }

    /** Posts a reminder notification that starts [intent] (in a new task) when tapped. */
    fun showNotification(context: Context, id: Int, title: String, content: String, intent: Intent) {
        // The channels are created before every post, so a reminder still has its channel even if
        // the service was never created.
        ServiceManager().createNotificationChannel(context)
        // NEW_TASK is needed because a non-activity context starts this intent. CLEAR_TOP brings
        // an existing HomeActivity forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notification = NotificationCompat.Builder(context, ServiceManager.CHANNEL_REMIND)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, pendingFlags()))
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    companion object {
        const val ID_FULL_POWER = 10010
        private var instance: NotificationUtil? = null

        @JvmStatic
        fun getInstance(): NotificationUtil? {
            // Created on the first call and then reused for the rest of the process.
            if (instance == null) instance = NotificationUtil()
            return instance
        }

        /**
         * FLAG_IMMUTABLE exists from API 23. From API 31 every PendingIntent must state its
         * mutability.
         */
        fun pendingFlags(): Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else PendingIntent.FLAG_UPDATE_CURRENT
    }
}
