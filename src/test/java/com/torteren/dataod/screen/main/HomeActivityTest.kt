/*
 * Tests HomeActivity across the home header, the home and tool lists, and the bottom bar kept in
 * step with the pager, with back handling. It also covers the launch extras that open functions
 * and stopping the fan animation. launch builds and sets up the activity and idles once, and
 * pager, bottom and header reach its main views. Storage and usage access are granted before any
 * tap that opens a function screen. nextStarted and nextStartedClass read the queued start intents
 * in order.
 */
package com.torteren.dataod.screen.main

import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.clickRow
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.nextStartedClass
import com.torteren.dataod.dialog.AddShortcutDialog
import com.torteren.dataod.dialog.ExitAppDialog
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.screen.appManager.ActAppManager
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.screen.phoneboost.ActPhoneBoost
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.screen.setting.ActSetting
import com.torteren.dataod.screen.smartCharger.ActSmartCharger
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.widget.ObjectRippleView
import com.torteren.dataod.widget.CustomViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private fun launch(intent: Intent = Intent(app, HomeActivity::class.java)): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun HomeActivity.pager() = findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)!!
    private fun HomeActivity.bottom() = findViewById<BottomNavigationView>(R.id.activityMain_bottom_control_view)!!
    private fun HomeActivity.header() = getHomeFragment()!!.requireView().findViewById<View>(R.id.fmHome_header)!!

    @Test
    fun homeHeaderShowsRamStorageAndJunkLabelAndOpensFunctions() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 1000 available of 4000 total leaves 3000 used, so the header shows 75.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4000; availMem = 1000 })
        // 100 blocks with 40 free and 40 available leaves 60 of 100 used, so the header shows 60.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40)
        val activity = launch()
        idle(1500)
        val header = activity.header()
        assertEquals("75", header.findViewById<TextView>(R.id.headerHome_tv_memory_used)!!.text.toString())
        assertEquals("60", header.findViewById<TextView>(R.id.headerHome_tv_storage_used)!!.text.toString())
        // never cleaned: junk; cleaned just now (stored in ms, read back by the day reminder too): clean
        val label = header.findViewById<TextView>(R.id.headerHome_cleanValue)!!
        // With no clean time stored, the label reads text_rick_junk.
        assertEquals(activity.getString(R.string.text_rick_junk), label.text.toString())
        val now = System.currentTimeMillis()
        // Stores now as the clean time in ms; updateJunkStatus re-reads it and switches the label
        // to clean.
        PreferenceUtils.setTimeRickJunkFile(now)
        activity.getHomeFragment()!!.updateJunkStatus()
        assertEquals(activity.getString(R.string.clean), label.text.toString())
        // setTimeRickJunkFile also writes KEY_LAST_TIME_CLEAN_APP_FOR_DAY with the same
        // millisecond value.
        assertEquals(now, PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_FOR_DAY"))
        // the header ripple starts again after a stop
        val ripple = header.findViewById<ObjectRippleView>(R.id.headerHome_objectRippleView)!!
        ripple.stopBlink()
        ripple.animationBlink()
        // Reads the private runnable field by reflection and requires it to be queued on the
        // view's handler after a stop followed by a restart.
        val blink = ObjectRippleView::class.java.getDeclaredField("runnable").apply { isAccessible = true }.get(ripple) as Runnable
        assertTrue(ripple.handler.hasCallbacks(blink))

        grantStorageAndUsage()
        // Storage area, action button and fan image must each start ActJunkFile; the memory area
        // starts ActPhoneBoost.
        for (id in listOf(R.id.headerHome_storageContainer, R.id.headerHome_btnAction, R.id.headerHome_imageFan)) {
            header.findViewById<View>(id)!!.performClick()
            idle()
            assertEquals(ActJunkFile::class.java.name, nextStartedClass())
        }
        header.findViewById<View>(R.id.headerHome_memoryContainer)!!.performClick()
        idle()
        assertEquals(ActPhoneBoost::class.java.name, nextStartedClass())
    }

    @Test
    fun listRowsOpenTheirFunctions() {
        grantStorageAndUsage()
        val activity = launch()
        val home = activity.getHomeFragment()!!.requireView()
        // Positions come from the Config lists, so the test follows their order rather than fixed
        // indices.
        clickRow(home.findViewById<RecyclerView>(R.id.fmHome_rcv_home_horizontal)!!, Config.LST_HOME_HORIZONTAL.indexOf(Config.FUNCTION.JUNK_FILES))
        assertEquals(ActJunkFile::class.java.name, nextStartedClass())
        clickRow(home.findViewById<RecyclerView>(R.id.fmHome_rcv_home_vertical)!!, Config.LST_HOME_VERTICAL.indexOf(Config.FUNCTION.SMART_CHARGE))
        assertEquals(ActSmartCharger::class.java.name, nextStartedClass())

        // Page 1 of the pager holds FragmentTool, which is attached only after the move and an
        // idle.
        activity.pager().currentItem = 1
        idle()
        val tool = activity.supportFragmentManager.fragments.first { it is com.torteren.dataod.screen.main.tool.FragmentTool }.requireView()
        val boost = tool.findViewById<RecyclerView>(R.id.rcv_clean_boost)!!
        clickRow(boost, Config.LST_TOOL_CLEAN_BOOST.indexOf(Config.FUNCTION.APP_UNINSTALL))
        assertEquals(ActAppManager::class.java.name, nextStartedClass())
        // Create shortcut starts no screen; it shows AddShortcutDialog, looked up by its simple
        // class name as tag.
        clickRow(boost, Config.LST_TOOL_CLEAN_BOOST.indexOf(Config.FUNCTION.CREATE_SHORTCUT))
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AddShortcutDialog::class.java.simpleName))
    }

    @Test
    fun bottomBarAndSwipeStayInStepAndBackGoesHomeThenExits() {
        val activity = launch()
        // Selecting tools moves the pager to 1, and moving the pager to 2 selects
        // navigation_persional, so each side follows the other.
        activity.bottom().selectedItemId = R.id.navigation_tools
        assertEquals(1, activity.pager().currentItem)
        activity.pager().currentItem = 2
        assertEquals(R.id.navigation_persional, activity.bottom().selectedItemId)

        // Back from page 2 returns to page 0 and reselects the home item instead of exiting.
        activity.onBackPressed()
        assertEquals(0, activity.pager().currentItem)
        assertEquals(R.id.navigation_home, activity.bottom().selectedItemId)

        // no ad is ready, so back on home asks through the exit dialog
        activity.onBackPressed()
        // A second back on page 0 opens ExitAppDialog, and its exit view starts ActExit.
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ExitAppDialog::class.java.simpleName) as ExitAppDialog
        dialog.dialog!!.findViewById<View>(R.id.dialogAskPer_tv_exit)!!.performClick()
        assertEquals(ActExit::class.java.name, nextStartedClass())
    }

    @Test
    fun launchExtrasOpenWhatTheyName() {
        // The "data open result screen" extra is passed on to ActResult with the same function id.
        launch(Intent(app, HomeActivity::class.java).putExtra("data open result screen", Config.FUNCTION.JUNK_FILES.id))
        nextStarted()!!.let {
            assertEquals(ActResult::class.java.name, it.component!!.className)
            assertEquals(Config.FUNCTION.JUNK_FILES.id, it.getIntExtra("data open result screen", 0))
        }

        // The SETTING function starts ActSetting and leaves the pager on page 2.
        val setting = launch(Intent(app, HomeActivity::class.java).putExtra("data open function", Config.FUNCTION.SETTING.id))
        assertEquals(ActSetting::class.java.name, nextStartedClass())
        assertEquals(2, setting.pager().currentItem)

        // the install/uninstall scan hands its package on to the junk files
        grantStorageAndUsage()
        // The uninstall flag and package extras must reach ActJunkFile unchanged.
        launch(
            Intent(app, HomeActivity::class.java).putExtra("data open function", Config.FUNCTION.JUNK_FILES.id)
                .putExtra("DATA_OPEN_UN_INSTALL", true).putExtra("package recerver data", "com.removed.app")
        )
        nextStarted()!!.let {
            assertEquals(ActJunkFile::class.java.name, it.component!!.className)
            assertTrue(it.getBooleanExtra("DATA_OPEN_UN_INSTALL", false))
            assertEquals("com.removed.app", it.getStringExtra("package recerver data"))
        }

        // the CPU alarm re-arms 2 h and keeps its own time, not the phone boost one
        launch(Intent(app, HomeActivity::class.java).putExtra("alarm open funtion", Config.FUNCTION.CPU_COOLER.id))
        // Drains every start queued by the CPU cooler launch, whatever it opened.
        while (nextStarted() != null) Unit
        // 7200000 ms is 2 h; the phone boost alarm time stays 0.
        assertEquals(7200000L, PreferenceUtils.getTimeAlarmCpuCooler())
        assertEquals(0L, PreferenceUtils.getTimeAlarmPhoneBoost())

        // The deep clean extra opens ActResult for DEEP_CLEAN and leaves the pager on page 1.
        val deep = launch(Intent(app, HomeActivity::class.java).putExtra("result deep clean data", true))
        nextStarted()!!.let {
            assertEquals(ActResult::class.java.name, it.component!!.className)
            assertEquals(Config.FUNCTION.DEEP_CLEAN.id, it.getIntExtra("data open result screen", 0))
        }
        assertEquals(1, deep.pager().currentItem)
    }

    @Test
    fun fanStopsWithTheHomeView() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        val home = controller.get().getHomeFragment()!!
        // The private mFanAnimator field is read by reflection from the home fragment.
        val fan = home.javaClass.getDeclaredField("mFanAnimator").apply { isAccessible = true }.get(home) as ObjectAnimator
        fan.start() // Robolectric cuts the endless repeat to one, so the turn may have ended already
        // After pause, stop and destroy the animator must no longer be started.
        controller.pause().stop().destroy()
        assertFalse(fan.isStarted)
    }
}
