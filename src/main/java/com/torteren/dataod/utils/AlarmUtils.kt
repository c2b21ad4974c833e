package com.torteren.dataod.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.torteren.dataod.receiver.AlarmRvr

/**
 * One alarm per key: it fires AlarmRvr with action "com.app.action.alarmmanager" and the key as a
 * true boolean extra. The key also gives the request code, so the keys do not replace each other.
 */
object AlarmUtils {
    const val ACTION_ALARM = "com.app.action.alarmmanager"

    fun setAlarm(context: Context, key: String, time: Long) {
        val alarmManager = getAlarmManager(context)
        // time is a delay from now, not a clock time. RTC_WAKEUP wakes the device. On API 19+
        // set() may deliver late, so the delay is a lower bound.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + time,
            getPendingIntent(context, key)
        )
    }

    fun cancel(context: Context, key: String) {
        val alarmManager = getAlarmManager(context)
        // cancel matches the PendingIntent rebuilt from the same key, action and request code.
        alarmManager.cancel(getPendingIntent(context, key))
    }

    /** The alarms outlive the screen or receiver that sets them. */
    private fun getAlarmManager(context: Context): AlarmManager =
        (context.applicationContext ?: context).getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun getPendingIntent(context: Context, key: String): PendingIntent {
        // Aimed at the declared receiver, so the alarm also arrives while the service is dead.
        val intent = Intent(context, AlarmRvr::class.java)
        intent.action = ACTION_ALARM
        // All alarms share one action, so only the extra tells AlarmRvr which one fired.
        intent.putExtra(key, true)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else PendingIntent.FLAG_UPDATE_CURRENT
        // Two keys with the same hashCode would share, and overwrite, one alarm.
        return PendingIntent.getBroadcast(context, key.hashCode(), intent, flags)
    }
}
