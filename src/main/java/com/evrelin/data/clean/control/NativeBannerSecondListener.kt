/*
 * Ad event listener that reacts to a failed load by calling ConfigAllAds.loadBackupNativeBannerAds
 * with the stored container and both banner loaders. The optional callbackDone is forwarded as the
 * completion step.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.view.ViewGroup
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.native_ads.NBannerAM
import com.evrelin.data.clean.model.native_ads.NBannerFan

class NativeBannerSecondListener(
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
            // The null-safe call makes completion a no-op when no callback was supplied.
            callbackDone?.invoke()
        }
    }

}
