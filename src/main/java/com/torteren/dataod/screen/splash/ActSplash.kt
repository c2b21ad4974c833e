/*
 * Shows a splash screen that animates its text and Lottie view, starts a background service and
 * alarm, and moves on to HomeActivity once ad configuration completes or the splash ad is
 * dismissed. Both callbacks registered in onCreate build the same intent, with the
 * DATA_OPEN_ADS_HOME extra and new-task plus clear-top flags. If the saved app lock state is on,
 * the lock job is started too. The stored language is reapplied on configuration changes.
 */
package com.torteren.dataod.screen.splash

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torteren.dataod.R
import com.torteren.dataod.lock.services.ManagerBackground
import com.torteren.dataod.lock.services.ServiceLock
import com.torteren.dataod.lock.utils.UtilSp
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Utils
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.model.dto.CommonAction
import com.evrelin.data.clean.utils.LoggerAds

class ActSplash : ActBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_1)
        initView()
        // Assigned before initConfig is called, so this handler is already in place once
        // configuration starts.
        ConfigAllAds.getInstance().onSplashAdsDismiss = CommonAction {
            // The callback can arrive after the activity is destroyed, and returning here keeps it
            // from starting HomeActivity then.
            if (isDestroyed) return@CommonAction
            Intent(this, HomeActivity::class.java).apply {
                putExtra("DATA_OPEN_ADS_HOME", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.let { startActivity(it) }
        }
        // Either this completion callback or the dismiss handler above can launch HomeActivity.
        ConfigAllAds.getInstance().initConfig(this) {
            if (isDestroyed) return@initConfig
            Intent(this, HomeActivity::class.java).apply {
                putExtra("DATA_OPEN_ADS_HOME", true)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }.let { startActivity(it) }
        }
        // A missing key counts as false, so the lock job starts only when the flag was saved as
        // true.
        if (UtilSp.getInstance().getBoolean("app_lock_state", false)) {
            ManagerBackground.getInstance().init(this)
                .startJobIntentService(ServiceLock::class.java, ServiceLock.JOB_ID)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Nothing is applied when no language is stored.
        PreferenceUtils.getLanguage()?.let { Utils.setSystemLocale(it, this) }
    }

    private fun initView() {
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white)
        val tvContent = findViewById<TextView>(R.id.splash_tv_content)
        YoYo.with(Techniques.SlideInUp).duration(2000).playOn(tvContent)
        val lottieView = findViewById<LottieAnimationView>(R.id.splash_lottieView)
        // The safe call skips the speed change if the layout has no such view.
        lottieView?.speed = 2f
        try {
            val intent = Intent(baseContext, ServiceManager::class.java)
            // From Android O onward the service goes through the Utils helper, and older versions
            // call startService directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utils.startBindServiceManager(baseContext, intent)
            } else {
                startService(intent)
            }
            ManagerBackground.getInstance().init(baseContext).startAlarmManager()
        } catch (e: Exception) {
            LoggerAds.e(e.stackTraceToString())
        }
    }
}
