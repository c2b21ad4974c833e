package com.torteren.dataod.lock.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.core.app.JobIntentService
import com.torteren.dataod.receiver.AlarmRvr

/**
 * Starts the background work: the lock service as a job, and the repeating alarm whose
 * "action_repeat_service" makes AlarmRvr restart ServiceManager when it was killed.
 */
class ManagerBackground private constructor() {
    private var mContext: Context? = null

    fun init(ctx: Context): ManagerBackground {
        // The application context, so this process-wide instance holds no activity.
        mContext = ctx.applicationContext
        return this
    }

    fun startJobIntentService(cls: Class<*>, jobId: Int) {
        // Before init, both starts do nothing.
        val context = mContext ?: return
        // The job id names the job to the system; JobIntentService wants the same id for every
        // enqueue of one class.
        JobIntentService.enqueueWork(context, cls, jobId, Intent(context, cls))
    }

    fun startAlarmManager() {
        val context = mContext ?: return
        // Aimed at the declared receiver, so the alarm also arrives while the service is dead.
        val intent = Intent(context, AlarmRvr::class.java).setAction(ACTION_ALARM)
            .putExtra("action_repeat_service", true)
        // A fixed request code with FLAG_UPDATE_CURRENT gives the same PendingIntent each call, so
        // a second call replaces the alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, REQUEST_ALARM, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent
        )
    }

    companion object {
        private const val ACTION_ALARM = "com.app.action.alarmmanager"
        private const val REQUEST_ALARM = 10090
        private val instance = ManagerBackground()

        @JvmStatic
        fun getInstance(): ManagerBackground = instance
    }
}
