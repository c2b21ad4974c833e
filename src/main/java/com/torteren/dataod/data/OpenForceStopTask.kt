/*
 * Walks the apps that pass Toolbox's ignore-list filter, passing each one to a callback and
 * sleeping DeepboostWindowmanager.TIME_ONE_DEEP_CLEAN after it, so the caller can step through
 * them at a fixed pace on a thread it is willing to block.
 */
package com.torteren.dataod.data

import android.content.Context
import com.torteren.dataod.model.TaskInfo
import com.torteren.dataod.utils.Toolbox
import com.torteren.dataod.window.DeepboostWindowmanager

class OpenForceStopTask(
    private val mContext: Context,
    private val lstApp: List<TaskInfo>
) {
    fun runStopApp(onUpdate: (TaskInfo) -> Unit) {
        val taskList = Toolbox.getLstTaskFilterIgnore(lstApp)

        for (i in taskList.indices) {
            onUpdate.invoke(taskList[i])
            try {
                // The sleep follows each callback, including the last one.
                Thread.sleep(DeepboostWindowmanager.TIME_ONE_DEEP_CLEAN)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // Stops the remaining apps' updates and keeps the interrupt flag set.
                Thread.currentThread().interrupt()
                return
            }

        }

    }
}
