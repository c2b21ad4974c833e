/*
 * Lock screen shown over a locked app, with that app's icon and name taken from the package under
 * KEY_PACKAGE_NAME. initViews finds the views, initData makes the pattern checker and fills the
 * app info, and initAction wires the pattern listener, which needs both. A matching pattern
 * finishes this screen; a wrong one shows a tip, marks the pattern as wrong and clears it after a
 * second. Back goes to the home screen rather than to the app underneath.
 */
package com.torteren.dataod.lock.activities.lock

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.lock.base.LockActivityBase
import com.torteren.dataod.lock.utils.UtilsLockPattern
import com.torteren.dataod.lock.widget.LockPatternViewPattern
import com.torteren.dataod.lock.widget.ViewLockPattern

/**
 * Shown by ServiceLock over a locked app: the saved pattern closes it and the app shows again; a
 * wrong one is shown as wrong and the screen stays.
 */
class ActGestureUnlockLock : LockActivityBase() {
    private var mLockPatternView: ViewLockPattern? = null
    private var mLockTip: TextView? = null
    private var mLockPatternUtils: UtilsLockPattern? = null
    /**
     * Kept as one field so a pending clear can be removed before a new one is posted.
     */
    private val mClearPatternRunnable = Runnable { mLockPatternView?.clearPattern() }

    override fun getLayoutId(): Int = R.layout.activity_lock_unlock

    override fun initViews(savedInstanceState: Bundle?) {
        mLockTip = findViewById(R.id.unlock_tip)
        mLockPatternView = findViewById(R.id.unlock_pattern_view)
    }

    override fun initData() {
        mLockPatternUtils = UtilsLockPattern(this)
        // Without the extra the icon and name stay as in the layout, but the checker is already
        // made, so unlocking still works.
        val packageName = intent.getStringExtra(KEY_PACKAGE_NAME) ?: return
        try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            findViewById<ImageView>(R.id.unlock_app_icon)?.setImageDrawable(info.loadIcon(packageManager))
            findViewById<TextView>(R.id.unlock_app_name)?.text = info.loadLabel(packageManager)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun initAction() {
        val patternViewPattern = LockPatternViewPattern(mLockPatternView)
        patternViewPattern.setPatternListener {
            // A missing checker counts as a wrong pattern.
            if (mLockPatternUtils?.checkPattern(it) == true) {
                finish()
            } else {
                mLockTip?.setText(R.string.lock_unlock_wrong)
                mLockPatternView?.displayMode = ViewLockPattern.DisplayMode.Wrong
                // Removing the earlier clear first means quick wrong tries each get the full 1000
                // ms before the pattern is cleared.
                mLockPatternView?.removeCallbacks(mClearPatternRunnable)
                mLockPatternView?.postDelayed(mClearPatternRunnable, 1000)
            }
        }
        mLockPatternView?.setOnPatternListener(patternViewPattern)
        mLockPatternView?.isTactileFeedbackEnabled = true
    }

    // Back must not uncover the locked app below, so it goes to the home screen instead.
    override fun onBackPressed() {
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    companion object {
        const val KEY_PACKAGE_NAME = "lock_package_name"
    }
}
