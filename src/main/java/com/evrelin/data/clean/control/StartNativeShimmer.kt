/*
 * Starts shimmer on the container's shimmer_view_container child. A null container or a missing
 * child means nothing happens.
 */
package com.evrelin.data.clean.control

import android.view.ViewGroup
import com.facebook.shimmer.ShimmerFrameLayout
import com.sdkad.controlads.R

fun startNativeShimmer(viewGroup: ViewGroup?) {
    viewGroup?.apply {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)?.startShimmer()
    }
}
