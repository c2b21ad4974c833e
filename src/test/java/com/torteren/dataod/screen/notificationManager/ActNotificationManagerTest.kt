/*
 * Covers the notification manager screen in two cases. Without listener access, it opens
 * AskPermissionDialog. With access set through the secure setting and a connected
 * NotificationListener holding one foreign notification, the list shows one row. Pressing clean
 * then empties the listener and starts ActResult with this function's id.
 */
package com.torteren.dataod.screen.notificationManager

import android.app.Notification
import android.content.ComponentName
import android.provider.Settings
import android.view.View
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.dialog.AskPermissionDialog
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.service.NotificationListener
import com.torteren.dataod.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActNotificationManagerTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call takes the next queued started intent off the shadow's queue, so it is consumed and
     * a second call sees the following one.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun withoutAccessTheScreenAsksForIt() {
        val activity = Robolectric.buildActivity(ActNotificationManager::class.java).setup().get()
        idle()
        // The dialog is looked up by a tag equal to the class's simple name.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AskPermissionDialog::class.java.simpleName))
    }

    @Test
    fun listsOtherAppsNotificationsAndCleansThem() {
        // Writes the listener component, flattened, into the enabled-listeners setting, so the app
        // reads itself as granted access.
        Settings.Secure.putString(
            app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, NotificationListener::class.java).flattenToString()
        )
        // The listener is created as a service, and one notification from another package is added
        // to its shadow. onListenerConnected runs before the screen opens, so the list sees that
        // notification.
        val listener = Robolectric.buildService(NotificationListener::class.java).create().get()
        shadowOf(listener).addActiveNotification(
            "com.other.app", 1, Notification.Builder(app, "c").setContentTitle("Hello").build()
        )
        listener.onListenerConnected()

        val activity = Robolectric.buildActivity(ActNotificationManager::class.java).setup().get()
        // One row, for the one added notification.
        assertEquals(1, activity.requireViewById<RecyclerView>(R.id.notifiManager_rcv).adapter!!.itemCount)

        activity.requireViewById<View>(R.id.notifiManager_btnClean).performClick()
        // Cleaning must cancel the notification through the listener, leaving it with none active.
        assertEquals(0, listener.activeNotifications.size)
        val result = nextStarted()!!
        assertEquals(ActResult::class.java.name, result.component!!.className)
        // The result screen reads the function id from this extra; 0 is returned if the extra is
        // missing.
        assertEquals(Config.FUNCTION.NOTIFICATION_MANAGER.id, result.getIntExtra("data open result screen", 0))
    }
}
