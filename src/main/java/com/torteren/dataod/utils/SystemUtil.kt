package com.torteren.dataod.utils

import java.util.Calendar

object SystemUtil {
    /**
     * True when a reminder may be shown: the current hour lies outside the do-not-disturb hours
     * (start inclusive, end exclusive; a start after the end spans midnight).
     */
    fun isOutsideDndHours(): Boolean {
        val start = PreferenceUtils.getDNDStart()
        val end = PreferenceUtils.getDNDEnd()
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val inDnd = if (start <= end) hour in start until end else hour >= start || hour < end
        return !inDnd
    }
}
