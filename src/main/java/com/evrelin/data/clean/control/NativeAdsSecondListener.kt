/*
 * Ad event listener that responds to a failed load by handing the container, layout type and both
 * native loaders to ConfigAllAds.loadBackupNativeAds. finalAction is passed on as that fallback's
 * completion step.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.view.ViewGroup
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.evrelin.data.clean.model.native_ads.NativeAM
import com.evrelin.data.clean.model.native_ads.NativeFan

class NativeAdsSecondListener(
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
            // Whether and when this runs is decided by loadBackupNativeAds, not by this listener.
            finalAction.invoke()
        }
    }

}
