/*
 * Finds APK files through MediaStore by the MIME type mapped from the "apk" extension and groups
 * them as obsolete APK items. scanOldApk resets its byte counter and calls getAllFileInDirectory,
 * which queries the matching rows, reports each kept file's title and sleeps 100 ms per row.
 * scanOldApk then keeps files ending in ".apk" with a nonzero length, builds a checked GroupItem
 * and notifies the listener that the scan is complete. scanOldApkSize runs a looser query and only
 * sums file lengths.
 */
package com.torteren.dataod.screen.junkfile

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.torteren.dataod.R
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.model.GroupItem
import java.io.File

class ScanOldApkFile(
    val context: Context,
    private val mOnActionListener: OnActionListener?
) {
    /**
     * Byte total of the group most recently built by scanOldApk.
     */
    var mTotalJunkTemp: Long = 0

    fun scanOldApk(): GroupItem? {
        mTotalJunkTemp = 0
        
        val extension = "apk"
        // The MIME type from MimeTypeMap becomes the selection argument for the MediaStore
        // queries.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        
        val allFiles = ArrayList<File>().apply {
            addAll(getAllFileInDirectory(context, mimeType))
        }
        
        // When no files are found, the method returns null and onScanComplete is not called.
        return if (allFiles.size > 0) {
            val group = GroupItem().apply {
                title = context.getString(R.string.obsolete_apk)
                // Items in this group start selected, and each child is also created checked.
                check = true
                type = 0
            }
            
            var totalSize = 0L
            val items = allFiles.mapNotNull { file ->
                if (file.name.endsWith(".$extension") && file.length() > 0) {
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_android_white_24dp)
                    totalSize += file.length()
                    drawable?.let {
                        ChildItem(file.name, file.name, it, file.length(), 0, file.path, true)
                    }
                } else {
                    null
                }
            }
            
            group.total = totalSize
            group.items = items
            mTotalJunkTemp += totalSize
            // The completion callback fires before the group is returned, and only in this
            // non-empty branch.
            mOnActionListener?.onScanComplete()
            
            group
        } else {
            null
        }
    }

    /**
     * The size query has no SIZE or suffix condition, so its sum can differ from the total
     * scanOldApk reports. Any exception makes the method return 0.
     */
    fun scanOldApkSize(): Long {
        val extension = "apk"
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        return try {
            val uri: Uri = MediaStore.Files.getContentUri("external")
            val columns = arrayOf(MediaStore.Files.FileColumns.DATA)
            val selection = MediaStore.Files.FileColumns.MIME_TYPE + "=?"
            val selectionArgs = arrayOf(mimeType)
            var size = 0L
            
            val cursor: Cursor? = context.contentResolver?.query(uri, columns, selection, selectionArgs, null)
            
            while (cursor?.moveToNext() == true) {
                val dataPath = cursor.getString(0)
                if (dataPath != null) {
                    val file = File(dataPath)
                    size += file.length()
                }
            }
            cursor?.close()
            size
        } catch (ignored: Exception) {
            0L
        }
    }

    /**
     * Exceptions, including interruption of the sleep, are swallowed, and the files collected so
     * far are returned. The finally block closes the cursor in every case.
     */
    private fun getAllFileInDirectory(context: Context, mimeType: String): ArrayList<File> {
        val files = ArrayList<File>()
        var cursor: Cursor? = null
        try {
            val uri: Uri = MediaStore.Files.getContentUri("external")
            val columns = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA)
            // Rows with a stored SIZE of 0 are excluded by the query. The file length on disk is
            // checked again below.
            val selection = MediaStore.Files.FileColumns.MIME_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0"
            val selectionArgs = arrayOf(mimeType)
            val orderBy = MediaStore.Images.Media.DATE_ADDED + " ASC"
            
            cursor = context.contentResolver?.query(uri, columns, selection, selectionArgs, orderBy)
            
            while (cursor?.moveToNext() == true) {
                val name = cursor.getString(1)
                val path = cursor.getString(2)
                if (path != null) {
                    val file = File(path)
                    
                    if (file.length() > 0) {
                        // Only files kept in the list trigger an update callback.
                        mOnActionListener?.onScanUpdate(name)
                        files.add(file)
                    }
                }
                
                // Every row costs 100 ms, so 30 matching rows take at least 3 seconds.
                Thread.sleep(100)
            }
        } catch (ignored: Exception) {
        } finally {
            cursor?.close()
        }
        return files
    }

    interface OnActionListener {
        fun onScanComplete()
        fun onScanUpdate(app: String)
    }
}
