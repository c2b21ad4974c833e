/*
 * Shows the notifications delivered through ObserverUtils as EvbAddListNoti events and lets the
 * user clear them. The screen registers as an observer in onCreate and removes itself in
 * onDestroy, and each event replaces the whole list. Without notification listener access, both
 * opening the screen and pressing clean ask for it. With access, onResume asks
 * NotificationListener to reload, and clean cancels each shown notification before opening the
 * result screen.
 */
package com.torteren.dataod.screen.notificationManager

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.dialog.AskPermissionDialog
import com.torteren.dataod.listener.observerpartener.ObserverInterface
import com.torteren.dataod.listener.observerpartener.ObserverUtils
import com.torteren.dataod.listener.observerpartener.eventmodel.EvbAddListNoti
import com.torteren.dataod.model.NotifiModel
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.guildPermission.ActGuildPermission
import com.torteren.dataod.service.NotificationListener
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.Utils
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Lists the other apps' current notifications (sent by NotificationListener as EvbAddListNoti);
 * the clean button clears them and opens the result screen.
 */
class ActNotificationManager : ActBase(), ObserverInterface<Any> {
    private val listNoti = ArrayList<NotifiModel>()
    private val adapter = AdapterNotification(listNoti)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_manager)
        findViewById<View>(R.id.notifiManager_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.notifiManager_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text =
            getString(Config.FUNCTION.NOTIFICATION_MANAGER.title)
        findViewById<RecyclerView>(R.id.notifiManager_rcv)?.adapter = adapter
        findViewById<View>(R.id.notifiManager_btnClean)?.setOnClickListener {
            // Access is checked again at click time, since it may not have been granted when the
            // screen opened.
            if (Utils.isGrantNotificationListenerEnabled(this)) clean() else askPermissionNotification()
        }
        ObserverUtils.instance.registerObserver(this)
        if (!Utils.isGrantNotificationListenerEnabled(this)) askPermissionNotification()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.notifiManager_header)
    }

    override fun onResume() {
        super.onResume()
        if (Utils.isGrantNotificationListenerEnabled(this)) {
            // Reloads on every resume, so coming back from the settings screen after granting
            // access refreshes the list; a null getInstance skips the reload.
            NotificationListener.getInstance()?.loadCurrentNotify()
        }
    }

    override fun onDestroy() {
        ObserverUtils.instance.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Events of other types are ignored. The empty label is shown only when the new list is empty.
     */
    override fun notifyAction(action: Any) {
        if (action is EvbAddListNoti) {
            listNoti.clear()
            listNoti.addAll(action.lst)
            adapter.notifyDataSetChanged()
            findViewById<View>(R.id.notifiManager_tvEmpty)?.visibility =
                if (listNoti.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun askPermissionNotification() {
        AskPermissionDialog.getInstance(
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
            object : AskPermissionDialog.SuccessListener {
                override fun onSuccess() {
                    // Opens the system listener settings and then the guide screen over them; a
                    // failure, such as no activity for the settings action, is logged instead of
                    // crashing.
                    try {
                        startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                        ActGuildPermission.openActivityGuildPermission(
                            this@ActNotificationManager, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
                        )
                    } catch (e: Exception) {
                        LoggerAds.e("askPermissionNotification, " + e.message)
                    }
                }
            }).show(supportFragmentManager, null)
    }

    private fun clean() {
        val listener = NotificationListener.getInstance()
        // Iterates over a copy so that listNoti can change during the loop, for instance through
        // notifyAction, without breaking it.
        for (item in ArrayList(listNoti)) {
            listener?.cancelNotification(item.barNotification.key)
        }
        // The local list is cleared here instead of waiting for a new event, because the screen
        // finishes right away.
        listNoti.clear()
        adapter.notifyDataSetChanged()
        openScreenResult(Config.FUNCTION.NOTIFICATION_MANAGER)
        finish()
    }
}
