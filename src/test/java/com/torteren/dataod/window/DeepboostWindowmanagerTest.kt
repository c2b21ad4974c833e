/*
 * Robolectric test of the deep-clean flow: with one user app installed and storage, usage and
 * overlay permissions granted, it builds HomeActivity and opens the deep-clean function. It finds
 * the overlay window through the shadow window manager, then takes the next started activity and
 * expects a HomeActivity intent with the deep-clean result flag set. Finally it checks that the
 * overlay showed the app's label, that the overlay window is gone, and which package was stopped.
 */
package com.torteren.dataod.window

import android.app.ActivityManager
import android.content.Context
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.data.installUserApp
import com.torteren.dataod.data.waitFor
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class DeepboostWindowmanagerTest {

    @Test
    fun deepCleanStopsTheRecentAppsUnderTheOverlayThenOpensHomeWithTheResult() {
        installUserApp("com.chat.app", "Chat", usedMs = 60_000)
        grantStorageAndUsage()
        ShadowSettings.setCanDrawOverlays(true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Throws away every intent started during HomeActivity's setup, so the next one read after
        // DEEP_CLEAN comes from the deep-clean flow.
        while (nextStarted() != null) Unit
        home.openScreenFunction(Config.FUNCTION.DEEP_CLEAN)

        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
        // The overlay is taken now, while it is still attached, because by the end its window has
        // been removed; single fails unless exactly one added window holds powerScanView.
        val overlay = windowManager.views.single { it.findViewById<android.view.View>(R.id.powerScanView) != null }
        val homeIntent = waitFor { nextStarted() }
        assertEquals(HomeActivity::class.java.name, homeIntent.component!!.className)
        assertTrue(homeIntent.getBooleanExtra("result deep clean data", false))
        // the overlay showed the stopped app, then closed
        assertEquals("Chat", overlay.requireViewById<TextView>(R.id.powerScan_tv_content).text.toString())
        assertTrue(windowManager.views.none { it === overlay })
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Robolectric records here the package last passed to
        // ActivityManager.killBackgroundProcesses.
        assertEquals("com.chat.app", shadowOf(am).backgroundPackage)
    }
}
