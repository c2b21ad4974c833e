/*
 * Wraps a container and an optional callback into one function that hides the container and then
 * runs the callback. Either may be null, and is then skipped.
 */
package com.evrelin.data.clean.control

import android.view.View
import android.view.ViewGroup

internal class BannerCallbackFail(private val viewGroup: ViewGroup?, private val callback: (() -> Unit)?) :
    () -> Unit {
    override fun invoke() {
        viewGroup?.visibility = View.GONE
        callback?.invoke()
    }

}
