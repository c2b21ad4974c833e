/*
 * Tests ServiceManager, the long-running service. The tests cover its singleton and foreground
 * notification, the receivers it registers and drops, and reposting on a locale change. They also
 * cover the charger and package notices its broadcasts lead to, and which reminder dialog a start
 * opens according to two saved times. The last test checks that the day dialog shows each reading
 * even when the downloads scan or a RAM listener fails. setUp stores the current time in both
 * reminder keys so that starts open no dialog, and the reminder test puts them back.
 */
package com.torteren.dataod.service

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import android.os.Looper
import android.os.Process
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport
import com.torteren.dataod.data.UtilsGetTotalRam
import com.torteren.dataod.receiver.AlarmRvr
import com.torteren.dataod.receiver.BatteryStatusRvr
import com.torteren.dataod.receiver.LanguageRvr
import com.torteren.dataod.receiver.PackageRvr
import com.torteren.dataod.screen.antivr.ActScanAppInstall
import com.torteren.dataod.screen.antivr.ActScanAppUninstall
import com.torteren.dataod.screen.checking.ScanTimeCleanForDay
import com.torteren.dataod.screen.checking.ScanTimeCleanForHour
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.screen.smartCharger.ActScanSmartCharger
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ServiceManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        // an empty do-not-disturb window, so reminders may show at any hour
        PreferenceUtils.setDNDStart(0)
        PreferenceUtils.setDNDEnd(0)
        // the reminder dialogs were just shown (the last test puts them back)
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_DAY", System.currentTimeMillis())
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR", System.currentTimeMillis())
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1.
     */
    private fun startService(): ServiceManager =
        Robolectric.buildService(ServiceManager::class.java).create().startCommand(0, 1).get()

    /** The activity a posted notification opens. */
    private fun notificationTarget(id: Int): Intent =
        shadowOf(shadowOf(notificationManager).getNotification(id).contentIntent).savedIntent

    /**
     * Counts the receivers registered on the application whose object is an instance of the given
     * type.
     */
    private fun registered(type: Class<*>) = shadowOf(app).registeredReceivers.count { type.isInstance(it.broadcastReceiver) }

    @Test
    fun serviceRegistersReceiversKeepsNotificationAndFollowsLanguage() {
        val alarmRvrs = registered(AlarmRvr::class.java) // the one the manifest declares
        val service = startService()
        // Both the field and the getter must return the started instance.
        assertSame(service, ServiceManager.instance)
        assertSame(service, ServiceManager.getInstance())
        // The service runs in the foreground with notification id 1000.
        assertEquals(1000, shadowOf(service).lastForegroundNotificationId)
        // Starting adds one AlarmRvr to the manifest count, plus one battery and one package
        // receiver.
        assertEquals(listOf(alarmRvrs + 1, 1, 1), listOf(AlarmRvr::class.java, BatteryStatusRvr::class.java, PackageRvr::class.java).map { registered(it) })

        // The locale receiver is registered, and notification 1000 is cancelled first, so only the
        // locale broadcast can bring it back.
        LanguageRvr().onCreate(app)
        notificationManager.cancel(1000)
        app.sendBroadcast(Intent(LanguageRvr.ACTION_LOCALE_HAS_CHANGED))
        idle()
        assertTrue(shadowOf(notificationManager).getNotification(1000) != null)

        service.onDestroy()
        // Destroying clears the instance and unregisters all three receivers.
        assertNull(ServiceManager.instance)
        assertEquals(listOf(alarmRvrs, 0, 0), listOf(AlarmRvr::class.java, BatteryStatusRvr::class.java, PackageRvr::class.java).map { registered(it) })
    }

    @Test
    fun powerConnectedAndBatteryFullPostTheChargerNotices() {
        // Both charger preferences are on, so each broadcast must lead to a notice.
        PreferenceUtils.setSmartCharger(true)
        PreferenceUtils.setNotifiBatteryFull(true)
        startService()
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        idle()
        // Power connected posts notification 10008, and it opens ActScanSmartCharger.
        assertEquals(ActScanSmartCharger::class.java.name, notificationTarget(10008).component!!.className)

        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL))
        idle()
        assertTrue(shadowOf(notificationManager).getNotification(NotificationUtil.ID_FULL_POWER) != null)
    }

    @Test
    fun packageAddedAndRemovedLeadToTheScanDialogs() {
        PreferenceUtils.setScanInstallApk(true)
        PreferenceUtils.setScanUninstallApk(true)
        val service = startService()
        var removed: String? = null
        // Captures the package name the service hands to the uninstall callback.
        service.mUninstallCallback = { removed = it }

        // The package name travels in a package: URI, as the system sends it.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")))
        idle()
        // The install notice also uses id 10008, and it opens ActScanAppInstall.
        val install = notificationTarget(10008)
        assertEquals(ActScanAppInstall::class.java.name, install.component!!.className)
        val dialog = Robolectric.buildActivity(ActScanAppInstall::class.java, install).setup().get()
        // Clean on the install dialog opens HomeActivity on the junk files function with the added
        // package name.
        dialog.requireViewById<View>(R.id.appInstall_tv_clean).performClick()
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(Config.FUNCTION.JUNK_FILES.id, home.getIntExtra("data open function", 0))
        assertEquals("com.other.app", home.getStringExtra("package recerver data"))

        // removed while the app is in the background
        val process = ActivityManager.RunningAppProcessInfo(app.packageName, Process.myPid(), null)
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(process))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.app")))
        idle()
        assertEquals("com.other.app", removed)
        // Removal posts notification 10009, which opens ActScanAppUninstall.
        assertEquals(ActScanAppUninstall::class.java.name, notificationTarget(10009).component!!.className)
    }

    @Test
    fun startShowsTheReminderDialogsByTheTimesTheyRecord() {
        val now = System.currentTimeMillis()
        // With both times zeroed, the start opens the day dialog.
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_DAY", 0)
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR", 0)
        startService()
        assertEquals(ScanTimeCleanForDay::class.java.name, nextStarted()!!.component!!.className)

        // the day dialog was shown today: the hour dialog comes instead, unless "don't remind me"
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_SHOW_TIME_FOR_DAY", now)
        startService()
        val hour = nextStarted()!!
        assertEquals(ScanTimeCleanForHour::class.java.name, hour.component!!.className)
        // Once both times are recent, a start opens no dialog at all.
        PreferenceUtils.putLong("KEY_LAST_TIME_CLEAN_APP_REMIND_3D_FOR_HOUR", now)
        startService()
        assertNull(nextStarted())

        // a tile of the hour dialog opens its function in HomeActivity
        val dialog = Robolectric.buildActivity(ScanTimeCleanForHour::class.java, hour).setup().get()
        // The phone boost tile sends the PHONE_BOOST id under the open-function extra.
        dialog.requireViewById<View>(R.id.canTimeCleanHou_phoneBoost).performClick()
        assertEquals(Config.FUNCTION.PHONE_BOOST.id, nextStarted()!!.getIntExtra("data open function", 0))
    }

    @Test
    fun dayDialogShowsItsReadingsWhenAScanOrAReadingFails() {
        // Fixes the memory figures the dialog reads, with 4000 total and 1000 available, and
        // expects the phone reading to be 76%.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4000; availMem = 1000 })
        // no external storage: the downloads scan fails and adds nothing
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN)
        var dialog = Robolectric.buildActivity(ScanTimeCleanForDay::class.java).setup().get()
        val text = { id: Int -> dialog.requireViewById<TextView>(id).text.toString() }
        val calculating = dialog.getString(R.string.Calculating)
        // Polls for up to 250 rounds of 20 ms sleep and idle while the phone value still shows
        // Calculating.
        for (i in 0 until 250) if (text(R.id.scanTimeClean_phoneValue) == calculating) { Thread.sleep(20); TestSupport.idle(20) }
        assertEquals("76%", text(R.id.scanTimeClean_phoneValue))

        // a RAM listener that throws fails the RAM reading alone, and nothing reaches the crash handler
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions in a list in place of the default handler, which is
        // restored in the finally block.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        UtilsGetTotalRam.instance.addCallbackListener { throw IllegalStateException("listener") }
        try {
            dialog = Robolectric.buildActivity(ScanTimeCleanForDay::class.java).setup().get()
            // Stops waiting once the pin value is no longer Calculating or a crash has been
            // recorded.
            for (i in 0 until 250) if (text(R.id.scanTimeClean_pinValue) == calculating && crashes.isEmpty()) { Thread.sleep(20); TestSupport.idle(20) }
            assertEquals(listOf<Throwable>(), crashes)
            assertEquals("0", text(R.id.scanTimeClean_pinValue))
            // With the RAM listener throwing, the phone reading stays at Calculating while the pin
            // reading still completes as 0.
            assertEquals(calculating, text(R.id.scanTimeClean_phoneValue))
        } finally {
            // Removes the throwing listener and restores the handler, so later tests are not
            // affected.
            UtilsGetTotalRam.instance.resetCallBack()
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }
}
