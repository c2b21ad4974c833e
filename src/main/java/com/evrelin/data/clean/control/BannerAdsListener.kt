/*
 * Reacts to banner results for one container. A load clears and hides the loading placeholder
 * inside the container. A failure hides the whole container, logs the failure and then runs the
 * fail callback. Click, open and close events are ignored.
 */
package com.evrelin.data.clean.control

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.evrelin.data.clean.listener.BannerEventListener
import com.evrelin.data.clean.utils.LoggerAds
import com.sdkad.controlads.R

internal class BannerAdsListener(
    private val viewGroup: ViewGroup?,
    private val callbackFail: () -> Unit
) : BannerEventListener {
    override fun onAdBannerLoaded(param: String, typeAds: String) {
        // A null container or a missing placeholder id turns both steps below into no-ops through
        // the safe calls.
        val loading = viewGroup?.findViewById<FrameLayout>(R.id.bannerAds_loading)
        loading?.removeAllViews()
        loading?.visibility = View.GONE
    }

    override fun onAdBannerClicked(param: String, typeAds: String) {}
    override fun onAdBannerFailed(param: String, typeAds: String) {
        // The container is hidden before callbackFail runs, so a fallback started by the callback
        // begins with the failed banner already out of view.
        viewGroup?.visibility = View.GONE
        LoggerAds.e("onAdBannerFailed")
        callbackFail()
    }

    override fun onAdBannerOpened(param: String, typeAds: String) {}
    override fun onAdBannerClose(param: String, typeAds: String) {}
}
