/*
 * Stops the checked apps from a list. startProgress filters the list through Toolbox's ignore-list
 * filter on the IO dispatcher and asks ActivityManager to kill the background processes of each
 * checked app. When isSelmeVio is true, it also runs stopAppByForce, which issues shell "am"
 * commands for the same package.
 */
package com.torteren.dataod.data

import android.app.ActivityManager
import android.content.Context
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.utils.Toolbox
import com.evrelin.data.clean.utils.LoggerAds
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProgressKillApp {
    suspend fun startProgress(
        context: Context?,
        lstAppKill: List<TaskInfo>?,
        isSelmeVio: Boolean = false,
    ) {
        // A null context or a null or empty list ends the call before any dispatcher switch.
        if (context == null) {
            return
        } else if (lstAppKill.isNullOrEmpty()) {
            return
        }

        withContext(Dispatchers.IO) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The ignore-list filter runs first, and each remaining item must also be checked to
            // be acted on.
            lstAppKill.let { Toolbox.getLstTaskFilterIgnore(it) }
                .forEach { item ->
                    if (item.isChecked) {
                        am.killBackgroundProcesses(item.getAppinfo()?.packageName)
                        if (isSelmeVio) {
                            // Runs only when the package name is non-null, and only after the
                            // background kill for that app.
                            item.getAppinfo()?.packageName?.let { stopAppByForce(it) }
                        }
                    }
                }
        }
    }


    /**
     * Runs the "am kill" and "am force-stop" shell commands, reads their output to the end and
     * waits for them. Failures to start are only logged.
     */
    fun stopAppByForce(packageName: String) {
        try {
            val killProcess =
                Runtime.getRuntime().exec("am kill $packageName")
            val forceStopProcess =
                Runtime.getRuntime().exec("am force-stop $packageName")

            // Both outputs are drained before waitFor, so neither command can stall on a full
            // output pipe.
            val killReader =
                BufferedReader(InputStreamReader(killProcess.inputStream))
            val forceStopReader =
                BufferedReader(InputStreamReader(forceStopProcess.inputStream))
            killReader.use { it.readText() }
            forceStopReader.use { it.readText() }
            killProcess.waitFor()
            forceStopProcess.waitFor()
        } catch (e: Exception) {
            LoggerAds.e("stopAppByForce, ${e.stackTraceToString()}")
        }
    }


}
