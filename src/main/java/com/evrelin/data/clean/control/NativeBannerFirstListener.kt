/*
 * Ad event listener that handles only a failed load. It asks ConfigAllAds to load backup native
 * banner ads into the same container with both banner loaders. The optional callbackDone is passed
 * on as the completion step.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.view.ViewGroup
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.native_ads.NBannerAM
import com.evrelin.data.clean.model.native_ads.NBannerFan

class NativeBannerFirstListener(
    val configAds: ConfigAllAds,
    val activity: Activity,
    val viewGroup: ViewGroup,
    val nativeAdsMod: NBannerAM,
    val nativeFan: NBannerFan,
    val callbackDone: (() -> Unit)?
) : AdsEventListener {
    override fun onAdBannerFailed(adView: ViewGroup?) {
        configAds.loadBackupNativeBannerAds(
            activity,
            viewGroup,
            nativeAdsMod,
            nativeFan
        ) {
            // With a null callbackDone the completion step does nothing.
            callbackDone?.invoke()
        }
    }

}
