/*
 * Checks the app picker in two ways: as opened from settings, and with a locked row. The first
 * test opens the picker from two settings rows in turn. For each, tapping the Chat row once must
 * add its package to that row's preference set, and a second tap must empty it again. The second
 * test swaps in a switch-type adapter holding one TaskInfo with isClickEnable false, and checks
 * that a tap leaves it unchecked.
 */
package com.torteren.dataod.screen.listAppSelect

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.clickRow
import com.torteren.dataod.adapter.AdapterAppSelect
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.data.installUserApp
import com.torteren.dataod.data.rowOf
import com.torteren.dataod.data.waitFor
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.screen.setting.ActSetting
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActListAppSelectTest {

    @Test
    fun settingsOpenTheIgnoreAndWhiteListsWhoseSwitchesAreSaved() {
        installUserApp("com.chat.app", "Chat")
        val setting = Robolectric.buildActivity(ActSetting::class.java).setup().get()
        // Each triple is the included settings section, the row inside it, and the preference key
        // that row's picker writes.
        for ((include, row, key) in listOf(
            Triple(R.id.settingActivity_phone_boost, R.id.ll_app_protected, PreferenceUtils.KEY_LIST_IGNORE),
            Triple(R.id.settingActivity_notification, R.id.ll_ignore_list, PreferenceUtils.KEY_LIST_WHITE_LIST_VIRUS)
        )) {
            setting.requireViewById<View>(include).requireViewById<View>(row).performClick()
            // The picker is built from the intent the settings row queued, so its list type and
            // key come from that row.
            val select = Robolectric.buildActivity(ActListAppSelect::class.java, nextStarted()).setup().get()
            val rcv = select.requireViewById<RecyclerView>(R.id.appSelect_rcv)
            waitFor { rcv.adapter!!.itemCount.takeIf { it > 0 } }
            // rowOf finds the row labelled Chat; the first tap saves {com.chat.app} at once, with
            // no done button involved.
            clickRow(rcv, rowOf(rcv, "Chat"))
            assertEquals(setOf("com.chat.app"), PreferenceUtils.getListPkg(key))
            clickRow(rcv, rowOf(rcv, "Chat"))
            assertEquals(emptySet<String>(), PreferenceUtils.getListPkg(key))
        }
    }

    @Test
    fun aTapOnALockedRowLeavesItUnchanged() {
        installUserApp("com.chat.app", "Chat")
        val select = Robolectric.buildActivity(ActListAppSelect::class.java).setup().get()
        val rcv = select.requireViewById<RecyclerView>(R.id.appSelect_rcv)
        val item = TaskInfo(select, select.packageManager.getApplicationInfo("com.chat.app", 0)).apply { isClickEnable = false }
        // Replacing the adapter skips the picker's own app loading, so the only row is the locked
        // item.
        rcv.adapter = AdapterAppSelect(select, AdapterAppSelect.TYPE_SELECT.SWITCH, arrayListOf(item))
        clickRow(rcv, 0)
        assertFalse(item.isChecked)
    }
}
