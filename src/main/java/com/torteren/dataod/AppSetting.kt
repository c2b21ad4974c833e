/*
 * Application that stores itself in a companion field during onCreate; getInstance returns that
 * field and constructs a bare AppSetting only while it is still null.
 */
package com.torteren.dataod

import android.app.Application

class AppSetting : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private var instance: AppSetting? = null

        @Synchronized
        fun getInstance(): AppSetting {
            if (instance == null) {
                instance = AppSetting()
            }
            return instance!!
        }
    }
}
