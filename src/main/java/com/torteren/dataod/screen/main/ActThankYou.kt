/*
 * Shows a white thank-you screen that closes the whole app through ActExit after two seconds and
 * ignores the back button until then.
 */
package com.torteren.dataod.screen.main

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.screen.ActExit

@Suppress("DEPRECATION")
class ActThankYou : ActBase() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Handler(Looper.getMainLooper()).postDelayed({
            ActExit.exitApplicationAndRemoveFromRecent(this@ActThankYou)
        }, 2000)
        setContentView(R.layout.activity_thank_you)
        initView()
    }

    private fun initView() {
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.white)
    }

    /**
     * Left empty so back cannot interrupt the timed exit posted in onCreate.
     */
    override fun onBackPressed() {}
}
