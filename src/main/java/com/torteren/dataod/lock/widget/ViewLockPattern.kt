/*
 * Turns touches on a 3x3 grid into an ordered list of cells. A press starts a fresh stroke, moves
 * add each dot the finger comes near, and lifting hands a copy to the listener. The cells stay in
 * mPattern and are drawn until the next press, clearPattern or a cancel; displayMode only changes
 * the colors.
 */
package com.torteren.dataod.lock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.torteren.dataod.R
import kotlin.math.hypot
import kotlin.math.min

/**
 * A 3x3 grid of dots joined by one stroke. When the finger lifts, the dots passed over go to the
 * listener; they stay drawn until clearPattern.
 */
class ViewLockPattern @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * A data class, so cells compare by row and column; contains checks and comparing two patterns
     * rely on that.
     */
    data class Cell(val row: Int, val column: Int)

    enum class DisplayMode { Correct, Wrong }

    interface OnPatternListener {
        fun onPatternStart()

        fun onPatternDetected(pattern: List<Cell>)
    }

    /**
     * Cells in the order they were reached, each at most once.
     */
    private val mPattern = ArrayList<Cell>()
    private var mOnPatternListener: OnPatternListener? = null
    private var mInputEnabled = true
    /**
     * True from a press until the lift; outside it, moves are ignored and no trailing line is
     * drawn.
     */
    private var mPatternInProgress = false
    private var mTouchX = 0f
    private var mTouchY = 0f

    var isTactileFeedbackEnabled = false

    var displayMode = DisplayMode.Correct
        set(value) {
            field = value
            invalidate()
        }

    private val mDotColor = ContextCompat.getColor(context, R.color.lock_pattern_dot)
    private val mLineColor = ContextCompat.getColor(context, R.color.lock_pattern_line)
    private val mWrongColor = ContextCompat.getColor(context, R.color.lock_pattern_wrong)
    private val mDotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    fun setOnPatternListener(listener: OnPatternListener?) {
        mOnPatternListener = listener
    }

    fun enableInput() {
        mInputEnabled = true
    }

    fun disableInput() {
        mInputEnabled = false
    }

    fun clearPattern() {
        mPattern.clear()
        mPatternInProgress = false
        displayMode = DisplayMode.Correct
    }

    /**
     * Centers split each side into thirds: with width 300, column 1 sits at 150.
     */
    private fun centerX(column: Int) = (column + 0.5f) * width / 3f

    private fun centerY(row: Int) = (row + 0.5f) * height / 3f

    // The cell whose dot lies within a third of a cell size of (x, y), if any.
    private fun hitCell(x: Float, y: Float): Cell? {
        // Truncation maps x 250 of width 300 to column 2; x at or past the edge gives 3, which the
        // range check drops.
        val column = (x * 3 / width).toInt()
        val row = (y * 3 / height).toInt()
        if (row !in 0..2 || column !in 0..2) return null
        // A third of a cell: on a 300 px square, a touch more than about 33 px from a dot's center
        // picks nothing, so passing between dots adds none.
        val radius = min(width, height) / 9f
        return if (hypot(x - centerX(column), y - centerY(row)) <= radius) Cell(row, column) else null
    }

    private fun addCell(cell: Cell) {
        if (mPattern.contains(cell)) return
        // A stroke passing straight over an unused dot between two others picks that dot up too.
        mPattern.lastOrNull()?.let { last ->
            if ((cell.row - last.row) % 2 == 0 && (cell.column - last.column) % 2 == 0) {
                // Both differences even means the cells are two apart in a row, column or
                // diagonal: (0,0) to (2,2) adds (1,1) first, and (0,0) to (0,2) adds (0,1); (0,0)
                // to (2,1) adds nothing.
                val middle = Cell((cell.row + last.row) / 2, (cell.column + last.column) / 2)
                if (!mPattern.contains(middle)) mPattern.add(middle)
            }
        }
        mPattern.add(cell)
        if (isTactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false here means the view does not receive the rest of the gesture.
        if (!mInputEnabled || !isEnabled) return false
        mTouchX = event.x
        mTouchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each press drops the previous pattern.
                mPattern.clear()
                mPatternInProgress = true
                mOnPatternListener?.onPatternStart()
                hitCell(event.x, event.y)?.let { addCell(it) }
            }
            MotionEvent.ACTION_MOVE -> if (mPatternInProgress) hitCell(event.x, event.y)?.let { addCell(it) }
            MotionEvent.ACTION_UP -> if (mPatternInProgress) {
                mPatternInProgress = false
                // A lift that touched no dot reports nothing; a copy is passed so a later press
                // cannot change the list the listener kept.
                if (mPattern.isNotEmpty()) mOnPatternListener?.onPatternDetected(ArrayList(mPattern))
            }
            MotionEvent.ACTION_CANCEL -> clearPattern()
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One size serves as both dot radius and stroke width: a 300 px side gives 10.
        val radius = min(width, height) / 30f
        val lineColor = if (displayMode == DisplayMode.Wrong) mWrongColor else mLineColor
        mPathPaint.color = lineColor
        mPathPaint.strokeWidth = radius
        for (i in 1 until mPattern.size) {
            canvas.drawLine(
                centerX(mPattern[i - 1].column), centerY(mPattern[i - 1].row),
                centerX(mPattern[i].column), centerY(mPattern[i].row), mPathPaint
            )
        }
        mPattern.lastOrNull()?.let {
            // While drawing, a line follows the finger from the last dot.
            if (mPatternInProgress) canvas.drawLine(centerX(it.column), centerY(it.row), mTouchX, mTouchY, mPathPaint)
        }
        for (row in 0..2) {
            for (column in 0..2) {
                // Chosen dots take the line color, so in Wrong mode they change along with it.
                mDotPaint.color = if (mPattern.contains(Cell(row, column))) lineColor else mDotColor
                canvas.drawCircle(centerX(column), centerY(row), radius, mDotPaint)
            }
        }
    }
}
