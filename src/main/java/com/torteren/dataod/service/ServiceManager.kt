/*
 * A sticky foreground service that owns the alarm, battery and package receivers for as long as it
 * lives, and sets an alarm to bring itself back when destroyed. onCreate sets the language
 * context, the channels and the receivers. Each onStartCommand goes foreground again, applies the
 * show/hide setting to the notification, registers receivers again if they were cleared, and may
 * open a reminder screen. All visible text comes from mContext, so it follows the saved language.
 * sInstance lets receivers and screens reach the running service to post install, uninstall and
 * smart-charge notices.
 */
package com.torteren.dataod.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.torteren.dataod.R
import com.torteren.dataod.receiver.AlarmRvr
import com.torteren.dataod.receiver.BatteryStatusRvr
import com.torteren.dataod.receiver.PackageRvr
import com.torteren.dataod.screen.antivr.ActScanAppInstall
import com.torteren.dataod.screen.antivr.ActScanAppUninstall
import com.torteren.dataod.screen.checking.ScanTimeCleanForDay
import com.torteren.dataod.screen.checking.ScanTimeCleanForHour
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.screen.smartCharger.ActScanSmartCharger
import com.torteren.dataod.utils.AlarmUtils
import com.torteren.dataod.utils.ContextUtils
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.SystemUtil
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Foreground service (notification 1000) that keeps the alarm, battery and package receivers
 * registered, posts the install / uninstall / smart-charge notices and shows the reminder
 * dialogs.
 */
class ServiceManager : Service() {
    /**
     * Returned from onBind, so a bound caller gets the service through LocalBinder.getService.
     */
    private val mBinder = LocalBinder()
    /**
     * When mAlarmRvr is non-null, all three receivers are registered. registerReceivers and
     * onDestroy both rely on this.
     */
    private var mAlarmRvr: AlarmRvr? = null
    private var mBatteryStatusRvr: BatteryStatusRvr? = null
    private var mPackageRvr: PackageRvr? = null
    /**
     * Reset to true on every start, so only a setRestartService(false) between the last start and
     * onDestroy skips the restart alarm.
     */
    private var mRestartService = true

    /** Context carrying the saved language, used for every text the service shows. */
    private var mContext: Context? = null

    var mUninstallCallback: ((String) -> Unit)? = null

    inner class LocalBinder : Binder() {
        fun getService(): ServiceManager = this@ServiceManager
    }

    override fun onBind(intent: Intent?): IBinder = mBinder

    override fun onCreate() {
        super.onCreate()
        // Set here and in onStartCommand, so a bind without a start still publishes the instance.
        sInstance = this
        // Runs before the channels are created, so the channel names use the saved language.
        updateLanguage()
        createNotificationChannel(getContext())
        registerReceivers()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A manual onDestroy (settings switch) leaves the system's instance alive, so the start
        // that follows registers everything again.
        sInstance = this
        mRestartService = true
        // A service started with startForegroundService must call this promptly. It is repeated on
        // every start to keep the service in the foreground.
        startForeground(NOTIFICATION_ID, getNotification(getContext()))
        // The foreground notification is first built with its custom view. If the setting hides
        // the view, the notification is posted again in plain form under the same id, 1000.
        if (!PreferenceUtils.isShowHideNotificationManager) deleteViewNotifi()
        registerReceivers()
        showReminderDialog()
        // START_STICKY asks the system to recreate the service after killing it. The intent is
        // then null, which this method never reads.
        return START_STICKY
    }

    /**
     * Falls back to the service itself until updateLanguage has set a localized context.
     */
    private fun getContext(): Context = mContext ?: this

    private fun registerReceivers() {
        // Both onCreate and every onStartCommand call this, so the guard prevents registering
        // twice.
        if (mAlarmRvr != null) return
        mAlarmRvr = AlarmRvr().also { it.OnCreate(this) }
        mBatteryStatusRvr = BatteryStatusRvr().also { it.OnCreate(this) }
        mPackageRvr = PackageRvr().also { it.onCreate(this) }
    }

    override fun onDestroy() {
        mAlarmRvr?.OnDestroy(this)
        mBatteryStatusRvr?.OnDestroy(this)
        mPackageRvr?.onDestroy(this)
        mAlarmRvr = null
        mBatteryStatusRvr = null
        mPackageRvr = null
        // Clears the static reference only if no newer instance has replaced it.
        if (sInstance === this) sInstance = null
        // Unless told otherwise, AlarmRvr brings the service back shortly.
        if (mRestartService) AlarmUtils.setAlarm(this, "action_repeat_service", RESTART_DELAY)
        super.onDestroy()
    }

    /**
     * Pass false just before stopping the service so that onDestroy does not set the restart alarm
     * for 5 s later.
     */
    fun setRestartService(restart: Boolean) {
        mRestartService = restart
    }

    fun updateLanguage() {
        val language = PreferenceUtils.getLanguage()
        // getLanguage is null only before PreferenceUtils.init, and then the plain service context
        // is used. Text already shown changes only after it is posted again, for example through
        // updateNotification.
        mContext = if (language != null) ContextUtils.updateLocale(this, language) else this
    }

    fun createNotificationChannel(context: Context) {
        // Notification channels exist from API 26. Below that, NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Low importance keeps the ongoing service notification quiet. The remind channel
            // below is high importance, so reminders can pop up.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_SERVICE, context.getString(R.string.bg_channel_service), NotificationManager.IMPORTANCE_LOW)
            )
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_REMIND, context.getString(R.string.bg_channel_remind), NotificationManager.IMPORTANCE_HIGH)
            )
        }
    }

    /** The service notification with its custom view. */
    fun getNotification(context: Context): Notification {
        // The builder also gets the title and text, so the plain form posted without this view
        // still shows them.
        val views = RemoteViews(context.packageName, R.layout.layout_notification_service)
        views.setTextViewText(R.id.notifiService_tv_title, context.getString(R.string.app_name))
        views.setTextViewText(R.id.notifiService_tv_content, context.getString(R.string.bg_notify_service_content))
        return baseNotification(context).setCustomContentView(views).build()
    }

    /** Shows the service notification without its custom view. */
    fun deleteViewNotifi() {
        // Uses id 1000, so it replaces the foreground notification instead of adding a second one.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, baseNotification(getContext()).build())
    }

    /**
     * Posts the service notification again after the show/hide setting or the language changes.
     */
    fun updateNotification() {
        if (PreferenceUtils.isShowHideNotificationManager) {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, getNotification(getContext()))
        } else {
            deleteViewNotifi()
        }
    }

    private fun baseNotification(context: Context): NotificationCompat.Builder {
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        return NotificationCompat.Builder(context, CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.bg_notify_service_content))
            .setContentIntent(
                PendingIntent.getActivity(context, NOTIFICATION_ID, intent, NotificationUtil.pendingFlags())
            )
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
    }

    fun startInstall(pkg: String) {
        val context = getContext()
        // Falls back to the raw package name if the package cannot be found or its label fails to
        // load.
        val label = try {
            packageManager.getApplicationInfo(pkg, 0).loadLabel(packageManager).toString()
        } catch (e: Exception) {
            pkg
        }
        val intent = Intent(context, ActScanAppInstall::class.java)
        intent.putExtra("package recerver data", pkg)
        intent.putExtra(ActScanAppInstall.KEY_FROM_SCREEN, "notification")
        NotificationUtil.getInstance()?.showNotification(
            context, 10008, context.getString(R.string.bg_notify_install_title),
            context.getString(R.string.bg_notify_install_content, label), intent
        )
    }

    fun startUninstall(pkg: String?) {
        val context = getContext()
        val intent = Intent(context, ActScanAppUninstall::class.java)
        intent.putExtra("package recerver data", pkg)
        intent.putExtra(ActScanAppUninstall.KEY_FROM_SCREEN, "notification")
        NotificationUtil.getInstance()?.showNotification(
            context, 10009, context.getString(R.string.bg_notify_uninstall_title),
            context.getString(R.string.bg_notify_uninstall_content, pkg ?: ""), intent
        )
    }

    /** Power connected with the smart charger on; ActScanSmartCharger clears this id (10008). */
    fun startSmartRecharger() {
        val context = getContext()
        NotificationUtil.getInstance()?.showNotification(
            context, 10008, context.getString(R.string.bg_notify_smart_charge_title),
            context.getString(R.string.bg_notify_smart_charge_content),
            Intent(context, ActScanSmartCharger::class.java)
        )
    }

    /**
     * Shows the day reminder at most once a day, otherwise the hour reminder at most once an hour
     * and not within 3 days of its "don't remind me"; both keep out of the do-not-disturb hours.
     */
    private fun showReminderDialog() {
        // Shows nothing during the do-not-disturb hours.
        if (!SystemUtil.isOutsideDndHours()) return
        val now = System.currentTimeMillis()
        // A key never stored reads as 0, so on first run the day screen is due. The day check goes
        // first. If the day screen showed 2 h ago and the hour screen 90 min ago, the hour screen
        // opens, unless "don't remind me" was set less than 3 days ago.
        val intent = when {
            now - PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_DAY") >= DAY ->
                Intent(this, ScanTimeCleanForDay::class.java)
            now - PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_HOUR") >= HOUR &&
                    now - PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR") >= 3 * DAY ->
                Intent(this, ScanTimeCleanForHour::class.java)
            else -> return
        }
        intent.putExtra(ScanTimeCleanForDay.KEY_FROM_SCREEN, "service")
        // NEW_TASK is required when a service starts an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // If starting the activity throws, the failure is logged and no reminder is shown.
            startActivity(intent)
        } catch (e: Exception) {
            LoggerAds.e("showReminderDialog, " + e.message)
        }
    }

    companion object {
        const val NOTIFICATION_ID = 1000
        const val CHANNEL_SERVICE = "channel_service_manager"
        const val CHANNEL_REMIND = "channel_remind"
        /**
         * Delay before the restart alarm fires: 5000 ms, that is 5 s.
         */
        private const val RESTART_DELAY = 5000L
        private const val HOUR = 60 * 60 * 1000L
        /**
         * 24 × 3,600,000 = 86,400,000 ms.
         */
        private const val DAY = 24 * HOUR

        /**
         * Set in onCreate and onStartCommand, and cleared in onDestroy. It is null while no
         * service instance is live.
         */
        private var sInstance: ServiceManager? = null

        /**
         * A property form of getInstance whose getter has the JVM name instance.
         */
        val instance: ServiceManager?
            @JvmName("instance") get() = sInstance

        @JvmStatic
        fun getInstance(): ServiceManager? = sInstance
    }
}
