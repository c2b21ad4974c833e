/*
 * Feeds an ExpandableListView with junk groups (GroupItem) and their items (ChildItem), showing
 * the title, the formatted size and the check state. The adapter never changes the data itself:
 * taps on a row or on a box only report positions and the state asked for to OnGroupClickListener,
 * which updates mGroupItems and redraws. Ids are plain positions and not stable, so any change to
 * the list calls for notifyDataSetChanged.
 */
package com.torteren.dataod.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.model.ChildItem
import com.torteren.dataod.model.GroupItem
import com.torteren.dataod.utils.Toolbox

/**
 * Junk groups and their items. Taps and ticks only go to the listener, which changes the data
 * and calls notifyDataSetChanged.
 */
class AdapterCleaner(private val mGroupItems: ArrayList<GroupItem>, private val mListener: OnGroupClickListener?) :
    BaseExpandableListAdapter() {

    /**
     * Positions are those of mGroupItems when the row was bound, so the listener must act on the
     * same list this adapter holds.
     */
    interface OnGroupClickListener {
        fun onGroupClick(groupPosition: Int)
        fun onSelectItemHeader(position: Int, isCheck: Boolean)
        fun onSelectItem(groupPosition: Int, childPosition: Int, isCheck: Boolean)
    }

    override fun getGroupCount(): Int = mGroupItems.size

    override fun getChildrenCount(groupPosition: Int): Int = mGroupItems[groupPosition].items.size

    override fun getGroup(groupPosition: Int): GroupItem = mGroupItems[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): ChildItem =
        mGroupItems[groupPosition].items[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_group_cleaner, parent, false)
        val groupItem = getGroup(groupPosition)
        view.findViewById<TextView>(R.id.itemGroup_tvTitle)?.text = groupItem.title
        view.findViewById<TextView>(R.id.itemGroup_tvSize)?.text = Toolbox.formatDataSize(groupItem.total)
        // The arrow turns half a turn while the group is expanded.
        view.findViewById<ImageView>(R.id.itemGroup_imArrow)?.rotation = if (isExpanded) 180f else 0f
        view.findViewById<CheckBox>(R.id.itemGroup_cbCheck)?.apply {
            isChecked = groupItem.check
            // The box has already flipped when the click reaches here, so isChecked is the new
            // state the user asks for.
            setOnClickListener { mListener?.onSelectItemHeader(groupPosition, isChecked) }
        }
        // The whole row reports only its position, and opening or closing the group is left to the
        // listener.
        view.setOnClickListener { mListener?.onGroupClick(groupPosition) }
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_child_cleaner, parent, false)
        val childItem = getChild(groupPosition, childPosition)
        view.findViewById<ImageView>(R.id.itemChild_imIcon)?.setImageDrawable(childItem.icon)
        view.findViewById<TextView>(R.id.itemChild_tvName)?.text = childItem.applicationName
        view.findViewById<TextView>(R.id.itemChild_tvSize)?.text = Toolbox.formatDataSize(childItem.cacheSize)
        val checkBox = view.findViewById<CheckBox>(R.id.itemChild_cbCheck)
        checkBox?.isChecked = childItem.isCheck
        checkBox?.setOnClickListener { mListener?.onSelectItem(groupPosition, childPosition, checkBox.isChecked) }
        // A row tap asks for the opposite of the stored state, while a box tap reports the box's
        // new state; both end in onSelectItem.
        view.setOnClickListener { mListener?.onSelectItem(groupPosition, childPosition, !childItem.isCheck) }
        return view
    }
}
