/*
 * Checks that the shortcut dialog opened from HomeActivity pins one shortcut for each tapped row
 * and shows a toast naming the row tapped last.
 */
package com.torteren.dataod.dialog

import android.content.pm.ShortcutManager
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.clickRow
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.screen.gameboost.ActGameBoost
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddShortcutDialogTest {
    @Test
    fun rowPinsItsShortcutAndSaysSo() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // CREATE_SHORTCUT shows AddShortcutDialog under the tag of its simple class name. idle
        // lets that fragment transaction run, so the dialog and its list exist before the lookup.
        activity.openScreenFunction(Config.FUNCTION.CREATE_SHORTCUT)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(AddShortcutDialog::class.java.simpleName) as AddShortcutDialog
        val rcv = dialog.dialog!!.findViewById<RecyclerView>(R.id.dialogAddShortcut_rcv)!!
        // Rows 1 and then 0 are tapped. Pinned shortcuts are identified by their target activity
        // class name, so the set must hold exactly ActJunkFile and ActGameBoost.
        clickRow(rcv, 1)
        clickRow(rcv, 0)
        val pinned = app.getSystemService(ShortcutManager::class.java)!!.pinnedShortcuts.map { it.id }.toSet()
        assertEquals(setOf(ActJunkFile::class.java.name, ActGameBoost::class.java.name), pinned)
        // getTextOfLatestToast reads only the most recent toast, so the expected text names the
        // game booster, from the row tapped last.
        assertEquals(app.getString(R.string.notification_created_shortcut, app.getString(R.string.game_booster)),
            ShadowToast.getTextOfLatestToast())
    }
}
