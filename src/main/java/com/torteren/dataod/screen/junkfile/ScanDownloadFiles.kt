package com.torteren.dataod.screen.junkfile

import android.content.Context
import android.os.Environment
import androidx.core.content.ContextCompat
import com.torteren.dataod.R
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.model.GroupItem
import java.io.File

/**
 * Reports and sums the top-level entries of the public Downloads directory. scanFile builds a
 * checkable group of items for them, and scanTotalSize only returns their combined byte count.
 */
class ScanDownloadFiles(
    private val context: Context,
    private val mOnScanDownloadFilesListener: OnScanDownloadFilesListener?
) {
    /**
     * Grows by each group total that scanFile returns and is never reduced in this class.
     */
    var mTotalSize: Long = 0

    fun scanFile(): GroupItem? {
        val directory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val path = directory.absolutePath
        val file = File(path)
        // listFiles returns null if the directory is missing or unreadable. Both checks below then
        // treat it as having no entries.
        val files = file.listFiles()
        if (files != null && files.isNotEmpty()) {
            for (myFile in files) {
                if (mOnScanDownloadFilesListener != null)
                    mOnScanDownloadFilesListener.onScanUpdate(myFile.path)
                try {
                    // The caller's thread pauses 100 ms per entry, so 20 entries hold scanFile for
                    // at least two seconds before any item is built.
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        // With no entries, the method returns null instead of an empty group.
        if (files != null && files.isNotEmpty()) {
            val groupItem = GroupItem()
            groupItem.title = context.getString(R.string.downloader_files)
            groupItem.check = false
            groupItem.type = 0
            val children: MutableList<ChildItem> = ArrayList()
            var totalSize: Long = 0
            for (myFile in files) {
                // Example: entries of 3 MB and 1 MB give a group total of 4 MB, and mTotalSize
                // grows by the same 4 MB.
                totalSize += myFile.length()
                val drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_android_white_24dp
                )
                // Every item shares one generic icon and uses the file name as both its name and
                // its label, with type 2 and the file path.
                val item = if (drawable == null) null else ChildItem(
                    myFile.name,
                    myFile.name,
                    drawable, myFile.length(),
                    2, myFile.path,
                    false
                )
                item?.let {
                    children.add(it)
                }
            }
            groupItem.total = totalSize
            groupItem.items = children
            mTotalSize += totalSize
            return groupItem
        }
        return null
    }

    interface OnScanDownloadFilesListener {
        fun onScanUpdate(app: String?)
    }

    /**
     * Gives the same sum as scanFile without notifying the listener, sleeping or changing
     * mTotalSize. It returns 0 for a missing or empty directory.
     */
    fun scanTotalSize(): Long {
        val directory =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val path = directory.absolutePath
        val file = File(path)
        val files = file.listFiles()
        var totalSize: Long = 0
        if (files != null && files.isNotEmpty())
            for (myFile in files) {
                totalSize += myFile.length()
            }
        return totalSize
    }
}
