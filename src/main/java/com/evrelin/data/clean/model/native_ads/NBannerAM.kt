/*
 * Loads one AdMob native ad into a container and shows it as a banner. The AdLoader builder gets
 * three things: a native-ad callback that inflates the banner layout, fills it through
 * populateNativeAdView and swaps it into the container; options that start video muted; and a
 * listener that reports load failure to the optional callback. populateNativeAdView binds each
 * asset view to the NativeAdView and sets its content, hiding assets the ad lacks. It then
 * registers the ad with setNativeAd. Results arrive asynchronously after loadAd.
 */
package com.evrelin.data.clean.model.native_ads

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.utils.LoggerAds
import com.sdkad.controlads.R

class NBannerAM {
    fun loadNativeAdmob(
        activity: Activity,
        container: ViewGroup,
        idAds: String,
        callback: AdsEventListener? = null
    ) {
        // mNativeAd is local to this call, so it only tracks ads delivered to this loader; every
        // call starts with null and destroys no ad from an earlier call.
        var mNativeAd: NativeAd? = null

        val builder: AdLoader.Builder = AdLoader.Builder(activity, idAds)

        builder.forNativeAd { unifiedNativeAd ->
            try {
                // Destroys an ad this loader delivered before, so only the latest one stays
                // referenced.
                mNativeAd?.destroy()
                mNativeAd = unifiedNativeAd
                // Inflated with a null parent, so it gets its layout params only when added to
                // container. If the layout root is not a NativeAdView the cast throws, the catch
                // swallows it, and container stays unchanged.
                val layout =
                    activity.layoutInflater.inflate(
                        R.layout.admod_native_banner_layout,
                        null
                    ) as NativeAdView
                populateNativeAdView(unifiedNativeAd, layout)
                // Clearing first leaves exactly one ad view in the container after each successful
                // load.
                container.removeAllViews()
                container.addView(layout)
                LoggerAds.d("NativeBanner_Admob_onUnifiedNativeAdLoaded")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build()

        builder.withNativeAdOptions(adOptions)

        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
            // Failure is the only outcome passed to callback; success is only logged. The
            // container is handed back so the listener knows which slot failed.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                LoggerAds.d("NativeBanner_Admob_onAdFailedToLoad: $loadAdError")
                callback?.onAdBannerFailed(container)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                LoggerAds.d("NativeBanner_Admob_onAdLoaded")
            }
        }).build()

        // Returns at once; the ad arrives later through forNativeAd or the failure goes to
        // onAdFailedToLoad.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Asset views are assigned and filled first, and setNativeAd comes last so the ad is
     * registered against views that already hold its content.
     */
    internal fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.let {
            // Hard cast: a missing or non-MediaView view throws here, which the catch in
            // loadNativeAdmob absorbs.
            it.mediaView = adView.findViewById<View>(R.id.adAMNative_media) as MediaView
            it.headlineView = adView.findViewById(R.id.adAMNative_headline)
            it.bodyView = adView.findViewById(R.id.adAMNative_body)
            it.callToActionView = adView.findViewById(R.id.adAMNative_call_to_action)
            it.iconView = adView.findViewById(R.id.adAMNative_app_icon)
            it.priceView = adView.findViewById(R.id.adAMNative_price)
            it.starRatingView = adView.findViewById(R.id.adAMNative_stars)
            it.storeView = adView.findViewById(R.id.adAMNative_store)
            it.advertiserView = adView.findViewById(R.id.adAMNative_advertiser)

            (it.headlineView as? TextView)?.text = nativeAd.headline
            // Missing text assets use INVISIBLE, so they keep their space and the banner layout
            // does not shift.
            if (nativeAd.body == null) {
                it.bodyView?.visibility = View.INVISIBLE
            } else {
                it.bodyView?.visibility = View.VISIBLE
                (it.bodyView as? TextView)?.text = nativeAd.body
            }

            if (nativeAd.callToAction == null) {
                it.callToActionView?.visibility = View.INVISIBLE
            } else {
                it.callToActionView?.visibility = View.VISIBLE
                (it.callToActionView as? Button)?.text = nativeAd.callToAction
            }

            // Unlike the text assets, a missing icon uses GONE, which collapses its space.
            if (nativeAd.icon == null) {
                it.iconView?.visibility = View.GONE
            } else {
                (it.iconView as? ImageView)?.setImageDrawable(
                    nativeAd.icon?.drawable
                )
                it.iconView?.visibility = View.VISIBLE
            }

            if (nativeAd.price == null) {
                it.priceView?.visibility = View.INVISIBLE
            } else {
                it.priceView?.visibility = View.VISIBLE
                (it.priceView as? TextView)?.text = nativeAd.price
            }

            if (nativeAd.store == null) {
                it.storeView?.visibility = View.INVISIBLE
            } else {
                it.storeView?.visibility = View.VISIBLE
                (it.storeView as? TextView)?.text = nativeAd.store
            }

            if (nativeAd.starRating == null) {
                it.starRatingView?.visibility = View.INVISIBLE
            } else {
                (it.starRatingView as? RatingBar)?.rating =
                    nativeAd.starRating?.toFloat() ?: 5.0f
                it.starRatingView?.visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                it.advertiserView?.visibility = View.INVISIBLE
            } else {
                (it.advertiserView as? TextView)?.text = nativeAd.advertiser
                it.advertiserView?.visibility = View.VISIBLE
            }

            it.setNativeAd(nativeAd)

            // mediaContent may be null. A null controller makes the check below false, so only ads
            // with video get lifecycle callbacks.
            val vc = nativeAd.mediaContent?.videoController

            if (vc?.hasVideoContent() == true) {
                // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
                // VideoController will call methods on this object when events occur in the video
                // lifecycle.
                vc.videoLifecycleCallbacks =
                    object : VideoController.VideoLifecycleCallbacks() {
                    }
            }
        }

    }
}
