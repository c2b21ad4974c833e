/*
 * Checks the personal page, page 2 of HomeActivity's pager, by matching each row's tap to the
 * intent it queues. It drives the rate dialog at 5 and 2 stars, and takes the language chooser
 * through its confirm dialog to a restart at the splash. The local click helper taps a row, idles,
 * and returns the next started intent, or null if none was queued. The default Locale is captured
 * when the test instance is built and restored in @After.
 */
package com.torteren.dataod.screen.main.personal

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.nextStartedClass
import com.torteren.dataod.dialog.RateAppDialog
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.screen.setting.ActSetting
import com.torteren.dataod.screen.splash.ActSplash
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.widget.CustomViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class FragmentSettingTest {
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun personalRowsDoTheirJobs() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        activity.findViewById<CustomViewPager>(R.id.activityMain_viewpager_home)!!.currentItem = 2
        idle()
        val page = activity.supportFragmentManager.fragments.first { it is FragmentSetting }.requireView()
        // Idling before reading lets click handlers that post their work finish first.
        fun click(id: Int): Intent? {
            page.findViewById<View>(id)!!.performClick()
            idle()
            return nextStarted()
        }

        assertEquals(ActSetting::class.java.name, click(R.id.fmPersonal_ll_settings)!!.component!!.className)
        // Feedback and share wrap the real SENDTO or SEND intent in EXTRA_INTENT, as a chooser
        // intent does.
        val mail = click(R.id.fmPersonal_ll_feedback)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(click(R.id.fmPersonal_ll_game)!!.data.toString().contains("com.ralbelio.cleanandroid"))
        assertEquals(activity.getString(R.string.link_fb), click(R.id.fmPersonal_ll_like_fb)!!.data.toString())
        val share = click(R.id.fmPersonal_ll_share)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)

        // rate: more than 3 stars goes to the store, otherwise to the feedback mail
        for ((stars, store) in listOf(5f to true, 2f to false)) {
            // Five stars must give a data URI containing the app package; two stars must give the
            // feedback mail inside EXTRA_INTENT.
            page.findViewById<View>(R.id.fmPersonal_ll_rate)!!.performClick()
            idle()
            val rate = activity.supportFragmentManager.findFragmentByTag(RateAppDialog::class.java.simpleName) as RateAppDialog
            rate.dialog!!.findViewById<RatingBar>(R.id.dialogRate_rating)!!.rating = stars
            rate.dialog!!.findViewById<View>(R.id.dialogRate_tv_submit)!!.performClick()
            idle()
            val sent = nextStarted()!!
            if (store) assertTrue(sent.data.toString().contains("com.ralbelio.cleanandroid"))
            else assertEquals(Intent.ACTION_SENDTO, sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        }

        // language: the choice is saved and the app restarts at the splash
        page.findViewById<View>(R.id.fmPersonal_ll_languages)!!.performClick()
        val choose = ShadowAlertDialog.getLatestAlertDialog()
        // Picks item 1 of the language list and presses OK; a second alert then asks for
        // confirmation before anything is saved.
        choose.listView.performItemClick(null, 1, 1)
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(confirm.isShowing)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The saved code is language_code[1] with languageIndex 1; the splash starts and the home
        // activity finishes.
        assertEquals(app.resources.getStringArray(R.array.language_code)[1], PreferenceUtils.getLanguage())
        assertEquals(1, PreferenceUtils.languageIndex)
        assertEquals(ActSplash::class.java.name, nextStartedClass())
        assertTrue(activity.isFinishing)
    }
}
