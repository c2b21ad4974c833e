package com.torteren.dataod.lock.widget

/**
 * Listens to a ViewLockPattern and hands each finished pattern to the PatternListener.
 */
class LockPatternViewPattern(private val mLockPatternView: ViewLockPattern?) :
    ViewLockPattern.OnPatternListener {

    /**
     * A fun interface, so a lambda can be passed.
     */
    fun interface PatternListener {
        fun onPatternDetected(pattern: List<ViewLockPattern.Cell>)
    }

    /**
     * Until a listener is set, finished patterns are dropped.
     */
    private var mPatternListener: PatternListener? = null

    fun setPatternListener(listener: PatternListener) {
        mPatternListener = listener
    }

    // A new stroke no longer shows the last pattern as wrong.
    override fun onPatternStart() {
        mLockPatternView?.displayMode = ViewLockPattern.DisplayMode.Correct
    }

    override fun onPatternDetected(pattern: List<ViewLockPattern.Cell>) {
        mPatternListener?.onPatternDetected(pattern)
    }
}
