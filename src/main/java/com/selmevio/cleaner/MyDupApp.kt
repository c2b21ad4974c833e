package com.selmevio.cleaner

import android.app.Application
import com.selmevio.cleaner.utilts.PreferenceDupUtils

class MyDupApp {

    /**
     * Opens the module's preferences, so that BaseActivity reads the saved language.
     */
    fun initApplication(application: Application) {
        // Call this before any BaseActivity starts, or no saved language can be read.
        PreferenceDupUtils.init(application)
    }
}
