/*
 * Runs a blocking 100-step progress loop on the calling thread, switches off device features at
 * fixed steps, and then invokes the callback. runTask drives the counter and sleeps between steps.
 * onProgressUpdate acts only at steps 15, 30, 60 and 70, and each of those steps is gated by its
 * own PreferenceUtils flag. Because the loop sleeps, a call on the main thread would block it for
 * the whole run.
 */
package com.torteren.dataod.data

import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import com.torteren.dataod.utils.PreferenceUtils

class ChargeDetailCleanTask(private val mContext: Context) {
    fun runTask(callback:() -> Unit) {
        var i = 0
        while (i < 100) {
            onProgressUpdate(i)

            try {
                // Steps 0 to 40 sleep 50 ms and steps 41 to 99 sleep 30 ms, so a full run takes
                // about 41*50 + 59*30 = 3820 ms before the callback fires.
                if (i <= 40) {
                    Thread.sleep(50L)
                } else {
                    Thread.sleep(30L)
                }
            } catch (e: InterruptedException) {
                // An interrupt is only logged, so the loop goes on and the callback still runs.
                e.printStackTrace()
            }
            i++
        }
        callback()
    }

    private fun onProgressUpdate(i: Int) {
        // Each action fires at most once per run, because i takes each value exactly once. Every
        // other step does nothing.
        when(i) {
            15 -> {
                //for User setting
                if(!PreferenceUtils.getValueRecharger("recharger wifi")) {
                    val wifiManager = mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    // From Android Q on, this branch is skipped and Wi-Fi is left as it is.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        wifiManager.isWifiEnabled = false
                    }
                }
            }
            30 -> {
                //for User setting
                if(!PreferenceUtils.getValueRecharger("recharger bluetooth")) {
                    val bt = BluetoothAdapter.getDefaultAdapter()
                    // getDefaultAdapter returns null on devices without Bluetooth, and the safe
                    // call then skips this step.
                    bt?.disable()
                }
            }

            60 -> {
                //for User setting
                if(!PreferenceUtils.getValueRecharger("recharger syncchonized")) {
                    ContentResolver.setMasterSyncAutomatically(false)
                }
            }
            70 -> {
                //for User setting
                if(!PreferenceUtils.getValueRecharger("recharger brightness")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without the user-granted permission to write system settings, the
                        // brightness step is skipped silently.
                        if (Settings.System.canWrite(mContext)) {
                            Settings.System.putInt(
                                mContext.contentResolver,
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            )
                        }
                    } else {
                        Settings.System.putInt(
                            mContext.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                        )
                    }
                }
            }
        }
    }
}
