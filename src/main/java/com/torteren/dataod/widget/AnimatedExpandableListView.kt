package com.torteren.dataod.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ExpandableListView

/**
 * ExpandableListView whose groups can be opened with their child rows fading in.
 */
class AnimatedExpandableListView : ExpandableListView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun expandGroupWithAnimation(groupPos: Int): Boolean {
        val expanded = expandGroup(groupPos)
        // The child rows exist only after the next layout pass.
        post {
            for (i in 0 until childCount) {
                val packed = getExpandableListPosition(firstVisiblePosition + i)
                if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
                    getChildAt(i).alpha = 0f
                    getChildAt(i).animate().alpha(1f).setDuration(ANIMATION_DURATION).start()
                }
            }
        }
        return expanded
    }

    fun collapseGroupWithAnimation(groupPos: Int): Boolean {
        return collapseGroup(groupPos)
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
