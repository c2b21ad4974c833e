package com.torteren.dataod

import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.torteren.dataod.service.ServiceManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.time.Duration

/** Helpers shared by the app's Robolectric tests. */
object TestSupport {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper for ms of clock time, letting background work post back. */
    fun idle(ms: Long = 0) {
        // Runs in steps of at most 100 ms of looper time, with 2 ms of real sleep before each so
        // background threads can post. For ms = 250 the steps are 100, 100 and 50; ms = 0 gives
        // one step of 0.
        var left = ms
        do {
            Thread.sleep(2)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
        } while (left > 0)
        // Then runs whatever is already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Binds ServiceManager as the system would, so the splash can bind and promote it. */
    fun serviceBindable() {
        // Built through Robolectric so onCreate runs before onBind hands out the binder.
        val service = Robolectric.buildService(ServiceManager::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ServiceManager::class.java), service.onBind(Intent(app, ServiceManager::class.java))
        )
    }

    /** The most recent activity the app started (Robolectric pops the latest first), or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The class name of the next activity started. */
    fun nextStartedClass(): String? = nextStarted()?.component?.className

    /** Sets the app's mode of an app op, e.g. all-files or usage access. */
    fun setOp(op: String, mode: Int) {
        val uid = app.applicationInfo.uid
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(op, uid, app.packageName, mode)
    }

    /** Grants (or refuses) all-files access and usage access, the permissions the junk files need. */
    fun grantStorageAndUsage(granted: Boolean = true) {
        val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        // Environment.isExternalStorageManager reads the op for the first external storage
        ShadowEnvironment.addExternalDir("sdcard")
        setOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, mode)
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, mode)
    }

    /** Binds row position of the list and clicks it, as a tap on that row. */
    fun clickRow(rcv: RecyclerView, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val adapter = rcv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A fresh holder that is never attached to the list, so the click reaches only a listener
        // set in onCreateViewHolder or onBindViewHolder.
        val holder = adapter.onCreateViewHolder(rcv, adapter.getItemViewType(position))
        adapter.onBindViewHolder(holder, position)
        holder.itemView.performClick()
    }
}
