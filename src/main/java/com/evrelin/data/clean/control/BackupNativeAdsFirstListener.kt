/*
 * Turns a banner failure reported through AdsEventListener into a call of an optional callback; a
 * null callback makes the failure a no-op.
 */
package com.evrelin.data.clean.control

import android.view.ViewGroup

import com.evrelin.data.clean.listener.AdsEventListener

class BackupNativeAdsFirstListener(private val callback: (() -> Unit)?) : AdsEventListener {
    override fun onAdBannerFailed(viewGroups: ViewGroup?) {
        callback?.invoke()
    }
}
