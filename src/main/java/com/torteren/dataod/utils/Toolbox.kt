package com.torteren.dataod.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.TextView
import com.torteren.dataod.R
import com.torteren.dataod.model.ActivityType
import com.torteren.dataod.model.ShortcutDto
import com.torteren.dataod.model.TaskInfo
import java.util.Locale

object Toolbox {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Delay in ms until the next junk reminder: the interval the user picked
     * (PreferenceUtils.getTimeRemindJunkFile days). The flag tells a change made in the settings
     * (true) from the alarm re-arming itself (false); both count the interval from now.
     */
    fun getTimeAlarmJunkFile(isFromSetting: Boolean): Long {
        return PreferenceUtils.getTimeRemindJunkFile() * DAY_MILLIS
    }

    /** A do-not-disturb hour as "HH:00". */
    fun formatHour(hour: Int): String = String.format(Locale.ENGLISH, "%02d:00", hour % 24)

    /** Pins the "clean phone" shortcut (ActJunkFile) on the home screen. */
    fun createCleanPhoneShortcut(context: Context) {
        Utils.createShortcut(
            context,
            ShortcutDto(
                context.getString(R.string.text_clean_phone),
                R.drawable.ic_shortcut_clean_phone,
                ActivityType.CLEAN_PHONE
            )
        )
    }

    /** Shows a size as its number in tvValue and its unit in tvUnit, e.g. "1.23" and "GB". */
    fun setTextFromSize(size: Long, tvValue: TextView?, tvUnit: TextView?) {
        val storage = Utils.convertStorageSize(size)
        tvValue?.text = Utils.formatStorage(storage)
        tvUnit?.text = storage.second
    }

    /** A size as text with its unit, e.g. "1.23 GB". */
    fun formatDataSize(size: Long): String {
        val storage = Utils.convertStorageSize(size)
        return Utils.formatStorage(storage) + " " + storage.second
    }

    /** The tasks whose packages are not on the user's ignore list. */
    fun getLstTaskFilterIgnore(lstTask: List<TaskInfo>?): List<TaskInfo> {
        val ignore = PreferenceUtils.getListPkg(PreferenceUtils.KEY_LIST_IGNORE)
        return lstTask?.filter { it.getAppinfo()?.packageName !in ignore } ?: emptyList()
    }

    fun isUserApp(applicationInfo: ApplicationInfo): Boolean =
        applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0

    /** True when the package is on the ignore list, so boosting leaves it unchecked. */
    fun isInIgnoreList(context: Context, pkgName: String): Boolean =
        pkgName in PreferenceUtils.getListPkg(PreferenceUtils.KEY_LIST_IGNORE)

    /** Animates the view's background from one colour to another. */
    fun animationTransColor(colorFrom: Int, colorTo: Int, duration: Int, view: View?) {
        ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo).apply {
            this.duration = duration.toLong()
            addUpdateListener { view?.setBackgroundColor(it.animatedValue as Int) }
            start()
        }
    }
}
