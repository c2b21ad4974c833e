/*
 * Walks the game booster flow that starts from the home screen. It installs a game and a chat app,
 * opens the booster through HomeActivity's "data open function" extra, and checks that the booster
 * is not started until usage access is granted. It then adds the game through the app picker. The
 * picker's saved package set is checked, and its result intent is handed to the booster by hand
 * with receiveResult. Finally, tapping the game must start it and leave the chat app as the
 * background package recorded by the shadow ActivityManager.
 */
package com.torteren.dataod.screen.gameboost

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.clickRow
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.data.installUserApp
import com.torteren.dataod.data.rowOf
import com.torteren.dataod.data.waitFor
import com.torteren.dataod.screen.listAppSelect.ActListAppSelect
import com.torteren.dataod.screen.main.HomeActivity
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
class ActGameBoostTest {

    @Test
    fun addAGameThenTapItToBoostTheRunningAppsAndStartIt() {
        installUserApp("com.game.race", "Race")
        // Only the chat app is given a usage time, 60_000 ms; the last assertion expects it, not
        // the game, to be the package killed in the background.
        installUserApp("com.chat.app", "Chat", usedMs = 60_000)
        // Called with false first; the check below expects no ActGameBoost start until the later
        // call without an argument.
        grantStorageAndUsage(false)
        val home = Robolectric.buildActivity(
            HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("data open function", Config.FUNCTION.GAME_BOOSTER_MAIN.id)
        ).setup().get()
        idle()
        // without usage access the game booster waits for it
        assertTrue(generateSequence { nextStarted() }.none { it.component?.className == ActGameBoost::class.java.name })
        grantStorageAndUsage()
        home.openScreenFunction(Config.FUNCTION.GAME_BOOSTER_MAIN)
        // Skips other queued starts and takes the first ActGameBoost intent; first throws if the
        // queue runs dry without one.
        val gameIntent = generateSequence { nextStarted() }.first { it.component?.className == ActGameBoost::class.java.name }
        val game = Robolectric.buildActivity(ActGameBoost::class.java, gameIntent).setup().get()
        val rcv = game.requireViewById<RecyclerView>(R.id.gameBoost_rcv)
        // Before any game is added the list holds a single row, the add slot at position 0.
        assertEquals(1, rcv.adapter!!.itemCount)

        // the add slot opens the app picker
        clickRow(rcv, 0)
        val selectIntent = nextStarted()!!
        assertEquals(ActListAppSelect.TYPE_GAME, selectIntent.getIntExtra(ActListAppSelect.KEY_TYPE_LIST, -1))
        val select = Robolectric.buildActivity(ActListAppSelect::class.java, selectIntent).setup().get()
        val rcvSelect = select.requireViewById<RecyclerView>(R.id.appSelect_rcv)
        // takeIf maps a count of 0 to null and keeps any positive count, so the wait is on at
        // least one bound app row.
        waitFor { rcvSelect.adapter!!.itemCount.takeIf { it > 0 } }
        clickRow(rcvSelect, rowOf(rcvSelect, "Race"))
        select.requireViewById<View>(R.id.appSelect_btnDone).performClick()
        // The done button has already written the picked set to KEY_LIST_GAME_BOOST before the
        // booster receives any result.
        assertEquals(setOf("com.game.race"), PreferenceUtils.getListPkg(PreferenceUtils.KEY_LIST_GAME_BOOST))
        // Delivers the picker's result intent to the booster as RESULT_OK for the request made
        // with selectIntent; the list then holds the game plus the add slot, 2 rows.
        shadowOf(game).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals(2, rcv.adapter!!.itemCount)

        // the game boosts the recent apps, then starts
        clickRow(rcv, 0)
        // Row 0 is now the game rather than the add slot, so the tap boosts and launches it, and
        // the next start intent must name com.game.race.
        val launched = waitFor { nextStarted() }
        assertEquals("com.game.race", launched.component!!.packageName)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertEquals("com.chat.app", shadowOf(am).backgroundPackage)
    }
}
