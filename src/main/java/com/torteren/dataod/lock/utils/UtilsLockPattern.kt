/*
 * Saves and checks the unlock pattern through one stored hex digest. Saving and checking both turn
 * the cells into a digit string and hash it the same way, so only equal cell sequences match. A
 * null pattern leaves any saved one unchanged.
 */
package com.torteren.dataod.lock.utils

import android.content.Context
import com.torteren.dataod.lock.widget.ViewLockPattern
import java.security.MessageDigest

/**
 * Keeps the unlock pattern as a SHA-1 hash of its dots (numbered 0-8 row by row).
 */
class UtilsLockPattern(context: Context) {
    private val mSp = context.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun saveLockPattern(pattern: List<ViewLockPattern.Cell>?) {
        if (pattern == null) return
        mSp.edit().putString(KEY_LOCK_PATTERN, patternToHash(pattern)).apply()
    }

    fun savedPatternExists(): Boolean = mSp.getString(KEY_LOCK_PATTERN, null) != null

    fun checkPattern(pattern: List<ViewLockPattern.Cell>): Boolean =
        mSp.getString(KEY_LOCK_PATTERN, null) == patternToHash(pattern)

    /**
     * SHA-1 over the digit string; each of the 20 digest bytes becomes two lowercase hex digits,
     * 40 characters in all.
     */
    private fun patternToHash(pattern: List<ViewLockPattern.Cell>): String =
        MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).toByteArray())
            .joinToString("") { "%02x".format(it) }

    companion object {
        private const val SP_NAME = "lock_pattern"
        private const val KEY_LOCK_PATTERN = "lock_pattern"

        /**
         * Example: (0,0),(1,0),(2,0),(2,1),(2,2) gives "03678".
         */
        fun patternToString(pattern: List<ViewLockPattern.Cell>): String =
            pattern.joinToString("") { (it.row * 3 + it.column).toString() }

        /**
         * Inverse for digits 0-8: '5' gives row 1, column 2.
         */
        fun stringToPattern(string: String): List<ViewLockPattern.Cell> =
            string.map { ViewLockPattern.Cell((it - '0') / 3, (it - '0') % 3) }
    }
}
