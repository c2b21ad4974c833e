package com.torteren.dataod.lock

import android.os.SystemClock
import android.view.MotionEvent
import com.torteren.dataod.lock.widget.ViewLockPattern

/** Draws the dots (0-8, row by row) on the view with one stroke of touch events. */
fun drawPattern(view: ViewLockPattern, vararg dots: Int) {
    val time = SystemClock.uptimeMillis()
    dots.forEachIndexed { i, dot ->
        val x = (dot % 3 + 0.5f) * view.width / 3f
        val y = (dot / 3 + 0.5f) * view.height / 3f
        val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
        // Times step by 1 ms per dot, and the stroke ends with UP on the last dot.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0))
        if (i == dots.size - 1) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i + 1, MotionEvent.ACTION_UP, x, y, 0))
        }
    }
}
