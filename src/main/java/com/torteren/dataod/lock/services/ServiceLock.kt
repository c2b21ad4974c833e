package com.torteren.dataod.lock.services

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.JobIntentService
import com.torteren.dataod.lock.activities.lock.ActGestureUnlockLock
import com.torteren.dataod.lock.db.InfoManagerCommLock
import com.torteren.dataod.lock.utils.UtilSp

/**
 * While the app lock is on, watches which app comes to the front (usage access) and opens the
 * unlock screen over a locked one. When the system stops the job, it is run again later.
 */
class ServiceLock : JobIntentService() {
    private var mLastPackage: String? = null

    public override fun onHandleWork(intent: Intent) {
        val lockManager = InfoManagerCommLock(this)
        // Both conditions are checked every round, so switching the lock off or stopping the job
        // ends the loop within one 500 ms interval.
        while (UtilSp.getInstance().getBoolean(UtilSp.APP_LOCK_STATE, false) && !isStopped) {
            val top = getTopPackage()
            // This app's own screens (the unlock screen among them) do not count, so going back
            // to the app just unlocked does not lock it again; leaving it for another app does.
            if (top != null && top != packageName && top != mLastPackage) {
                // Remembered even for unlocked apps, so an app staying in front opens the unlock
                // screen once, not every round.
                mLastPackage = top
                if (lockManager.isLockedPackageName(top)) {
                    // NEW_TASK is needed to start an activity from a service.
                    startActivity(Intent(this, ActGestureUnlockLock::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(ActGestureUnlockLock.KEY_PACKAGE_NAME, top))
                }
            }
            SystemClock.sleep(CHECK_INTERVAL)
        }
    }

    // The package of the last activity moved to the front in the last few seconds, if any.
    private fun getTopPackage(): String? {
        val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Only the last 10 seconds are read; with no app brought to the front in that window, null
        // leaves the last state untouched.
        val events = usageStatsManager.queryEvents(now - 10000, now)
        val event = UsageEvents.Event()
        var top: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Events come oldest first, so the last match is the newest.
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) top = event.packageName
        }
        return top
    }

    companion object {
        const val JOB_ID = 10089
        private const val CHECK_INTERVAL = 500L
    }
}
