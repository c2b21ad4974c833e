/*
 * Keeps a list of the other apps' clearable notifications as NotifiModel objects and publishes it
 * through ObserverUtils. Each connect, post and removal rebuilds the whole list instead of editing
 * it. The companion holds the connected listener so other code can reach it, and clears it only
 * when that same listener disconnects.
 */
package com.torteren.dataod.service

import android.content.pm.PackageManager
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.torteren.dataod.listener.observerpartener.ObserverUtils
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbAddListNoti
import com.torteren.dataod.model.NotifiModel
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Reads the other apps' clearable notifications once the user grants notification access, and
 * hands them on as EvbAddListNoti.
 */
class NotificationListener : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        // Stored for getInstance before the first list is published, and cleared again in
        // onListenerDisconnected.
        instance = this
        loadCurrentNotify()
    }

    override fun onListenerDisconnected() {
        // The identity check stops an older listener's disconnect from clearing a newer connected
        // one.
        if (instance === this) instance = null
        super.onListenerDisconnected()
    }

    /**
     * The posted sbn is ignored. The full set is read again, so observers always get a complete
     * snapshot.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        loadCurrentNotify()
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        loadCurrentNotify()
    }

    fun loadCurrentNotify() {
        try {
            val list = ArrayList<NotifiModel>()
            // A null array counts as empty, so observers then receive an empty list.
            for (sbn in activeNotifications ?: emptyArray()) {
                // Skips this app's own notifications and any that cannot be cleared.
                if (sbn.packageName == packageName || !sbn.isClearable) continue
                val model = NotifiModel(sbn)
                try {
                    // A package that cannot be found goes to the catch below, where its package
                    // name becomes the label and it gets no icon.
                    val info = packageManager.getApplicationInfo(sbn.packageName, 0)
                    model.appName = info.loadLabel(packageManager).toString()
                    model.iconApp = info.loadIcon(packageManager)
                } catch (e: PackageManager.NameNotFoundException) {
                    model.appName = sbn.packageName
                }
                list.add(model)
            }
            ObserverUtils.instance.notifyObservers(EvbAddListNoti(list))
        } catch (e: Exception) {
            LoggerAds.e("loadCurrentNotify, " + e.message)
        }
    }

    companion object {
        private var instance: NotificationListener? = null

        @JvmStatic
        fun getInstance(): NotificationListener? = instance
    }
}
