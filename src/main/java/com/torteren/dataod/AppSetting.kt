package com.torteren.dataod

import android.app.Application

class AppSetting : Application() {
    override fun onCreate() {
        super.onCreate()
        // This stores a fresh AppSetting built with a constructor, not the running Application, so
        // it has no base context.
        instance = AppSetting()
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
