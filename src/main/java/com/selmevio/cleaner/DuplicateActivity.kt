/*
 * Shows the duplicate groups that the last scan left in MainActivity.mListData and deletes the
 * files the user checked. The adapter and this screen both read and change that shared companion
 * list, so after each delete the adapter's refresh rebuilds its rows and the empty text is shown
 * or hidden again.
 */
package com.selmevio.cleaner

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmevio.cleaner.adapter.DuplicateAdapter

/**
 * Lists the groups of the last scan (MainActivity.mListData) and deletes the checked files.
 */
class DuplicateActivity : BaseActivity() {
    private lateinit var mAdapter: DuplicateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duplicate)
        setSupportActionBar(findViewById(R.id.duplicate_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title comes from the intent's "title_tool_bar" extra and stays null without it.
        supportActionBar?.title = intent.getStringExtra("title_tool_bar")

        mAdapter = DuplicateAdapter(MainActivity.mListData)
        findViewById<RecyclerView>(R.id.duplicate_recycler)?.apply {
            layoutManager = LinearLayoutManager(this@DuplicateActivity)
            adapter = mAdapter
        }
        findViewById<View>(R.id.duplicate_btnDelete)?.setOnClickListener { deleteChecked() }
        updateEmpty()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun deleteChecked() {
        for (dataModel in MainActivity.mListData) {
            // A checked file leaves its group when the delete succeeds or the file is already
            // gone, and a failed delete of an existing file keeps it listed. Example: a group of
            // three with two checked where one delete fails still holds two files and stays.
            dataModel.listDuplicate.removeAll { duplicate ->
                duplicate.isChecked && (duplicate.file.delete() || !duplicate.file.exists())
            }
        }
        // A group with one file left holds no duplicates any more.
        MainActivity.mListData.removeAll { it.listDuplicate.size < 2 }
        // The adapter keeps its own flattened copy, so it must be rebuilt after the removals.
        mAdapter.refresh()
        updateEmpty()
    }

    private fun updateEmpty() {
        findViewById<View>(R.id.duplicate_tvEmpty)?.visibility =
            if (MainActivity.mListData.isEmpty()) View.VISIBLE else View.GONE
    }
}
