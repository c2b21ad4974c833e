package com.torteren.dataod.data

import android.app.ActivityManager
import android.content.Context
import com.torteren.dataod.CleanOdApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * RAM totals. Every reading is also passed to the listeners added with addCallbackListener, so a
 * screen showing the RAM use stays current whenever another part reads it again.
 */
class UtilsGetTotalRam private constructor() {
    private val mCallbacks = ArrayList<(Pair<Long, Long>) -> Unit>()

    /** (total, used) bytes of RAM, read after waiting delayMillis. */
    suspend fun getTotalRam(delayMillis: Long): Pair<Long, Long> {
        // The delay runs on the caller's dispatcher; only the read moves to IO.
        if (delayMillis > 0) delay(delayMillis)
        val result = withContext(Dispatchers.IO) {
            val memoryInfo = ActivityManager.MemoryInfo()
            (CleanOdApplication.context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .getMemoryInfo(memoryInfo)
            Pair(memoryInfo.totalMem, memoryInfo.totalMem - memoryInfo.availMem)
        }
        // A copy is iterated, so a callback may add listeners or reset them while this loop runs.
        ArrayList(mCallbacks).forEach { it(result) }
        return result
    }

    fun addCallbackListener(callback: (Pair<Long, Long>) -> Unit) {
        mCallbacks.add(callback)
    }

    fun resetCallBack() {
        mCallbacks.clear()
    }

    companion object {
        private var sInstance: UtilsGetTotalRam? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): UtilsGetTotalRam {
            // @Synchronized keeps two threads from each creating an instance.
            if (sInstance == null) {
                sInstance = UtilsGetTotalRam()
            }
            return sInstance!!
        }

        val instance: UtilsGetTotalRam
            @JvmName("instanceValue")
            get() = getInstance()
    }
}
