package com.torteren.dataod.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Invisible screen that ends the app: it is started on a cleared task, so every other screen is
 * gone, and then it finishes and removes the task from the recent apps.
 */
class ActExit : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finishAndRemoveTask ends this last screen and drops the task from recents in one step,
        // so the user sees no screen and no card.
        finishAndRemoveTask()
    }

    companion object {
        @JvmStatic
        fun exitApplicationAndRemoveFromRecent(context: Context) {
            // CLEAR_TASK only works together with NEW_TASK, which also lets a non-activity context
            // start this screen.
            val intent = Intent(context, ActExit::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            )
            context.startActivity(intent)
        }
    }
}
