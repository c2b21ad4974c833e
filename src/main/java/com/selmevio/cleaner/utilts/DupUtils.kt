package com.selmevio.cleaner.utilts

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import java.io.File

object DupUtils {

    /**
     * Reads the platform's own dimension; 0 when the identifier is not found.
     */
    fun getHeightStatusBar(activity: Activity): Int {
        val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Lays the content out under a transparent status bar; callers pad their layout by
     * getHeightStatusBar.
     */
    fun setStatusBarHomeTransparent(activity: Activity) {
        val window = activity.window
        // The translucent flag must be cleared and the bar background flag set, or statusBarColor
        // has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // This replaces every other systemUiVisibility flag the window had.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * The entries of a directory; null when the path is no directory or cannot be read.
     */
    fun getFileList(path: String): Array<File>? = File(path).listFiles()
}
