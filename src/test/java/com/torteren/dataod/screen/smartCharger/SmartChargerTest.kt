/*
 * Covers the smart charger screens. The first test goes through the first-use intro and checks the
 * defaults it saves. It toggles two switches and reopens the screen to see their saved states and
 * status labels. The second sets switch values and device state, waits out the charge scan, and
 * starts the boost. It then polls until the boost finishes and checks Bluetooth, sync and the
 * ActResult intent. The third checks that cancel on the scan starts ActExit.
 */
package com.torteren.dataod.screen.smartCharger

import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.nextStartedClass
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmartChargerTest {

    /**
     * Searches only inside the content container; the !! fails the test when a view is missing.
     */
    private fun ActSmartCharger.view(id: Int): View = findViewById<View>(R.id.smartCharger_contentSmartCharger)!!.findViewById(id)!!

    @Test
    fun firstUseShowsTheIntroThenTheSwitchesAreSavedWithTheirStatus() {
        var activity = Robolectric.buildActivity(ActSmartCharger::class.java).setup().get()
        // On first use the intro layout is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.smartCharger_ll_splash_charger)!!.visibility)
        activity.findViewById<View>(R.id.smartCharger_tv_turn_on)!!.performClick()
        // Turning on is followed by idle(1500), so delayed work runs before the preferences are
        // read.
        idle(1500)
        // The turn-on marks the function as used and enables the smart charger and the
        // full-battery notice. It also leaves the wifi switch on.
        assertFalse(PreferenceUtils.isFirstUsedFunction(Config.FUNCTION.SMART_CHARGE))
        assertTrue(PreferenceUtils.isOnSmartCharger())
        assertTrue(PreferenceUtils.isNotifiBatteryFull())
        assertTrue(PreferenceUtils.getValueRecharger("recharger wifi"))
        activity.view(R.id.sw_bluetooth).performClick()
        assertTrue(PreferenceUtils.getValueRecharger("recharger bluetooth"))
        activity.view(R.id.sw_wifi).performClick()
        assertFalse(PreferenceUtils.getValueRecharger("recharger wifi"))

        // opened again: no intro, the saved switches and their statuses
        activity = Robolectric.buildActivity(ActSmartCharger::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.smartCharger_ll_content)!!.visibility)
        assertTrue((activity.view(R.id.sw_bluetooth) as SwitchCompat).isChecked)
        assertFalse((activity.view(R.id.sw_wifi) as SwitchCompat).isChecked)
        assertEquals(activity.getString(R.string.on), (activity.view(R.id.tv_status_bluetooth) as TextView).text.toString())
        assertEquals(activity.getString(R.string.off), (activity.view(R.id.tv_status_wifi) as TextView).text.toString())
    }

    @Test
    fun chargeScanThenBoostAppliesTheSwitchesAndShowsTheResult() {
        // The Bluetooth switch is saved off and the sync switch on, while the device has both
        // enabled. The boost result can then show which switch was applied.
        PreferenceUtils.setSmartCharger(true)
        PreferenceUtils.setValueRecharger("recharger bluetooth", false)
        PreferenceUtils.setValueRecharger("recharger syncchonized", true)
        val bluetooth = BluetoothAdapter.getDefaultAdapter()
        shadowOf(bluetooth).setEnabled(true)
        ContentResolver.setMasterSyncAutomatically(true)

        val scan = Robolectric.buildActivity(ActScanSmartCharger::class.java).setup().get()
        // The scan shows its result view only after this wait.
        idle(3600)
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.scanSmartCharge_viewResult)!!.visibility)
        scan.findViewById<View>(R.id.scanSmartCharge_tv_clean)!!.performClick()
        val boostIntent = nextStarted()!!
        assertEquals(ActSmartChargerBoost::class.java.name, boostIntent.component!!.className)

        val boost = Robolectric.buildActivity(ActSmartChargerBoost::class.java, boostIntent).setup().get()
        // the charge task takes about four seconds
        for (i in 0 until 300) {
            Thread.sleep(50)
            idle(50)
            if (boost.isFinishing) break
        }
        // bluetooth off is not kept on while charging; sync on is
        assertFalse(bluetooth.isEnabled)
        assertTrue(ContentResolver.getMasterSyncAutomatically())
        // The boost starts ActResult tagged with the smart charge id.
        val result = nextStarted()!!
        assertEquals(ActResult::class.java.name, result.component!!.className)
        assertEquals(Config.FUNCTION.SMART_CHARGE.id, result.getIntExtra("data open result screen", 0))
    }

    @Test
    fun cancelOnTheChargeScanExitsTheApp() {
        val scan = Robolectric.buildActivity(ActScanSmartCharger::class.java).setup().get()
        idle(3600)
        // Cancel on the scan result must start ActExit.
        scan.findViewById<View>(R.id.scanSmartCharge_tv_cancel)!!.performClick()
        assertEquals(ActExit::class.java.name, nextStartedClass())
    }
}
