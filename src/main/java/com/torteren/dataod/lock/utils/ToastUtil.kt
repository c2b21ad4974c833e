/*
 * Shows short or long toasts through one shared Toast kept in mToast, so a new message replaces
 * the text of the one already made instead of stacking another.
 */
package com.torteren.dataod.lock.utils

import android.widget.Toast
import com.torteren.dataod.CleanOdApplication
import kotlin.jvm.JvmStatic

object ToastUtil {
    private var mToast: Toast? = null

    @JvmStatic
    fun showToast(text: String) {
        if (mToast == null) {
            mToast = Toast.makeText(CleanOdApplication.context(), text, Toast.LENGTH_SHORT)
        } else {
            mToast?.setText(text)
            // Duration is set on every call because the long variant may have changed it on the
            // shared instance.
            mToast?.duration = Toast.LENGTH_SHORT
        }
        mToast?.show()
    }

    fun showLongToast(text: String) {
        if (mToast == null) {
            mToast = Toast.makeText(CleanOdApplication.context(), text, Toast.LENGTH_LONG)
        } else {
            mToast?.setText(text)
            mToast?.duration = Toast.LENGTH_LONG
        }
        mToast?.show()
    }
}
