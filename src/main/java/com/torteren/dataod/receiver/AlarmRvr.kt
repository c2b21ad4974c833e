/*
 * Handles the app's own repeating alarm broadcast. Each alarm flagged in the extras reschedules
 * itself, may take one measurement and may post a notification. Any alarm that carries the repeat
 * flag also restarts ServiceManager when it is not listed as running. onReceive swaps in the
 * context returned by ContextUtils.updateLocale when a language is stored, and every later step
 * uses that context. Only the first matching alarm flag is handled, because the checks form an
 * else-if chain.
 */
package com.torteren.dataod.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.PowerManager
import androidx.core.content.ContextCompat
import com.torteren.dataod.data.BatteryCleanTask
import com.torteren.dataod.service.NotificationUtil
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.AlarmUtils
import com.torteren.dataod.utils.ContextUtils
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.SystemUtil
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.utils.LoggerAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.torteren.dataod.data.UtilsGetTotalRam

class AlarmRvr : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        var newContext = context
        // A null language leaves the broadcast's own context in use.
        val language = PreferenceUtils.getLanguage()
        if (language != null) {
            newContext = ContextUtils.updateLocale(context, language)
        }

        // Other actions are ignored, and the filter built in OnCreate lists only this one.
        if (intent.action == AlarmUtils.ACTION_ALARM) {
            val power = newContext.getSystemService(Context.POWER_SERVICE) as PowerManager
            val wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAG")
            // Held for at most a minute, while the checks below finish.
            wakeLock.acquire(60 * 1000L)
            // Without extras, neither the service check nor any alarm branch runs, though the wake
            // lock above is still taken.
            val bundle = intent.extras
            if (bundle != null) {
                // A restart is tried only when the service is missing from the running list and
                // the alarm sets action_repeat_service.
                if (!isMyServiceRunning(ServiceManager::class.java, newContext)) {
                    if (bundle.getBoolean("action_repeat_service", false)) {
                        try {
                            LoggerAds.d("AlarmRvr try restart service")
                            // If the static instance is still set although the service is not
                            // listed as running, its onDestroy is called before a new start.
                            if (ServiceManager.instance != null) {
                                ServiceManager.instance?.onDestroy()
                            }
                            val intent_service = Intent(
                                newContext, ServiceManager::class.java
                            )
                            // From API 26 a background app must use startForegroundService, and
                            // the started service then has to call startForeground within a few
                            // seconds.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(newContext, intent_service)
                            } else {
                                newContext.startService(
                                    Intent(
                                        newContext, ServiceManager::class.java
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // A failed start is only logged, and the alarm branches below still
                            // run.
                            LoggerAds.e("updateNotification, " + e.stackTraceToString())
                        }
                    }
                }
                // Bundle.getBoolean returns false for a missing key, so an alarm without any of
                // these flags does only the service check.
                if (bundle.getBoolean("alarm phone boost")) {
                    // 1000L * 60 * 60 is 3,600,000 ms, or one hour. This interval is stored and
                    // the alarm is rearmed before the check runs, so the next alarm is set
                    // whatever the check finds.
                    PreferenceUtils.setTimeAlarmPhoneBoost(1000L * 60 * 60)
                    AlarmUtils.setAlarm(
                        newContext, "alarm phone boost", 1000L * 60 * 60
                    )
                    GlobalScope.launch(Dispatchers.Main) {
                        val memInfo =
                            UtilsGetTotalRam.getInstance().getTotalRam(0L)
                        // Percentage of RAM in use
                        val used = ((memInfo.second.toFloat() / memInfo.first.toFloat()) * 100)
                        // If the pair is (4000, 3000), used is 75 and the notification is posted.
                        // A zero first value gives Infinity when the second is non-zero, which
                        // passes the test, or NaN when both are zero, which never passes.
                        if (used > 70f) {
                            // Every branch posts only while SystemUtil.isOutsideDndHours is true.
                            if (SystemUtil.isOutsideDndHours()) {
                                // Each branch passes its own id, 10004 to 10007. If getInstance
                                // returns null, nothing is shown.
                                NotificationUtil.getInstance()
                                    ?.showNotificationAlarm(newContext, 10004)
                            }
                        }
                    }
                } else if (bundle.getBoolean("alarm cpu cooler")) {
                    PreferenceUtils.setTimeAlarmCpuCooler(1000L * 60 * 60)
                    AlarmUtils.setAlarm(
                        newContext, "alarm cpu cooler", 1000L * 60 * 60
                    )
                    // BatteryCleanTask runs on the thread-pool executor, so it runs alongside
                    // other AsyncTasks instead of queueing on the serial default. OnResult decides
                    // whether to notify.
                    BatteryCleanTask(newContext, "temperature", object : BatteryCleanTask.OnTaskBatteryListener {
                        override fun OnResult(value: Int) {
                            // A result of 41 or more notifies, and 40 itself does not.
                            if (value > 40) {
                                if (SystemUtil.isOutsideDndHours()) {
                                    NotificationUtil.getInstance()?.showNotificationAlarm(
                                        newContext, 10005
                                    )
                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else if (bundle.getBoolean("alarm battery save")) {
                    PreferenceUtils.setTimeAlarmBatterySave(1000L * 60 * 60)
                    AlarmUtils.setAlarm(
                        newContext, "alarm battery save", 1000L * 60 * 60
                    )
                    BatteryCleanTask(newContext, "level", object : BatteryCleanTask.OnTaskBatteryListener {
                        override fun OnResult(value: Int) {
                            // A result of 19 or less notifies, and 20 does not.
                            if (value < 20) {
                                if (SystemUtil.isOutsideDndHours()) {
                                    NotificationUtil.getInstance()?.showNotificationAlarm(
                                        newContext, 10006
                                    )
                                }
                            }
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } else if (bundle.getBoolean("alarm junk file")) {
                    // Unlike the hourly branches, the next delay comes from
                    // Toolbox.getTimeAlarmJunkFile(false), and no time is saved to preferences.
                    AlarmUtils.setAlarm(
                        newContext,
                        "alarm junk file",
                        Toolbox.getTimeAlarmJunkFile(false)
                    )
                    // No measurement is taken here, so every junk-file alarm posts whenever
                    // isOutsideDndHours is true.
                    if (SystemUtil.isOutsideDndHours()) {
                        NotificationUtil.getInstance()
                            ?.showNotificationAlarm(newContext, 10007)
                    }
                }
            }
        }
    }

    /**
     * Registers this instance at runtime for ACTION_ALARM. It should be paired with OnDestroy on
     * the same context.
     */
    fun OnCreate(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(AlarmUtils.ACTION_ALARM)
        // From API 33 an app-only action must be registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else context.registerReceiver(this, intentFilter)
    }

    fun OnDestroy(context: Context?) {
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered, for example on a second call. The exception is caught and logged.
            context?.unregisterReceiver(this)
        } catch (e: Exception) {
            LoggerAds.e("unregisterReceiver Receiver: ${e.message}")
        }
    }

    /**
     * Scans the running-services list and returns true on the first entry whose class name equals
     * serviceClass.name. On recent Android versions this list holds only the caller's own
     * services.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>, mContext: Context): Boolean {
        val manager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
