package com.torteren.dataod.data

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.BatteryManager

/**
 * Reads the sticky battery broadcast and reports, by [type], the temperature in whole degrees
 * Celsius ("temperature") or the charge level in percent ("level"). Nothing is reported when no
 * battery reading is available.
 */
@Suppress("DEPRECATION")
class BatteryCleanTask(
    context: Context,
    private val type: String,
    private val listener: OnTaskBatteryListener?
) : AsyncTask<Void, Void, Int?>() {
    /**
     * The application context is kept, so the task never holds an activity.
     */
    private val mContext: Context = context.applicationContext ?: context

    override fun doInBackground(vararg params: Void?): Int? {
        // With a null receiver, this only reads the sticky intent and nothing stays registered.
        val battery: Intent = mContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return null
        // 315 tenths is 31.5 °C and reports 31, because integer division drops the fraction.
        return if (type == "temperature") {
            // Reported in tenths of a degree Celsius
            battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
        } else {
            val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // A level of 150 on a scale of 200 gives 75. Missing extras give null, and then
            // nothing is reported.
            if (level < 0 || scale <= 0) null else level * 100 / scale
        }
    }

    override fun onPostExecute(result: Int?) {
        if (result != null) listener?.OnResult(result)
    }

    interface OnTaskBatteryListener {
        fun OnResult(value: Int)
    }
}
