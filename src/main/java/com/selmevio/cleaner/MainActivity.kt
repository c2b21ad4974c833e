package com.selmevio.cleaner

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selmevio.cleaner.model.DataModel

/**
 * The module's home: one button for each category that ScanFileActivity knows.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dup_main)
        setSupportActionBar(findViewById(R.id.mainDup_toolbar))

        // The scan types of ScanFileActivity.getMediaGroup; 0 scans every category.
        mapOf(
            R.id.mainDup_btnImage to 1, R.id.mainDup_btnVideo to 2, R.id.mainDup_btnAudio to 3,
            R.id.mainDup_btnDoc to 4, R.id.mainDup_btnOther to 5, R.id.mainDup_btnAll to 0
        ).forEach { (id, type) ->
            findViewById<View>(id)?.setOnClickListener {
                // Each button starts a scan with the type paired to it in the map above.
                startActivity(
                    Intent(this, ScanFileActivity::class.java)
                        .putExtra(ScanFileActivity.SCAN_TYPE_KEY, type)
                )
            }
        }

        // The scan walks and deletes files of the shared storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Only WRITE is checked; when it is missing, READ and WRITE are asked for together.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 1
            )
        }
    }

    /**
     * One static list for the whole process: it outlives both activities and keeps the last groups
     * until it is changed.
     */
    companion object {
        // The groups of the last scan, handed from ScanFileActivity to DuplicateActivity.
        val mListData = ArrayList<DataModel>()
    }
}
