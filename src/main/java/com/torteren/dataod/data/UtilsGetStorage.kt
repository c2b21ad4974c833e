package com.torteren.dataod.data

import android.os.Environment
import android.os.StatFs

/**
 * Internal storage totals.
 */
class UtilsGetStorage {
    /** (total, used) bytes of the internal storage. */
    fun getTotalData(): Pair<Long, Long> {
        val statFs = StatFs(Environment.getDataDirectory().path)
        val total = statFs.totalBytes
        // Used is total minus the bytes available to apps, so reserved blocks count as used.
        return Pair(total, total - statFs.availableBytes)
    }
}
