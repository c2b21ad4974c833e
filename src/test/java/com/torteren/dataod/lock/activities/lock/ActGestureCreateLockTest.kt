/*
 * Walks ActGestureCreateLock through pattern creation by drawing strokes with drawPattern. The
 * steps are a too-short pattern, a first choice, a wrong confirmation, a new first choice and a
 * matching confirmation. Each step is checked on the tip text. At the end the stored pattern is
 * checked through UtilsLockPattern.
 */
package com.torteren.dataod.lock.activities.lock

import android.app.Activity
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.lock.drawPattern
import com.torteren.dataod.lock.utils.UtilsLockPattern
import com.torteren.dataod.lock.widget.ViewLockPattern
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActGestureCreateLockTest {
    @Test
    fun tooShortThenMismatchStartsOverThenConfirmedPatternIsSaved() {
        val activity = Robolectric.buildActivity(ActGestureCreateLock::class.java).setup().get()
        val view = activity.findViewById<ViewLockPattern>(R.id.lock_pattern_view)!!
        val tip = activity.findViewById<TextView>(R.id.lock_tip)!!

        drawPattern(view, 0, 1)
        // A two-dot pattern is rejected. The tip is formatted with 4, the minimum it states.
        assertEquals(activity.getString(R.string.lock_pattern_too_short, 4), tip.text.toString())
        drawPattern(view, 0, 1, 2, 5)
        assertEquals(activity.getString(R.string.lock_confirm_pattern), tip.text.toString())
        // This confirmation differs from 0125 only in its last dot, so the wrong-confirmation tip
        // shows.
        drawPattern(view, 0, 1, 2, 4)
        assertEquals(activity.getString(R.string.lock_confirm_wrong), tip.text.toString())
        // After a mismatch the next pattern is a new first choice.
        drawPattern(view, 0, 3, 6, 7)
        assertEquals(activity.getString(R.string.lock_confirm_pattern), tip.text.toString())
        // Nothing is stored until a confirmation matches.
        assertFalse(UtilsLockPattern(activity).savedPatternExists())
        drawPattern(view, 0, 3, 6, 7)

        // The matching confirmation finishes the activity with RESULT_OK and stores 0367. The
        // discarded first choice 0125 does not pass the check.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(UtilsLockPattern(activity).checkPattern(UtilsLockPattern.stringToPattern("0367")))
        assertFalse(UtilsLockPattern(activity).checkPattern(UtilsLockPattern.stringToPattern("0125")))
    }
}
