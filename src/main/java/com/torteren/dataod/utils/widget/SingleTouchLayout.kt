/*
 * Intercepts every event that has two or more pointers. After a down event it also intercepts any
 * further down for 500 ms, so children see at most one new gesture start in that window.
 * Intercepted events go to this layout's own onTouchEvent instead of its children.
 */
package com.torteren.dataod.utils.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class SingleTouchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var isBlockingTouchEvent = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if ((ev?.pointerCount ?: 0) >= 2) {
            return true
        }
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isBlockingTouchEvent) {
                return true
            }
            isBlockingTouchEvent = true
            // The flag is cleared by a task posted on the main looper, not by the end of the
            // gesture.
            Handler(Looper.getMainLooper()).postDelayed({
                isBlockingTouchEvent = false
            }, BLOCKING_TIME)
        }
        return super.onInterceptTouchEvent(ev)
    }

    companion object {
        private const val BLOCKING_TIME = 500L
    }
}
