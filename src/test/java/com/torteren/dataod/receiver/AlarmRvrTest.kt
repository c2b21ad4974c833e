/*
 * Tests the alarm receiver by arming alarms through AlarmUtils and firing them through the shadow
 * AlarmManager. The junk-files alarm notifies and re-arms outside the do-not-disturb hours and
 * shows nothing inside them. The battery alarm keeps its own stored time and notifies on low
 * battery. Both repeat-service alarms start ServiceManager again. fire finds the pending alarm by
 * the boolean extra named by its key, then runs the main looper so the receiver's work completes.
 */
package com.torteren.dataod.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.torteren.dataod.lock.services.ManagerBackground
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.AlarmUtils
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowPowerManager
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmRvrTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * These getters reach the system services through the current application on each access.
     */
    private val alarmManager get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notificationManager get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Sets the alarm as the app does, then fires it as the system would. */
    private fun fire(key: String) {
        // The alarm is set 1000 ms ahead. single fails when no scheduled alarm, or more than one,
        // carries the key extra as true.
        AlarmUtils.setAlarm(app, key, 1000L)
        val alarm = alarmManager.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getBooleanExtra(key, false) }
        alarmManager.fireAlarm(alarm)
        idle()
    }

    @Test
    fun junkAlarmNotifiesOutsideTheDoNotDisturbHoursAndReArms() {
        // The test expects a start and end of 0 to leave the notification free to show.
        PreferenceUtils.setDNDStart(0)
        PreferenceUtils.setDNDEnd(0)
        fire("alarm junk file")
        // Notification 10007 must open HomeActivity with the junk-files function id in its extra,
        // and afterwards a junk alarm must be scheduled again.
        val target = shadowOf(notificationManager.getNotification(10007).contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, target.component!!.className)
        assertEquals(Config.FUNCTION.JUNK_FILES.id, target.getIntExtra("alarm open funtion", 0))
        assertTrue(alarmManager.scheduledAlarms.any { shadowOf(it.operation).savedIntent.getBooleanExtra("alarm junk file", false) })

        // inside the do-not-disturb hours nothing is shown
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // The window runs from the current hour to the next one, so now falls inside it. The
        // modulo turns 23 into a window from 23 to 0.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        PreferenceUtils.setDNDStart(hour)
        PreferenceUtils.setDNDEnd((hour + 1) % 24)
        fire("alarm junk file")
        assertNull(notificationManager.getNotification(10007))
        // the wake lock taken for the alarm lapses on its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertFalse(ShadowPowerManager.getLatestWakeLock()!!.isHeld)
    }

    @Test
    fun batteryAlarmKeepsItsOwnTimeAndNotifiesWhenLow() {
        PreferenceUtils.setDNDStart(0)
        PreferenceUtils.setDNDEnd(0)
        // AsyncTasks run at once on the calling thread, so the battery check completes within
        // fire.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // A sticky ACTION_BATTERY_CHANGED at level 10 of scale 100, which is 10 %, is expected to
        // count as low.
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
        fire("alarm battery save")
        // Firing the battery alarm stores 3600000 ms, one hour, as its own time and leaves the
        // phone-boost time at 0.
        assertEquals(3600000L, PreferenceUtils.getTimeAlarmBatterySave())
        assertEquals(0L, PreferenceUtils.getTimeAlarmPhoneBoost())
        val target = shadowOf(notificationManager.getNotification(10006).contentIntent).savedIntent
        assertEquals(Config.FUNCTION.POWER_SAVING.id, target.getIntExtra("alarm open funtion", 0))
    }

    @Test
    fun repeatServiceAlarmRestartsTheDeadService() {
        fire("action_repeat_service")
        // The action_repeat_service key makes the receiver start ServiceManager.
        assertEquals(ServiceManager::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // the 15-minute alarm the splash arms reaches the receiver too
        ManagerBackground.getInstance().init(app).startAlarmManager()
        // ManagerBackground's alarm is picked out by its INTERVAL_FIFTEEN_MINUTES repeat rather
        // than by an extra.
        alarmManager.fireAlarm(alarmManager.scheduledAlarms.single { it.intervalMs == AlarmManager.INTERVAL_FIFTEEN_MINUTES })
        idle()
        assertEquals(ServiceManager::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
