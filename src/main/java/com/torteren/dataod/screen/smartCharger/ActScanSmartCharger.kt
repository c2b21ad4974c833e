/*
 * Shows a scan screen for the smart charge notification. A progress bar fills from 0 to 100 and
 * then the scan layout is swapped for a result layout. Click handlers, attached before the
 * animation starts, log an analytics event and then either open ActSmartChargerBoost in a fresh
 * task or exit the app and remove it from recents.
 */
package com.torteren.dataod.screen.smartCharger

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.service.NotificationUtil
import com.evrelin.data.clean.tracking.Analytic

class ActScanSmartCharger : ActBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_smart_charger)
        // Removes the notification posted under id 10008 as soon as this screen opens.
        NotificationUtil.getInstance()?.cancelNotificationClean(10008)
        initAction()
        try {
            initView()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        // The animator drives the bar through its "progress" property setter.
        val animator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.scanSmartCharge_animateView), "progress", 0, 100)
        animator.duration = 3000
        animator.interpolator = DecelerateInterpolator()
        // It starts after 500 ms and runs for 3000 ms, so the bar reaches 100 at 3500 ms.
        animator.startDelay = 500
        animator.start()
        // A delay of 3500 ms equals startDelay plus duration, so the result view replaces the scan
        // view just as the bar finishes.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<RelativeLayout>(R.id.scanSmartCharge_viewResult)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.scanSmartCharge_viewScan)?.visibility = View.GONE
        }, 3500)
    }

    fun initAction() {
        findViewById<TextView>(R.id.scanSmartCharge_tv_clean)?.let {
            it.setOnClickListener {
                Analytic.logNotifySpecial(this, "notify_smart_charge", "clean","click")
                val intent = Intent(this, ActSmartChargerBoost::class.java)
                // NEW_TASK together with CLEAR_TASK removes this screen from the task, so pressing
                // back on the boost screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
        findViewById<TextView>(R.id.scanSmartCharge_tv_cancel)?.let {
            it.setOnClickListener {
                Analytic.logNotifySpecial(this, "notify_smart_charge", "cancel","click")
                // Cancel ends the app rather than just closing this screen.
                ActExit.exitApplicationAndRemoveFromRecent(this)
            }
        }
    }
}
