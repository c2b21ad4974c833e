/*
 * Function object for a failed native load. It hides the container at once, then on the main
 * thread hides the shimmer placeholder inside it and starts that shimmer. Finally it runs the
 * optional callback.
 */
package com.evrelin.data.clean.control

import android.view.View
import android.view.ViewGroup
import com.facebook.shimmer.ShimmerFrameLayout
import com.sdkad.controlads.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NativeLoadFailAction(
    private val viewGroup: ViewGroup?,
    private val callbackDone: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        viewGroup?.visibility = View.GONE
        // The coroutine is only launched here, so callbackDone below can run before this block
        // does.
        GlobalScope.launch(Dispatchers.Main) {
            // The block is skipped when the container or its shimmer child is missing.
            viewGroup?.findViewById<ShimmerFrameLayout>(
                R.id.shimmer_view_container
            )?.apply {
                visibility = View.GONE
                startShimmer()
            }
        }
        callbackDone?.invoke()
    }
}
