/*
 * Checks ActResult as each function opens it. The open helper builds the intent from a function
 * id, or 0 when there is none, plus optional HTML result text. The first test checks the title,
 * description and suggestion card, and that the suggestion button leads to ActJunkFile. The second
 * checks that a suggestion still shows when every function was used lately. It also checks that
 * back finishes the screen for a function, and starts ActExit when the screen was opened without
 * one.
 */
package com.torteren.dataod.screen.result

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStartedClass
import com.torteren.dataod.screen.ActExit
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActResultTest {

    /**
     * A null function sends id 0. The HTML text goes under KEY_STRING_RESULT, and
     * TestSupport.idle(300) runs before the activity is returned, so posted setup work can finish.
     */
    private fun open(function: Config.FUNCTION?, html: String? = null): ActResult {
        val intent = Intent(app, ActResult::class.java)
            .putExtra("data open result screen", function?.id ?: 0)
            .putExtra(ActResult.KEY_STRING_RESULT, html)
        val activity = Robolectric.buildActivity(ActResult::class.java, intent).setup().get()
        idle(300)
        return activity
    }

    @Test
    fun showsTheResultAndSuggestsAnotherFunction() {
        // the only function not used lately is the junk files, so it is the suggestion
        PreferenceUtils.setLastTimeUseFunction(Config.FUNCTION.CPU_COOLER)
        PreferenceUtils.setLastTimeUseFunction(Config.FUNCTION.POWER_SAVING)
        val activity = open(Config.FUNCTION.PHONE_BOOST, "<b>120 MB</b> freed")
        // The toolbar inside the padding layout shows the phone boost name.
        assertEquals(activity.getString(R.string.fn_phone_boost),
            activity.findViewById<View>(R.id.resultScreen_layout_padding)!!.findViewById<TextView>(R.id.tv_toolbar)!!.text.toString())
        assertEquals(activity.getString(R.string.fn_phone_boost_result),
            activity.findViewById<TextView>(R.id.resultScreen_tvTitle)!!.text.toString())
        // The bold tags are rendered away and the text is trimmed, so only the plain words are
        // compared.
        assertEquals("120 MB freed", activity.findViewById<TextView>(R.id.resultScreen_tvDes)!!.text.toString().trim())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.resultScreen_suggestFunction)!!.visibility)
        assertEquals(activity.getString(Config.FUNCTION.JUNK_FILES.suggestDescription),
            activity.findViewById<TextView>(R.id.resultScreen_suggestDes)!!.text.toString())

        // Access is granted before the click; the suggestion click is then expected to start
        // ActJunkFile and finish this screen.
        grantStorageAndUsage()
        activity.findViewById<Button>(R.id.resultScreen_suggestButton)!!.performClick()
        idle()
        assertEquals(ActJunkFile::class.java.name, nextStartedClass())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withEverythingUsedLatelyItStillSuggestsAndBackFollowsTheFunction() {
        // Marks every suggestable function as used lately, so the suggestion card cannot be chosen
        // by age alone.
        Config.LST_SUGGEST.forEach { PreferenceUtils.setLastTimeUseFunction(it) }
        val junk = open(Config.FUNCTION.JUNK_FILES)
        // With no HTML passed, the junk files result falls back to its own description string.
        assertEquals(junk.getString(R.string.fn_junk_files_result_des),
            junk.findViewById<TextView>(R.id.resultScreen_tvDes)!!.text.toString())
        assertEquals(View.VISIBLE, junk.findViewById<View>(R.id.resultScreen_suggestFunction)!!.visibility)
        junk.onBackPressed()
        assertTrue(junk.isFinishing)

        // Deep clean is also expected to finish on back.
        val deep = open(Config.FUNCTION.DEEP_CLEAN)
        deep.onBackPressed()
        assertTrue(deep.isFinishing)

        // opened without a function: back leaves the app
        val none = open(null)
        none.onBackPressed()
        // Back from a screen with no function must start ActExit instead of finishing.
        assertEquals(ActExit::class.java.name, nextStartedClass())
    }
}
