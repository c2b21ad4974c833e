/*
 * Runs the CPU cooler flow end to end. Two user apps are installed with equal usage, one is put on
 * the ignore list, and storage and usage access are granted. The test then opens HomeActivity with
 * the CPU cooler id and waits for the ActPhoneBoost intent it starts. On that screen it checks the
 * toolbar title, the checked state of each row, the background kill, the ActResult start and that
 * the screen finishes.
 */
package com.torteren.dataod.screen.phoneboost

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.data.installUserApp
import com.torteren.dataod.data.waitFor
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActPhoneBoostTest {

    /**
     * Drains the started-activity queue until nextStarted returns null, taking the first intent
     * whose class matches. waitFor wraps the search, and any intents before the match are consumed
     * and lost.
     */
    private fun waitStarted(className: String): Intent =
        waitFor { generateSequence { nextStarted() }.firstOrNull { it.component?.className == className } }

    @Test
    fun cpuCoolerListsRecentAppsAndKillsTheCheckedOnesThenShowsItsResult() {
        // Both apps get the same 60 000 ms of recorded use, so only the ignore list sets them
        // apart.
        installUserApp("com.game.protected", "Protected", usedMs = 60_000)
        installUserApp("com.chat.app", "Chat", usedMs = 60_000)
        // The protected package goes into the ignore set before the screen loads its list.
        PreferenceUtils.setListPkg(PreferenceUtils.KEY_LIST_IGNORE, setOf("com.game.protected"))
        grantStorageAndUsage()
        // the reminder dialogs open the function through HomeActivity
        Robolectric.buildActivity(
            HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("data open function", Config.FUNCTION.CPU_COOLER.id)
        ).setup()
        // Built from the intent HomeActivity started, so the screen gets the same extras it would
        // in the app.
        val boost = Robolectric.buildActivity(ActPhoneBoost::class.java, waitStarted(ActPhoneBoost::class.java.name)).setup().get()
        assertEquals(
            boost.getString(Config.FUNCTION.CPU_COOLER.title),
            boost.requireViewById<View>(R.id.phoneBoost_header).requireViewById<TextView>(R.id.tv_toolbar).text.toString()
        )

        @Suppress("UNCHECKED_CAST")
        val adapter = boost.requireViewById<RecyclerView>(R.id.phoneBoost_rcv).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Waits until both apps are in the adapter before binding rows.
        waitFor { adapter.itemCount.takeIf { it == 2 } }
        // the protected app is listed unchecked, the other one checked
        val rows = (0..1).associate { i ->
            val holder = adapter.onCreateViewHolder(boost.requireViewById(R.id.phoneBoost_rcv), 0)
            adapter.onBindViewHolder(holder, i)
            holder.itemView.requireViewById<TextView>(R.id.itemSelect_tv_appname).text.toString() to
                holder.itemView.requireViewById<CheckBox>(R.id.itemSelect_cb_select).isChecked
        }
        assertEquals(mapOf("Protected" to false, "Chat" to true), rows)

        boost.requireViewById<View>(R.id.phoneBoost_btnBoost).performClick()
        val result = waitStarted(ActResult::class.java.name)
        assertEquals(Config.FUNCTION.CPU_COOLER.id, result.getIntExtra("data open result screen", 0))
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The shadow keeps the last package passed to killBackgroundProcesses. Expecting Chat
        // shows the unchecked protected app was not killed after it.
        assertEquals("com.chat.app", shadowOf(am).backgroundPackage)
        assertTrue(boost.isFinishing)
    }
}
