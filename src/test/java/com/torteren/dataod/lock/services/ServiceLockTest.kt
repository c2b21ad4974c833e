/*
 * Runs ServiceLock's work on its own thread against a prepared state. That state is the saved
 * pattern 0367, a locked package, the lock switched on and a usage event moving that package to
 * the foreground a second ago. The test polls for the unlock activity the service starts, then
 * switches the lock off and joins the worker. Finally it drives the unlock screen with a wrong
 * pattern and then the right one.
 */
package com.torteren.dataod.lock.services

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.lock.activities.lock.ActGestureUnlockLock
import com.torteren.dataod.lock.db.InfoManagerCommLock
import com.torteren.dataod.lock.drawPattern
import com.torteren.dataod.lock.utils.UtilSp
import com.torteren.dataod.lock.utils.UtilsLockPattern
import com.torteren.dataod.lock.widget.ViewLockPattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ServiceLockTest {
    @Test
    fun lockedAppInFrontOpensUnlockScreenThatOnlyTheSavedPatternPasses() {
        val context = RuntimeEnvironment.getApplication()
        UtilsLockPattern(context).saveLockPattern(UtilsLockPattern.stringToPattern("0367"))
        InfoManagerCommLock(context).lockCommApplication("com.example.locked")
        // The lock is switched on here and switched off again before the worker thread is joined.
        UtilSp.getInstance().putBoolean(UtilSp.APP_LOCK_STATE, true)
        shadowOf(context.getSystemService(UsageStatsManager::class.java)).addEvent(
            ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.example.locked")
                .setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                .build()
        )

        val service = Robolectric.buildService(ServiceLock::class.java).create().get()
        // onHandleWork runs on its own thread so this thread can poll for the started activity
        // meanwhile: up to 500 checks 10 ms apart, about 5 s in all.
        val worker = thread { service.onHandleWork(Intent()) }
        var unlock: Intent? = null
        for (i in 0 until 500) {
            unlock = shadowOf(service).nextStartedActivity
            if (unlock != null) break
            Thread.sleep(10)
        }
        UtilSp.getInstance().putBoolean(UtilSp.APP_LOCK_STATE, false)
        // join waits at most 5 s; the assertions below run whether or not the worker has ended.
        worker.join(5000)
        assertEquals(ActGestureUnlockLock::class.java.name, unlock?.component?.className)
        assertEquals("com.example.locked", unlock?.getStringExtra(ActGestureUnlockLock.KEY_PACKAGE_NAME))

        val activity = Robolectric.buildActivity(ActGestureUnlockLock::class.java, unlock).setup().get()
        val view = activity.findViewById<ViewLockPattern>(R.id.unlock_pattern_view)!!
        // 0125 is not the saved pattern, so the wrong tip shows and the screen stays open; 0367
        // then finishes it.
        drawPattern(view, 0, 1, 2, 5)
        assertEquals(activity.getString(R.string.lock_unlock_wrong),
            activity.findViewById<TextView>(R.id.unlock_tip)!!.text.toString())
        assertFalse(activity.isFinishing)
        drawPattern(view, 0, 3, 6, 7)
        assertTrue(activity.isFinishing)
    }
}
