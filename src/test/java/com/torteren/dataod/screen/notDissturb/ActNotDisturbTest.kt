/*
 * Drives the do-not-disturb screen under Robolectric. The test opens the activity and checks the
 * default start label. It picks a one-hour window from the two hour-list dialogs, then checks the
 * window against PreferenceUtils, the end label and SystemUtil.isOutsideDndHours.
 */
package com.torteren.dataod.screen.notDissturb

import android.view.View
import android.widget.TextView
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.torteren.dataod.R
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.SystemUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ActNotDisturbTest {
    /**
     * Runs every task queued on the main looper, so the dialog picks have taken effect before the
     * asserts read them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun pickedHoursAreSavedAndKeepRemindersOut() {
        val activity = Robolectric.buildActivity(ActNotDisturb::class.java).setup().get()
        // Before any pick, the start label shows the default of 22:00.
        assertEquals("22:00", activity.requireViewById<TextView>(R.id.notDisturb_tv_start).text.toString())

        // a window from this hour to the next one
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        activity.requireViewById<View>(R.id.notDisturb_ll_start).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, hour, 0)
        activity.requireViewById<View>(R.id.notDisturb_ll_end).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, (hour + 1) % 24, 0)
        idle()

        assertEquals(hour, PreferenceUtils.getDNDStart())
        assertEquals((hour + 1) % 24, PreferenceUtils.getDNDEnd())
        assertEquals(String.format("%02d:00", (hour + 1) % 24), activity.requireViewById<TextView>(R.id.notDisturb_tv_end).text.toString())
        // The current hour lies inside the window just saved, so the check must report false.
        assertFalse(SystemUtil.isOutsideDndHours())
    }
}
