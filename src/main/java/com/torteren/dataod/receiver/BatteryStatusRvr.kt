/*
 * Tracks charger and battery broadcasts. Plug events are stored through
 * PreferenceUtils.setPowerConnected, and plugging in starts the smart charger when that setting is
 * on and ServiceManager is running. Battery updates refresh mBatteryInfo and may post a
 * full-battery notification, gated by the stored charger flag. mIsRegister lets OnDestroy skip
 * unregistering when OnCreate was never called or has already been undone.
 */
package com.torteren.dataod.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.torteren.dataod.model.BatteryInfo
import com.torteren.dataod.service.NotificationUtil
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import com.evrelin.data.clean.utils.LoggerAds

class BatteryStatusRvr : BroadcastReceiver() {
    /**
     * One object is reused for every update, with its fields overwritten in place. Only status is
     * read within this class.
     */
    private val mBatteryInfo: BatteryInfo = BatteryInfo()
    private var mIsRegister = false

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_DISCONNECTED -> {
                PreferenceUtils.setPowerConnected(false)
            }
            Intent.ACTION_POWER_CONNECTED -> {
                PreferenceUtils.setPowerConnected(true)
                if (PreferenceUtils.isOnSmartCharger() && ServiceManager.instance != null) {
                    ServiceManager.instance?.startSmartRecharger()
                }
            }
            Intent.ACTION_BATTERY_CHANGED -> {
                // Missing extras leave level at 0 and the other numbers at -1.
                mBatteryInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                mBatteryInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                mBatteryInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)
                mBatteryInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
                // getStringExtra yields null when the technology extra is absent.
                mBatteryInfo.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)

                mBatteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // fullPower is called on every battery update that reports full while the charger
                // flag and the setting are both true, not just on the first one.
                if (mBatteryInfo.status == BatteryManager.BATTERY_STATUS_FULL) {
                    if (PreferenceUtils.isPowerConnected() && PreferenceUtils.isNotifiBatteryFull()) {
                        NotificationUtil.getInstance()?.fullPower(context)
                    }
                }
            }
        }
    }

    fun OnCreate(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        // ACTION_BATTERY_CHANGED is sticky and reaches only runtime-registered receivers like this
        // one, and registering delivers its current value at once.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        context.registerReceiver(this, intentFilter)
        mIsRegister = true
    }

    fun OnDestroy(context: Context?) {
        try {
            if (mIsRegister) {
                // The flag is cleared before unregistering, so a failed unregister is not retried
                // by a later call.
                mIsRegister = false
                context?.unregisterReceiver(this)
            }
        } catch (e: Exception) {
            LoggerAds.e("unregisterReceiver Receiver: ${e.message}")
        }
    }
}
