/*
 * Tests the junk file screen's scan, selection, clean and exit paths on Robolectric's external
 * storage. makeFiles lays down an old APK, a Downloads file and an 11 MiB file under Backups. It
 * records the APK and the large file in the companion's indexed list, which FakeMediaStore serves
 * to the scans' MediaStore queries. startScan registers that provider and builds the activity, and
 * waitScan polls until the loading view is gone. Selection is driven through the adapter's own
 * group and child views. Totals are compared with Toolbox's formatting of the expected byte count.
 * In one test RecordingPackageManager replaces freeStorage, so app-cache clearing shows up in the
 * shared freed list.
 */
package com.torteren.dataod.screen.junkfile

import android.app.Activity
import android.app.AlertDialog
import android.app.ApplicationPackageManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.IntentSender
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.adapter.AdapterCleaner
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.screen.result.ActResult
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox
import com.torteren.dataod.widget.AnimatedExpandableListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class ActJunkFileTest {

    /** The media index the APK and large-file scans query, listing the files the test made. */
    class FakeMediaStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * A selection mentioning the MIME type column is treated as the APK query and gets the
         * indexed .apk files; any other query gets the rest. With indexed = [old.apk,
         * Backups/disk.img], the APK query returns one row for old.apk and the other query one row
         * for disk.img.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val apkQuery = selection!!.contains(MediaStore.Files.FileColumns.MIME_TYPE)
            val cursor = MatrixCursor(projection)
            for (file in indexed.filter { it.name.endsWith(".apk") == apkQuery }) {
                // The DATA column carries the full path and every other projected column carries
                // the file name.
                cursor.addRow(projection!!.map { if (it == MediaStore.Files.FileColumns.DATA) file.path else file.name })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The package manager, recording the packages whose cache the hidden freeStorage is asked to clear. */
    @Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
    class RecordingPackageManager : ShadowApplicationPackageManager() {
        @Implementation
        override fun freeStorage(volumeUuid: String?, freeStorageSize: Long, pi: IntentSender?) {
            // Records the first argument; cleanClearsTheAppCaches expects it to hold the package
            // name handed to cleanUp.
            freed.add(volumeUuid)
        }
    }

    private val root = Environment.getExternalStorageDirectory()
    private val apk = File(root, "old.apk")
    /**
     * The Downloads file is left out of indexed, yet the downloader group lists it, so that group
     * is found without the media index.
     */
    private val download = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "song.mp3")
    private val large = File(root, "Backups/disk.img")

    private fun makeFiles() {
        apk.writeBytes(ByteArray(3000))
        download.parentFile!!.mkdirs()
        download.writeBytes(ByteArray(5000))
        large.parentFile!!.mkdirs()
        // setLength makes an 11 * 1024 * 1024 = 11,534,336-byte file without writing its content.
        RandomAccessFile(large, "rw").use { it.setLength(11L * 1024 * 1024) }
        indexed = listOf(apk, large)
    }

    private fun startScan(): ActJunkFile {
        // Without makeFiles the APK is absent, and indexed is emptied so a list left in the
        // companion by an earlier test is not served.
        if (!apk.exists()) indexed = emptyList()
        // The provider must be registered under MediaStore.AUTHORITY before the activity is built,
        // because the scan queries it.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        return Robolectric.buildActivity(ActJunkFile::class.java).setup().get()
    }

    private fun ActJunkFile.waitScan() {
        // Up to 200 rounds of 50 ms real sleep plus an idle of the main looper; a GONE loading
        // view ends the wait, otherwise an AssertionError is thrown.
        for (i in 0 until 200) {
            Thread.sleep(50)
            idle(100)
            if (findViewById<View>(R.id.junkFile_viewLoading)!!.visibility == View.GONE) return
        }
        throw AssertionError("the scan did not end")
    }

    private fun ActJunkFile.list() = findViewById<AnimatedExpandableListView>(R.id.junkFile_recyclerView)!!
    private fun ActJunkFile.adapter() = list().expandableListAdapter as AdapterCleaner
    private fun ActJunkFile.shownTotal() =
        findViewById<TextView>(R.id.junkFile_tvTotalCache)!!.text.toString() + findViewById<TextView>(R.id.junkFile_tvType)!!.text
    /**
     * Formats a size the way the screen does, value text then unit text, so the expectations do
     * not depend on which unit is picked.
     */
    private fun sizeText(size: Long): String {
        val value = TextView(app)
        val unit = TextView(app)
        Toolbox.setTextFromSize(size, value, unit)
        return value.text.toString() + unit.text
    }

    /** Ticks a group's box, or a child's box, as the user's tap on it. */
    private fun ActJunkFile.tick(group: Int, child: Int = -1) {
        // The FrameLayout only serves as the inflation parent; a new row is built each call with
        // no convertView, and its check box click runs the adapter's listener.
        val parent = FrameLayout(this)
        val row = if (child < 0) adapter().getGroupView(group, false, null, parent)
        else adapter().getChildView(group, child, false, null, parent)
        row.findViewById<CheckBox>(if (child < 0) R.id.itemGroup_cbCheck else R.id.itemChild_cbCheck)!!.performClick()
    }

    @Test
    fun scanGroupsTheFourSourcesWithTheirSizes() {
        makeFiles()
        val activity = startScan()
        activity.waitScan()
        val groups = (0 until activity.adapter().groupCount).map { activity.adapter().getGroup(it) }
        // Exactly three groups are expected, in this order, with totals 3000, 5000 and the large
        // file's length; the download is the only downloader item.
        assertEquals(listOf(R.string.obsolete_apk, R.string.downloader_files, R.string.large_files).map { activity.getString(it) },
            groups.map { it.title })
        assertEquals(listOf(3000L, 5000L, large.length()), groups.map { it.total })
        assertEquals(listOf(download.path), groups[1].items.map { it.path })
        // only the old APKs start ticked
        assertEquals(sizeText(3000), activity.shownTotal())
        // the large files add to the running total like the other scans
        assertEquals(large.length(), ScanLargeFiles(app, null).apply { scanFile() }.mTotalJunkTemp)
    }

    @Test
    fun tickingGroupsAndItemsUpdatesTheTotalAndNothingTickedSaysSo() {
        makeFiles()
        val activity = startScan()
        activity.waitScan()
        // Ticking group 1 adds the 5000-byte download to the pre-ticked 3000-byte APK, giving
        // 8000.
        activity.tick(1)
        assertEquals(sizeText(8000), activity.shownTotal())
        assertTrue(activity.adapter().getChild(1, 0).isCheck)
        // Unticking the APK group's only child drops 3000, leaving 5000, and clears that group's
        // own check.
        activity.tick(0, 0)
        assertEquals(sizeText(5000), activity.shownTotal())
        assertFalse(activity.adapter().getGroup(0).check)
        // Unticking group 1 leaves nothing selected; the clean button then only shows the
        // selcet_file_to_clean toast and deletes nothing.
        activity.tick(1)
        activity.findViewById<View>(R.id.junkFile_btnCleanUp)!!.performClick()
        assertEquals(activity.getString(R.string.selcet_file_to_clean), ShadowToast.getTextOfLatestToast())
        assertTrue(apk.exists())
    }

    @Test
    fun cleanDeletesTheTickedFilesRecordsTheTimeAndShowsTheSize() {
        makeFiles()
        val activity = startScan()
        activity.waitScan()
        // Ticks the large files next to the pre-ticked APK; the download stays unticked, so the
        // cleaned size is 3000 + 11,534,336 bytes.
        activity.tick(2)
        val cleaned = Toolbox.formatDataSize(3000 + large.length())
        // Taken just before the click, so the stored clean time must be at least this value.
        val before = System.currentTimeMillis()
        activity.findViewById<View>(R.id.junkFile_btnCleanUp)!!.performClick()
        idle(3000)
        assertFalse(apk.exists())
        assertFalse(large.exists())
        assertTrue(download.exists())
        assertTrue(PreferenceUtils.getLong("KEY_LAST_TIME_CLEAN_APP_FOR_DAY") >= before)
        val result = nextStarted()!!
        assertEquals(ActResult::class.java.name, result.component!!.className)
        // The result intent names JUNK_FILES, and its result text contains the formatted cleaned
        // size.
        assertEquals(Config.FUNCTION.JUNK_FILES.id, result.getIntExtra("data open result screen", 0))
        assertTrue(result.getStringExtra(ActResult.KEY_STRING_RESULT)!!.contains(cleaned))
        assertTrue(activity.isFinishing)
    }

    @Test
    @org.robolectric.annotation.Config(shadows = [RecordingPackageManager::class])
    fun cleanClearsTheAppCaches() {
        makeFiles()
        val activity = startScan()
        activity.waitScan()
        // freed is shared through the companion and cleared after the scan, so only calls made by
        // this cleanUp are counted.
        freed.clear()
        // One ChildItem for com.some.app; exactly one freeStorage call is expected for it, and
        // isCleanCache must read false afterwards.
        activity.cleanUp(listOf(ChildItem("com.some.app", "Some app", ColorDrawable(), 300000, 1, "", true)))
        idle(3000)
        assertEquals(listOf("com.some.app"), freed)
        assertFalse(PreferenceUtils.isCleanCache("com.some.app"))
    }

    @Test
    fun nothingFoundSaysSoAndOpensTheResult() {
        // No makeFiles here, so no files exist and the index is empty: the no_junk toast shows and
        // the result screen says "Your phone is clean."
        val activity = startScan()
        activity.waitScan()
        assertEquals(activity.getString(R.string.no_junk), ShadowToast.getTextOfLatestToast())
        val result = nextStarted()!!
        assertEquals(ActResult::class.java.name, result.component!!.className)
        val shown = Robolectric.buildActivity(ActResult::class.java, result).setup().get()
        assertEquals("Your phone is clean.", shown.requireViewById<TextView>(R.id.resultScreen_tvDes).text.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backDuringTheScanAsksFirst() {
        // a Downloads folder of 20 files keeps the scan going for about two seconds
        download.parentFile!!.mkdirs()
        for (i in 0 until 20) File(download.parentFile, "file$i").writeBytes(ByteArray(10))
        val activity = startScan()
        // it is opened over the home screen
        shadowOf(activity).setIsTaskRoot(false)
        // With the scan still running, back opens a confirm dialog instead of finishing; only its
        // positive button finishes the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
        // The test still waits for the scan to end after the activity has finished.
        activity.waitScan()
    }

    @Test
    fun openedFromTheUninstallPopupItDismissesItsNotification() {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel("test", "test", NotificationManager.IMPORTANCE_LOW))
        // Posts notification id 10009; opening the junk screen from the uninstall entry must leave
        // the manager with no notifications.
        nm.notify(10009, Notification.Builder(app, "test").setSmallIcon(R.drawable.ic_settings).build())
        // The queued intent must carry the removed package under "package recerver data", and the
        // junk screen is then built from that intent.
        ActJunkFile.startActivityWithData(Robolectric.buildActivity(Activity::class.java).get(), true, "com.removed.app")
        val intent = nextStarted()!!
        assertEquals("com.removed.app", intent.getStringExtra("package recerver data"))
        Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        Robolectric.buildActivity(ActJunkFile::class.java, intent).setup().get().waitScan()
        assertEquals(0, shadowOf(nm).size())
    }

    companion object {
        /**
         * Files that FakeMediaStore lists; set by makeFiles, and emptied by startScan when the APK
         * is missing.
         */
        var indexed: List<File> = emptyList()
        /**
         * The first freeStorage argument of each call RecordingPackageManager receives, in call
         * order.
         */
        val freed = ArrayList<String?>()
    }
}
