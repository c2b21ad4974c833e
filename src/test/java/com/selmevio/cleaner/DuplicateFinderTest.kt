package com.selmevio.cleaner

import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DuplicateFinderTest {

    private fun write(path: String, bytes: ByteArray): File =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            writeBytes(bytes)
        }

    /** Opens the scan as the module's home does, from the button of a category. */
    private fun scanFromHome(buttonId: Int): ScanFileActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(buttonId)!!.performClick()
        val intent = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ScanFileActivity::class.java, intent).setup().get()
    }

    /** Lets the scan run on IO, then the screen's minimum second pass. */
    private fun finishScan(activity: ScanFileActivity) {
        repeat(500) {
            if (!activity.isScanning) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    @Test
    fun scanGroupsCopiesOfTheCategoryAndOpensTheList() {
        val first = Random(1).nextBytes(5000)
        val second = Random(2).nextBytes(5000)
        val a = write("DCIM/a.jpg", first)
        val b = write("Pictures/b.jpg", first)
        val c = write("DCIM/c.jpg", second)
        val d = write("Download/d.jpg", second)
        write("Music/a.mp3", first)
        write("Music/b.mp3", first)

        val scan = scanFromHome(R.id.mainDup_btnImage)
        finishScan(scan)

        val next = shadowOf(scan).nextStartedActivity
        assertEquals(DuplicateActivity::class.java.name, next.component?.className)
        assertEquals(scan.getString(R.string.scan_image_file), next.getStringExtra("title_tool_bar"))
        // Two sets of the same size stay two groups; the mp3 copies are not images.
        assertEquals(
            setOf(setOf(a, b), setOf(c, d)),
            MainActivity.mListData.map { group -> group.listDuplicate.map { it.file }.toSet() }.toSet()
        )
        MainActivity.mListData.forEach { group ->
            assertEquals(listOf(false, true), group.listDuplicate.map { it.isChecked })
        }
    }

    @Test
    fun sameSizeFilesDifferingAtStartMiddleOrEndAreNoDuplicates() {
        val content = Random(3).nextBytes(5000)
        write("a.jpg", content)
        listOf(10, 2400, 4990).forEach { at ->
            write("b$at.jpg", content.copyOf().also { it[at] = (it[at] + 1).toByte() })
        }

        val scan = Robolectric.buildActivity(
            ScanFileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ScanFileActivity::class.java)
                .putExtra(ScanFileActivity.SCAN_TYPE_KEY, 1)
        ).setup().get()
        finishScan(scan)

        assertTrue(MainActivity.mListData.isEmpty())
        assertNull(shadowOf(scan).nextStartedActivity)
        // With the scan animation gone, the screen shows its "no duplicates" text.
        assertEquals(
            View.GONE,
            scan.findViewById<View>(R.id.mainDupScan_scanAnimationContainer)!!.visibility
        )
    }

    @Test
    fun listTicksAllButTheFirstAndDeletesTheTicked() {
        val content = Random(4).nextBytes(4000)
        val files = listOf("a.pdf", "Documents/b.pdf", "Download/c.pdf").map { write(it, content) }
        val scan = scanFromHome(R.id.mainDup_btnDoc)
        finishScan(scan)

        val list = Robolectric.buildActivity(
            DuplicateActivity::class.java, shadowOf(scan).nextStartedActivity
        ).setup().get()
        assertEquals(list.getString(R.string.scan_doc_file), list.supportActionBar?.title)
        val recycler = list.findViewById<RecyclerView>(R.id.duplicate_recycler)!!
        val ticks = (1..3).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView
                .findViewById<CheckBox>(R.id.itemDupFile_cbCheck)!!.isChecked
        }
        assertEquals(listOf(false, true, true), ticks)
        val kept = MainActivity.mListData[0].listDuplicate[0].file

        list.findViewById<View>(R.id.duplicate_btnDelete)!!.performClick()

        assertEquals(listOf(kept), files.filter { it.exists() })
        assertEquals(0, recycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.duplicate_tvEmpty)!!.visibility)
    }

    @Test
    fun backDuringScanAsksFirst() {
        // Only created: the main looper has not run, so the scan cannot have ended yet.
        val controller = Robolectric.buildActivity(
            ScanFileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ScanFileActivity::class.java)
        ).create()
        val scan = controller.get()

        scan.onBackPressed()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(scan.isFinishing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(scan.isFinishing)
        controller.destroy()
    }
}
