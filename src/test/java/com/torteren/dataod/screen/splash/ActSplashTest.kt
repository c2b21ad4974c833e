/*
 * Checks that the manifest exposes ActSplash as a launcher entry, then starts it with the launcher
 * intent. The test polls for up to 200 rounds of idle(100) for a HomeActivity start and checks
 * that the start carries the DATA_OPEN_ADS_HOME flag set to true.
 */
package com.torteren.dataod.screen.splash

import android.content.Intent
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.serviceBindable
import com.torteren.dataod.screen.main.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActSplashTest {
    @Test
    fun launcherOpensTheSplashWhichOpensHome() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Asks the package manager for the activities matching the launcher intent in this
        // package.
        val launchers = app.packageManager.queryIntentActivities(launch, 0).map { it.activityInfo.name }
        assertTrue(ActSplash::class.java.name in launchers)
        launch.setClassName(app.packageName, ActSplash::class.java.name)
        // Called before the splash is built.
        serviceBindable()
        Robolectric.buildActivity(ActSplash::class.java, launch).setup()
        var home: Intent? = null
        for (i in 0 until 200) {
            idle(100)
            // Each round drains the queued intents until one targets HomeActivity; intents before
            // it are consumed.
            home = generateSequence { nextStarted() }.firstOrNull { it.component?.className == HomeActivity::class.java.name }
            if (home != null) break
        }
        // The !! fails the test if HomeActivity never started within the rounds.
        assertTrue(home!!.getBooleanExtra("DATA_OPEN_ADS_HOME", false))
    }
}
