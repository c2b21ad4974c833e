/*
 * Tests ActBase's permission flow as seen from HomeActivity. openScreenFunction and
 * checkDrawPermission show AskPermissionDialog. Accepting it opens a Settings page, and for some
 * kinds the ActGuildPermission guide on top of it. The next resume then asks for the next
 * permission, runs the waiting action or opens nothing. acceptAskDialog reads the dialog text and
 * taps its first action. nextStarted pops the most recent started intent, so the guide comes off
 * before the Settings intent beneath it.
 */
package com.torteren.dataod.screen

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.grantStorageAndUsage
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.nextStartedClass
import com.torteren.dataod.TestSupport.setOp
import com.torteren.dataod.dialog.AskPermissionDialog
import com.torteren.dataod.screen.guildPermission.ActGuildPermission
import com.torteren.dataod.screen.junkfile.ActJunkFile
import com.torteren.dataod.screen.main.HomeActivity
import com.torteren.dataod.utils.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ActBaseTest {

    /** Accepts the permission dialog on screen and returns its text. */
    private fun acceptAskDialog(activity: ActBase): String {
        // The first idle lets the dialog's fragment transaction run before the lookup by its
        // simple class name; the second lets the effects of the click post.
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(AskPermissionDialog::class.java.simpleName) as AskPermissionDialog
        val text = dialog.dialog!!.findViewById<TextView>(R.id.dialogAskPer_tv_content)!!.text.toString()
        dialog.dialog!!.findViewById<View>(R.id.dialogAskPer_tv_action_1)!!.performClick()
        idle()
        return text
    }

    @Test
    fun junkFilesAskStorageThenUsageThroughDialogAndGuide() {
        // Both permissions are refused at the start.
        grantStorageAndUsage(false)
        val controller: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        activity.openScreenFunction(Config.FUNCTION.JUNK_FILES)
        // Junk files need all-files access first. Accepting opens its Settings page directly, with
        // no guide.
        assertEquals(activity.getString(R.string.external_storage_permission), acceptAskDialog(activity))
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted()!!.action)

        // back from Settings with all-files access: the usage access is asked next
        setOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
        // pause then resume mimics returning from Settings; the resume checks the permissions
        // again.
        controller.pause().resume()
        assertEquals(activity.getString(R.string.grant_app_permission), acceptAskDialog(activity))
        // the guide opens over the Settings page
        assertEquals(ActGuildPermission::class.java.name, nextStartedClass())
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextStarted()!!.action)

        // back without the grant: nothing opens; with it: the junk files open
        controller.pause().resume()
        // With usage access still missing the resume starts nothing, so the request is made again
        // from the start below.
        assertNull(nextStarted())
        activity.openScreenFunction(Config.FUNCTION.JUNK_FILES)
        acceptAskDialog(activity)
        // Drains every intent the repeated request started, so the next check sees only what the
        // final resume starts.
        while (nextStarted() != null) Unit
        grantStorageAndUsage()
        controller.pause().resume()
        // With both ops allowed, the resume opens ActJunkFile.
        assertEquals(ActJunkFile::class.java.name, nextStartedClass())
    }

    @Test
    fun overlayIsAskedBeforeItsAction() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        var granted = false
        // The overlay permission is refused, so the callback must not run until it is granted.
        ShadowSettings.setCanDrawOverlays(false)
        activity.checkDrawPermission { granted = true }
        assertEquals(activity.getString(R.string.overlay_permission), acceptAskDialog(activity))
        assertEquals(ActGuildPermission::class.java.name, nextStartedClass())
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted()!!.action)
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        // The callback runs on the resume that follows the grant.
        assertTrue(granted)
    }

    @Test
    fun dialogAndGuideNameEachPermissionKind() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Each Settings action maps to its dialog text and to the permission name the guide
        // formats into find_and_grant.
        val kinds = mapOf(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION to (R.string.overlay_permission to R.string.floatint_windown_per),
            Settings.ACTION_ACCESSIBILITY_SETTINGS to (R.string.accessibility_setting_permission to R.string.accessibility_permission),
            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS to (R.string.listen_notification_permission to R.string.listener_notification_per),
            Settings.ACTION_MANAGE_WRITE_SETTINGS to (R.string.write_setting_permission to R.string.write_setting_per),
            Settings.ACTION_USAGE_ACCESS_SETTINGS to (R.string.grant_app_permission to R.string.usage_access_permission)
        )
        for ((action, texts) in kinds) {
            var accepted = false
            // Each kind gets a fresh dialog, and accepting it must call onSuccess.
            AskPermissionDialog.getInstance(action, object : AskPermissionDialog.SuccessListener {
                override fun onSuccess() {
                    accepted = true
                }
            }).show(activity.supportFragmentManager, null)
            assertEquals(activity.getString(texts.first), acceptAskDialog(activity))
            assertTrue(accepted)

            ActGuildPermission.openActivityGuildPermission(activity, action)
            // openActivityGuildPermission starts the guide. Building the guide from the popped
            // intent lets the test read its text and close it.
            val guide = Robolectric.buildActivity(ActGuildPermission::class.java, nextStarted()).setup().get()
            assertEquals(
                guide.getString(R.string.find_and_grant, guide.getString(R.string.app_name), guide.getString(texts.second)),
                guide.findViewById<TextView>(R.id.guideline_tv_content)!!.text.toString()
            )
            guide.findViewById<View>(R.id.ic_close)!!.performClick()
            assertTrue(guide.isFinishing)
        }
        // A runtime permission name, rather than a Settings action, with no listener still gets
        // the external-storage text.
        AskPermissionDialog.getInstance(Manifest.permission.READ_EXTERNAL_STORAGE, null).show(activity.supportFragmentManager, null)
        assertEquals(activity.getString(R.string.external_storage_permission), acceptAskDialog(activity))
    }
}
