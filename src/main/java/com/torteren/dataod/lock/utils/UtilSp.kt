/*
 * Wraps one private preferences file behind a single shared instance; before init runs, getBoolean
 * returns the given default and putBoolean does nothing.
 */
package com.torteren.dataod.lock.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences of the app lock; init runs once from the application.
 */
class UtilSp private constructor() {
    private var mSp: SharedPreferences? = null

    fun init(context: Context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun getBoolean(key: String, def: Boolean): Boolean = mSp?.getBoolean(key, def) ?: def

    fun putBoolean(key: String, value: Boolean) {
        mSp?.edit()?.putBoolean(key, value)?.apply()
    }

    companion object {
        /**
         * Whether the app lock is on; ServiceLock keeps watching only while this reads true.
         */
        const val APP_LOCK_STATE = "app_lock_state"
        private const val SP_NAME = "lock_sp"
        private val instance = UtilSp()

        @JvmStatic
        fun getInstance(): UtilSp = instance
    }
}
