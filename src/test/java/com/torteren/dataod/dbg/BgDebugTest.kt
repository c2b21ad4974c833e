package com.torteren.dataod.dbg

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.torteren.dataod.receiver.PackageRvr
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BgDebugTest {
    @Test
    fun dbg() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceUtils.setScaninstaillApk(true)
        Robolectric.buildService(ServiceManager::class.java).create().startCommand(0, 1).get()
        val recs = shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is PackageRvr }
        println("DBG pkg receivers: " + recs.size + " " + recs.map { it.intentFilter.countDataSchemes() })
        println("DBG scan=" + PreferenceUtils.isScanInstaillApk() + " inst=" + ServiceManager.instance)
        val i = Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app"))
        println("DBG match=" + recs.map { it.intentFilter.match(app.contentResolver, i, false, "x") })
        println("DBG resolve=" + shadowOf(app).getReceiversForIntent(i).size)
        app.sendBroadcast(i)
        shadowOf(Looper.getMainLooper()).idle()
        println("DBG broadcast=" + shadowOf(app).broadcastIntents.size)
        val nm = app.getSystemService(android.app.NotificationManager::class.java)
        println("DBG n10008=" + shadowOf(nm).getNotification(10008) + " all=" + shadowOf(nm).allNotifications.size)
        PackageRvr().onReceive(app, i)
        println("DBG n10008b=" + shadowOf(nm).getNotification(10008))
        ServiceManager.instance!!.startInstall("com.other.app")
        println("DBG n10008c=" + shadowOf(nm).getNotification(10008))
    }
}
