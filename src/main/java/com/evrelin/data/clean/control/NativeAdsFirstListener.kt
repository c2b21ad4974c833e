/*
 * Ad event listener that handles only the failed-load event. On a failure it asks ConfigAllAds to
 * load backup native ads into the same container, using the stored layout type and both native
 * loaders. finalAction becomes the completion step of that backup load.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.view.ViewGroup
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.evrelin.data.clean.model.native_ads.NativeAM
import com.evrelin.data.clean.model.native_ads.NativeFan

class NativeAdsFirstListener(
    val configAds: ConfigAllAds,
    val activity: Activity,
    val viewGroup: ViewGroup,
    val adsType: AdsLayoutType,
    val nativeAdmod: NativeAM,
    val nativeFan: NativeFan,
    val finalAction: () -> Unit
) : AdsEventListener {
    override fun onAdBannerFailed(adView: ViewGroup?) {
        configAds.loadBackupNativeAds(
            activity,
            viewGroup,
            adsType,
            nativeAdmod,
            nativeFan
        ) {
            // finalAction runs from the backup loader's completion lambda, not directly when the
            // failure arrives.
            finalAction.invoke()
        }
    }

}
