/*
 * Finds large files on external storage that have no media type, and turns them into one group of
 * list items. scanFile clears both counters and calls getFile. getFile queries MediaStore, applies
 * a second filter on the actual files, reports each row it examines to the listener and sleeps
 * between rows. scanFile then wraps the accepted files in a GroupItem with their combined size.
 * scanLargeSize uses the same query and checks but only sums bytes, without callbacks or delays,
 * and returns 0 when storage read permission is missing.
 */
package com.torteren.dataod.screen.junkfile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.torteren.dataod.R
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.model.GroupItem
import java.io.File
import java.util.Locale

class ScanLargeFiles(
    private val context: Context,
    private val mOnScanLargeFilesListener: OnScanLargeFilesListener?
) {
    /**
     * Sum of bytes of files accepted by getFile. Only scanFile resets it, so calling getFile
     * directly keeps adding to the previous value.
     */
    var mTotalJunk: Long = 0
    /**
     * Byte total of the group most recently built by scanFile.
     */
    var mTotalJunkTemp: Long = 0

    @Suppress("DEPRECATION")
    fun scanFile(): GroupItem? {
        return try {
            mTotalJunk = 0
            mTotalJunkTemp = 0
            // An InterruptedException from getFile's unguarded sleep is caught below, and scanFile
            // then returns null.
            val allFiles = getFile(MediaStore.Files.getContentUri("external"), true)
            if (allFiles.isNotEmpty()) {
                val group = GroupItem().apply {
                    title = context.getString(R.string.large_files)
                    check = false
                    type = 0
                }
                var totalSize = 0L
                // Each file becomes an unchecked ChildItem that uses its name for both text
                // fields, plus its length, the constant 3 and its path.
                val items = allFiles.mapNotNull { file ->
                    val drawable = ContextCompat.getDrawable(context, R.drawable.ic_android_white_24dp)
                    totalSize += file.length()
                    drawable?.let {
                        ChildItem(file.name, file.name, it, file.length(), 3, file.path, false)
                    }
                }
                group.items = items
                group.total = totalSize
                // mTotalJunk is increased separately inside getFile.
                mTotalJunkTemp += totalSize
                group
            } else {
                null
            }
        } catch (ignored: Exception) {
            // Ignore
            null
        }
    }

    fun scanLargeSize(): Long {
        var totalSize: Long = 0
        try {
            // When the permission is not granted, the method returns 0 without querying.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return 0
            }
            val columns = arrayOf(MediaStore.Files.FileColumns.DATA)
            val uri = MediaStore.Files.getContentUri("external")
            // The query keeps only rows with no media type whose stored SIZE is over 10,000,000
            // bytes.
            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE +
                    " AND " + MediaStore.Files.FileColumns.SIZE + ">10000000"
            
            val cursor: Cursor? = context.contentResolver?.query(uri, columns, selection, null, null)
            // A null cursor skips the loop, so the result stays 0.
            while (cursor?.moveToNext() == true) {
                val path = cursor.getString(0)
                if (path != null) {
                    val file = File(path)
                    // Directories are skipped, as is any file whose path contains the Downloads
                    // directory name anywhere.
                    if (file.name != Environment.DIRECTORY_DOWNLOADS && !file.path.contains(Environment.DIRECTORY_DOWNLOADS) && !file.isDirectory) {
                        // Integer division rounds down, so a 10,200,000-byte file passes the query
                        // but gives 10200000/1024/1024 = 9 and is not counted. A file needs at
                        // least 10,485,760 bytes.
                        if (file.length() / 1024 / 1024 >= 10 && !file.name.lowercase(Locale.ROOT).endsWith(".apk")) {
                            totalSize += file.length()
                        }
                    }
                }
            }
            cursor?.close()
        } catch (ignored: Exception) {
            // Ignore
        }
        return totalSize
    }

    @Throws(InterruptedException::class)
    fun getFile(uri: Uri, isSleep: Boolean): ArrayList<File> {
        val columns = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA)
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE +
                " AND " + MediaStore.Files.FileColumns.SIZE + ">10000000"
        // Rows are returned oldest first by date added.
        val orderBy = MediaStore.Images.Media.DATE_ADDED + " ASC"
        
        val cursor: Cursor? = context.contentResolver?.query(uri, columns, selection, null, orderBy)
        val files = ArrayList<File>()
        
        while (cursor?.moveToNext() == true) {
            val name = cursor.getString(1)
            val path = cursor.getString(2)
            if (path != null) {
                val file = File(path)
                
                // Rows under Downloads get no listener callback and no extra sleep.
                if (file.name != Environment.DIRECTORY_DOWNLOADS && !file.path.contains(Environment.DIRECTORY_DOWNLOADS)) {
                    // This .apk check is case-sensitive, unlike the lowercase comparison in
                    // scanLargeSize.
                    if (!file.isDirectory && file.length() / 1024 / 1024 >= 10 && !file.name.endsWith(".apk")) {
                        mTotalJunk += file.length()
                        files.add(file)
                    }
                    
                    // The listener receives the TITLE column for every row outside Downloads,
                    // whether or not the file was accepted.
                    mOnScanLargeFilesListener?.onScanUpdate(name)
                    
                    // With isSleep set, each row outside Downloads waits about 200 ms in total.
                    // Otherwise each row waits 100 ms.
                    if (isSleep) {
                        try {
                            Thread.sleep(100)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            
            // An interruption during this sleep is not caught and leaves getFile with an
            // InterruptedException.
            Thread.sleep(100)
        }
        
        cursor?.close()
        return files
    }

    interface OnScanLargeFilesListener {
        fun onScanUpdate(app: String)
    }
}
