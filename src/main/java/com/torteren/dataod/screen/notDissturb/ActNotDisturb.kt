/*
 * Lets the user pick the do-not-disturb start and end hours, stored as hour numbers through
 * PreferenceUtils and shown with Toolbox.formatHour. Each row opens a dialog of 24 hours, and
 * picking one saves it and redraws both times.
 */
package com.torteren.dataod.screen.notDissturb

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torteren.dataod.R
import com.torteren.dataod.screen.ActBase
import com.torteren.dataod.utils.Config
import com.torteren.dataod.utils.PreferenceUtils
import com.torteren.dataod.utils.Toolbox

/**
 * Sets the do-not-disturb hours: no reminder is shown from the start hour until the end hour.
 */
class ActNotDisturb : ActBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_disturb)
        findViewById<View>(R.id.notDisturb_header)?.findViewById<ImageView>(R.id.im_back_toolbar)?.visibility = View.VISIBLE
        findViewById<View>(R.id.notDisturb_header)?.findViewById<TextView>(R.id.tv_toolbar)?.text =
            getString(Config.FUNCTION.DO_NOT_DISTUB.title)
        findViewById<View>(R.id.notDisturb_ll_start)?.setOnClickListener { selectHour(true) }
        findViewById<View>(R.id.notDisturb_ll_end)?.setOnClickListener { selectHour(false) }
        // Fills both times from the stored values as soon as the screen opens.
        showTime()
    }

    override fun initHeaderView(): View? {
        return findViewById(R.id.notDisturb_header)
    }

    private fun showTime() {
        findViewById<TextView>(R.id.notDisturb_tv_start)?.text = Toolbox.formatHour(PreferenceUtils.getDNDStart())
        findViewById<TextView>(R.id.notDisturb_tv_end)?.text = Toolbox.formatHour(PreferenceUtils.getDNDEnd())
    }

    /** A list of the 24 hours; the picked one is saved as the start or the end hour. */
    private fun selectHour(isStart: Boolean) {
        // The index equals the hour: item 0 is hour 0 and item 23 is hour 23, so the picked
        // position is stored as is.
        val hours = Array(24) { Toolbox.formatHour(it) }
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(if (isStart) R.string.bg_dnd_start else R.string.bg_dnd_end))
            .setItems(hours) { _, which ->
                if (isStart) PreferenceUtils.setDNDStart(which) else PreferenceUtils.setDNDEnd(which)
                // Redraws from the stored values so both labels match what was saved.
                showTime()
            }
        // Showing a dialog on a finishing activity can fail, so the dialog is skipped in that
        // case.
        if (!isFinishing) builder.show()
    }
}
