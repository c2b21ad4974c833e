/*
 * Flattens the duplicate groups into one row list for a RecyclerView: each DataModel header is
 * followed by its Duplicate files, and the class of each entry picks the row layout. The rows are
 * copied into mItems, so changes to the groups only show after refresh. Ticking a row writes
 * straight into Duplicate.isChecked, which the delete in DuplicateActivity then reads.
 */
package com.selmevio.cleaner.adapter

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selmevio.cleaner.R
import com.selmevio.cleaner.model.DataModel
import com.selmevio.cleaner.model.Duplicate
import com.selmevio.cleaner.model.TypeFile

/**
 * Shows each group's title followed by its files, one row each with a check box.
 */
class DuplicateAdapter(private val listData: ArrayList<DataModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A mix of DataModel headers and Duplicate rows. Example: groups of 2 and 3 files give 7
     * entries, a header, 2 files, a header, 3 files.
     */
    private val mItems = ArrayList<Any>()

    init {
        refresh()
    }

    fun refresh() {
        mItems.clear()
        for (dataModel in listData) {
            mItems.add(dataModel)
            mItems.addAll(dataModel.listDuplicate)
        }
        // Everything is notified because the rebuilt list keeps no record of which rows changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mItems.size

    override fun getItemViewType(position: Int): Int =
        if (mItems[position] is DataModel) TYPE_GROUP else TYPE_FILE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_GROUP) R.layout.item_dup_group else R.layout.item_dup_file
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // A bare holder is enough because each bind looks its views up again.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = mItems[position]) {
            is DataModel -> view.findViewById<TextView>(R.id.itemDupGroup_tvTitle)?.text = item.titleGroup
            is Duplicate -> {
                view.findViewById<TextView>(R.id.itemDupFile_tvName)?.text = item.file.name
                view.findViewById<TextView>(R.id.itemDupFile_tvPath)?.text =
                    Formatter.formatFileSize(view.context, item.file.length()) + "  " + item.file.parent
                // Glide is cleared before the fixed icon is set, so a load still running for a
                // recycled row cannot replace it.
                val icon = view.findViewById<ImageView>(R.id.itemDupFile_ivIcon)!!
                if (item.typeFile == TypeFile.IMAGE || item.typeFile == TypeFile.VIDEO) {
                    Glide.with(view).load(item.file).placeholder(R.drawable.dup_ic_file).into(icon)
                } else {
                    Glide.with(view).clear(icon)
                    icon.setImageResource(R.drawable.dup_ic_file)
                }
                val checkBox = view.findViewById<CheckBox>(R.id.itemDupFile_cbCheck)!!
                // The old listener is removed first, so setting the state of the recycled box does
                // not write into the item it showed before.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.isChecked = item.isChecked
                checkBox.setOnCheckedChangeListener { _, isChecked -> item.isChecked = isChecked }
                // A tap anywhere on the row toggles the box, which passes through the listener
                // above.
                view.setOnClickListener { checkBox.toggle() }
            }
        }
    }

    companion object {
        private const val TYPE_GROUP = 0
        private const val TYPE_FILE = 1
    }
}
