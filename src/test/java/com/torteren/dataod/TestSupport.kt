package com.torteren.dataod

import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/** Helpers shared by the app's Robolectric tests. */
object TestSupport {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper for ms of clock time, letting background work post back. */
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The class name of the next activity started. */
    fun nextStartedClass(): String? = nextStarted()?.component?.className

    /** Grants all-files access and usage access, the permissions the junk files need. */
    fun grantStorageAndUsage() {
        ShadowEnvironment.setIsExternalStorageManager(true)
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED
        )
    }

    /** Binds row position of the list and clicks it, as a tap on that row. */
    fun clickRow(rcv: RecyclerView, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val adapter = rcv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(rcv, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        holder.itemView.performClick()
    }
}
