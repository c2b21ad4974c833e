/*
 * Crash screen started by CustomActivityOnCrash. Its restart button and the back key both need the
 * library config carried in the launch intent, so without a config the screen just closes.
 */
package com.torteren.dataod.screen

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.torteren.dataod.R

/**
 * Shown by CustomActivityOnCrash after a crash: restart the app, or close it with back.
 */
class CustomCrashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_crash)
        val config = CustomActivityOnCrash.getConfigFromIntent(intent)
        if (config == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.crash_tv_restart)?.setOnClickListener {
            CustomActivityOnCrash.restartApplication(this, config)
        }
    }

    /**
     * Back closes the app through the library when the intent carries a config, and otherwise
     * falls back to a normal back.
     */
    override fun onBackPressed() {
        CustomActivityOnCrash.getConfigFromIntent(intent)?.let {
            CustomActivityOnCrash.closeApplication(this, it)
        } ?: super.onBackPressed()
    }
}
