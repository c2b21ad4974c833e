/*
 * Tests the app-lock main screen. With no saved pattern it asks for one through
 * ActGestureCreateLock. Once that returns RESULT_OK, the lock state is on, the ServiceLock job is
 * pending, apps appear in a user tab and a system tab, and a row's switch locks its package. With
 * a pattern already saved, the screen opens without asking. waitUntil runs the main looper until
 * the lists finish loading.
 */
package com.torteren.dataod.lock.activities.main

import android.app.Activity
import android.app.job.JobScheduler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torteren.dataod.R
import com.torteren.dataod.lock.activities.lock.ActGestureCreateLock
import com.torteren.dataod.lock.addLauncherApp
import com.torteren.dataod.lock.db.InfoManagerCommLock
import com.torteren.dataod.lock.services.ServiceLock
import com.torteren.dataod.lock.utils.UtilSp
import com.torteren.dataod.lock.utils.UtilsLockPattern
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActMainLockTest {
    @Test
    fun afterPatternIsCreatedLockIsOnAndAppsShowInTwoTabsWithSwitches() {
        // JobIntentService keeps its enqueuer, with an earlier test's JobScheduler, in a static map.
        JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer")
            .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        val activity = Robolectric.buildActivity(ActMainLock::class.java).setup().get()
        // Adds one user app and one system launcher app; the user tab is expected to list only the
        // first.
        addLauncherApp(activity, "com.example.user", "User App", false)
        addLauncherApp(activity, "com.example.sys", "Sys App", true)
        // Without a saved pattern, the screen starts ActGestureCreateLock for a result.
        val create = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActGestureCreateLock::class.java.name, create.intent.component?.className)

        // Feeding RESULT_OK back plays the part of a finished pattern creation. After it the lock
        // state must be true and the ServiceLock job must be pending.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null)

        assertTrue(UtilSp.getInstance().getBoolean("app_lock_state", false))
        val scheduler = activity.applicationContext.getSystemService(JobScheduler::class.java)!!
        assertTrue(scheduler.allPendingJobs.any { it.id == ServiceLock.JOB_ID })
        val tabs = activity.findViewById<TabLayout>(R.id.lockMain_tabLayout)!!
        // The tabs and rows appear only after loading work, so the looper is run until they exist.
        // Tab 1 holds the system apps.
        waitUntil { tabs.tabCount == 2 }
        assertEquals(activity.getString(R.string.lock_system_apps), tabs.getTabAt(1)?.text)
        val user = activity.supportFragmentManager.fragments.filterIsInstance<FragmentUserApp>().first()
        val recycler = user.requireView().findViewById<RecyclerView>(R.id.recycler_view)!!
        waitUntil { recycler.findViewHolderForAdapterPosition(0) != null }
        // Only the non-system app is listed in the user tab.
        assertEquals(1, recycler.adapter?.itemCount)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("User App", row.findViewById<TextView>(R.id.app_name)!!.text.toString())

        // Clicking the row's switch records com.example.user as locked in InfoManagerCommLock.
        row.findViewById<SwitchCompat>(R.id.switch_compat)!!.performClick()

        assertTrue(InfoManagerCommLock(activity).isLockedPackageName("com.example.user"))
    }

    @Test
    fun appLockWithSavedPatternOpensLockScreenDirectly() {
        // A plain ActBase is enough to open the app lock. Saving 0367 first means no creation
        // screen should follow.
        val caller = Robolectric.buildActivity(ActBase::class.java).setup().get()
        UtilsLockPattern(caller).saveLockPattern(UtilsLockPattern.stringToPattern("0367"))

        caller.openScreenFunction(Config.FUNCTION.APP_LOCK)

        val open = shadowOf(caller).nextStartedActivity
        assertEquals(ActMainLock::class.java.name, open.component?.className)
        val lock = Robolectric.buildActivity(ActMainLock::class.java, open).setup().get()
        // With a pattern already saved, the lock screen starts nothing further and still turns the
        // lock state on.
        assertNull(shadowOf(lock).nextStartedActivity)
        assertTrue(UtilSp.getInstance().getBoolean("app_lock_state", false))
    }

    /**
     * Idles the main looper and checks the condition up to 200 times, 10 ms apart. When the tries
     * run out it returns quietly, leaving the following assertions to fail.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }
}
