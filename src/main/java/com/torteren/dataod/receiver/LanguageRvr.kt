/*
 * Reacts to the app's own ACTION_LOCALE_HAS_CHANGED broadcast. It tells the running ServiceManager
 * to reload its language, recreate its notification channel and then refresh its notification.
 * From API 33 the registration is not exported, so broadcasts from other apps are not delivered.
 */
package com.torteren.dataod.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.torteren.dataod.service.ServiceManager
import com.evrelin.data.clean.utils.LoggerAds

class LanguageRvr : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == ACTION_LOCALE_HAS_CHANGED) {
            // A null context, or a null ServiceManager instance, makes the broadcast a no-op.
            if (context != null) {
                ServiceManager.instance?.updateLanguage()
                // The channel is recreated after updateLanguage and before updateNotification, so
                // the refreshed notification is posted after both.
                ServiceManager.instance?.createNotificationChannel(context)
                ServiceManager.instance?.updateNotification()
            }
        }
    }

    fun onCreate(context: Context) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_LOCALE_HAS_CHANGED)
        // From API 33 an app-only action must be registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else context.registerReceiver(this, intentFilter)
    }

    fun onDestroy(context: Context?) {
        try {
            context?.unregisterReceiver(this)
        } catch (e: Exception) {
            LoggerAds.e("unregisterReceiver Receiver: ${e.message}")
        }
    }

    companion object {
        /**
         * This is a plain in-app action string, not a system action, so senders must use this
         * exact value.
         */
        const val ACTION_LOCALE_HAS_CHANGED: String = "ACTION_LOCALE_HAS_CHANGED"
    }
}
