/*
 * Tests the settings screen against AlarmManager and the notification. The first test checks the
 * default labels, then arms and cancels the junk reminder by list picks and the phone boost alarm
 * by the switch. It also checks that two rows start ActNotDisturb and ActListAppSelect. The second
 * test starts ServiceManager, turns the notification toggle off through the dialog's negative
 * button, and checks that the preference is false and the posted notification has no content view.
 */
package com.torteren.dataod.screen.setting

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.torteren.dataod.R
import com.torteren.dataod.screen.listAppSelect.ActListAppSelect
import com.torteren.dataod.screen.notDissturb.ActNotDisturb
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActSettingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    /**
     * A getter, so each read sees the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /**
     * True when any scheduled alarm's PendingIntent holds an intent whose boolean extra under this
     * key is true.
     */
    private fun hasAlarm(key: String) = alarms.any { shadowOf(it.operation).savedIntent.getBooleanExtra(key, false) }

    @Test
    fun reminderRowsSetAndCancelTheirAlarms() {
        val activity = Robolectric.buildActivity(ActSetting::class.java).setup().get()
        // The default window shows as 22:00 - 07:00.
        assertEquals("22:00 - 07:00", activity.requireViewById<TextView>(R.id.tv_time_dnd).text.toString())
        // no junk reminder is armed until one is picked, and the row says so
        assertEquals(activity.getString(R.string.never_reminder), activity.requireViewById<TextView>(R.id.tv_time_junk_remind).text.toString())
        assertFalse(hasAlarm("alarm junk file"))

        activity.requireViewById<View>(R.id.ll_junk_reminder).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        idle()
        assertEquals(3, PreferenceUtils.getTimeRemindJunkFile())
        assertEquals(activity.getString(R.string.every_3days), activity.requireViewById<TextView>(R.id.tv_time_junk_remind).text.toString())
        assertTrue(hasAlarm("alarm junk file"))
        activity.requireViewById<View>(R.id.ll_junk_reminder).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 0)
        idle()
        assertFalse(hasAlarm("alarm junk file"))

        val boost = activity.requireViewById<SwitchCompat>(R.id.sw_phone_boost)
        // Each click flips the switch. On, it schedules the boost alarm; off, it cancels the alarm
        // and resets the saved time to 0.
        boost.performClick()
        assertTrue(hasAlarm("alarm phone boost"))
        boost.performClick()
        assertFalse(hasAlarm("alarm phone boost"))
        assertEquals(0L, PreferenceUtils.getTimeAlarmPhoneBoost())

        activity.requireViewById<View>(R.id.ll_dissturb).performClick()
        // nextStarted pops one intent, so each row's check reads only the activity that row
        // started.
        assertEquals(ActNotDisturb::class.java.name, nextStarted()!!.component!!.className)
        activity.requireViewById<View>(R.id.ll_app_protected).performClick()
        assertEquals(ActListAppSelect::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun notificationSwitchOffDropsTheView() {
        // The service is started so it has posted notification id 1000. Counting the sequence
        // drains every activity the start queued.
        val service = Robolectric.buildService(ServiceManager::class.java).create().startCommand(0, 1).get()
        generateSequence { nextStarted() }.count()
        val activity = Robolectric.buildActivity(ActSetting::class.java).setup().get()

        activity.requireViewById<SwitchCompat>(R.id.sw_notificaiton_toggle).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(PreferenceUtils.isShowHideNotificationManager())
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1000)
        // Notification 1000 stays posted but is rebuilt without its content view.
        assertNull(notification.contentView)
        // Destroyed by hand, since the controller does not end the service.
        service.onDestroy()
    }
}
