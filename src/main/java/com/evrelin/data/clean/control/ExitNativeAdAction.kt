/*
 * Function object that shows a NativeFan exit native ad in the given container when invoked. The
 * optional callback is passed as the completion lambda of that display.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.evrelin.data.clean.model.native_ads.NativeFan

class ExitNativeAdAction(
    private val viewGroup: ViewGroup?,
    private val activity: Activity,
    private val callback: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        // A new NativeFan instance is created on every invocation.
        NativeFan().showNativeAdExit(viewGroup as View, activity) {
            callback?.invoke()
        }
    }
}
