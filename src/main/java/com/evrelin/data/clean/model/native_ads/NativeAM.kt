package com.evrelin.data.clean.model.native_ads

import android.app.Activity
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.evrelin.data.clean.utils.LoggerAds
import com.sdkad.controlads.R

/**
 * AdMob native ads for the native slots and the exit dialog. AdMob has one template,
 * admod_native_banner_layout, for every layout type.
 */
class NativeAM {
    /**
     * Fills the container like the AdMob native banner; a failure reaches callback.onAdBannerFailed.
     */
    fun initAdMob(
        activity: Activity,
        container: ViewGroup,
        idAds: String,
        layoutType: AdsLayoutType,
        callback: AdsEventListener
    ) {
        // layoutType is not passed on, so every type gets the same AdMob banner.
        NBannerAM().loadNativeAdmob(activity, container, idAds, callback)
    }

    /**
     * Preloads the exit ad into ConfigAllAds.mAdMobViewExitApp, as NativeFan.initNativeFanForExit
     * does for Audience Network; a failed load clears the view.
     */
    fun initAdMobExitApp(activity: Activity, idAds: String) {
        // Cleared before loading, so showNativeAdExit falls back to its callback until the new ad
        // arrives, even if an older view is still held.
        ConfigAllAds.instance.mAdViewExitAppLoaded = false
        AdLoader.Builder(activity, idAds)
            .forNativeAd { nativeAd ->
                val adView = activity.layoutInflater.inflate(R.layout.admod_native_banner_layout, null) as NativeAdView
                NBannerAM().populateNativeAdView(nativeAd, adView)
                ConfigAllAds.instance.mAdMobViewExitApp = adView
                ConfigAllAds.instance.mAdViewExitAppLoaded = true
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LoggerAds.d("NativeExit_Admob_onAdFailedToLoad: $loadAdError")
                    // The loaded flag is left false, as set when this load began.
                    ConfigAllAds.instance.mAdMobViewExitApp = null
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows the preloaded exit ad in the view, or runs callback when none is loaded.
     */
    fun showNativeAdExit(view: ViewGroup, callback: () -> Unit) {
        val adView = ConfigAllAds.instance.mAdMobViewExitApp
        // The view is detached from any earlier container first, since a view that still has a
        // parent cannot be added to another.
        if (adView != null && ConfigAllAds.instance.mAdViewExitAppLoaded) {
            (adView.parent as? ViewGroup)?.removeView(adView)
            view.removeAllViews()
            view.addView(adView)
        } else callback()
    }
}
