/*
 * Loads native ads through the ads SDK and draws them into an activity, a dialog or a given view,
 * using one of three layouts. An exit ad is shared through ConfigAllAds.instance: mFanNativeAdExit
 * holds the ad and mAdFanViewExitAppLoaded records whether it has finished loading. Either
 * initNativeFanForExit or loadNativeFanFragment fills that slot, and showNativeAdExit later draws
 * it. showNativeAdExit draws only once the flag is true; before that it runs its fallback
 * callback. When a load fails, the activity's native_ads FrameLayout is passed to
 * AdsEventListener.onAdBannerFailed.
 */
package com.evrelin.data.clean.model.native_ads

import android.app.Activity
import android.app.Dialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.sdkad.controlads.R

class NativeFan {

    fun initNativeFanForExit(
        activity: Activity,
        idAds: String,
        callback: AdsEventListener? = null
    ) {
        // The flag is cleared before the ad is replaced, so showNativeAdExit cannot draw the old
        // ad while the new one loads. Only onAdLoaded sets it back to true.
        ConfigAllAds.instance.mAdFanViewExitAppLoaded = false
        // The previous exit ad is destroyed before its reference is overwritten below, releasing
        // the ad it held.
        if (ConfigAllAds.instance.mFanNativeAdExit != null) {
            ConfigAllAds.instance.mFanNativeAdExit?.destroy()
        }
        // The new ad goes into the shared slot before it has loaded. For that reason
        // showNativeAdExit checks the loaded flag as well as the reference.
        ConfigAllAds.instance.mFanNativeAdExit = NativeAd(activity, idAds)
        // Set a listener to get notified when the ad was loaded.
        val listener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
                Log.e("phone_clean_tag", "Native ad finished downloading all assets.")
            }

            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("phone_clean_tag", "Native ad is loaded and ready to be displayed!")
                // This is the only place in this method that marks the exit ad as ready to show.
                ConfigAllAds.instance.mAdFanViewExitAppLoaded = true
            }

            // Clearing the shared slot on failure makes a later showNativeAdExit fall through to
            // its callback instead of drawing an ad that never loaded.
            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load, clear old ad
                ConfigAllAds.instance.mFanNativeAdExit = null
                Log.e("phone_clean_tag", "Native ad failed to load: " + adError.errorMessage)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
                Log.d("phone_clean_tag", "Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
                Log.d("phone_clean_tag", "Native ad impression logged!")
            }
        }

        // The listener is attached through the load config, so it is the only way this method
        // learns the outcome of the load.
        if (ConfigAllAds.instance.mFanNativeAdExit != null)
            ConfigAllAds.instance.mFanNativeAdExit?.loadAd(
                ConfigAllAds.instance.mFanNativeAdExit?.buildLoadAdConfig()
                    ?.withAdListener(listener)?.build()
            )
    }

    /**
     * Shows the stored exit ad in the given view, always with EXIT_LAYOUT.
     */
    fun showNativeAdExit(
        view: View?,
        activity: Activity,
        callback: (() -> Unit)?,
    ) {
        // Both conditions are needed: an ad that exists but has not loaded, such as one just
        // created by initNativeFanForExit, goes to the callback instead. If the ad is ready but
        // view is null, nothing is drawn and the callback is not invoked.
        if (ConfigAllAds.instance.mFanNativeAdExit != null && ConfigAllAds.instance.mAdFanViewExitAppLoaded) {
            view?.let {
                inflateAdFragment(
                    ConfigAllAds.instance.mFanNativeAdExit,
                    activity,
                    it,
                    AdsLayoutType.EXIT_LAYOUT
                )
            }
        } else callback?.invoke()
    }

    /**
     * Each call creates its own ad, held only by this method's listener and never stored in shared
     * state. A dialog, when given, decides where inflateAd draws the ad.
     */
    fun loadNativeFan(
        activity: Activity, dialog: Dialog?, idAds: String, callback: AdsEventListener? = null
    ) {
        val nativeAd = NativeAd(activity, idAds)

        // Set a listener to get notified on changes or when the user interact with the ad.
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
                Log.e("phone_clean_tag", "Native ad finished downloading all assets.")
            }

            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("phone_clean_tag", "Native ad is loaded and ready to be displayed!")
                // Ignore callbacks for another ad
                if (nativeAd != ad) {
                    return
                }
                // Inflate Native Ad into Container
                inflateAd(nativeAd, activity, dialog)
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
                Log.e("phone_clean_tag", "Native ad failed to load: " + adError.errorMessage)
                // The lookup goes through the activity even when a dialog was passed. findViewById
                // returns null when the id is absent, and that null reaches the callback.
                val nativeAdsView = activity.findViewById<FrameLayout>(R.id.native_ads)
                callback?.onAdBannerFailed(nativeAdsView)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
                Log.d("phone_clean_tag", "Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
                Log.d("phone_clean_tag", "Native ad impression logged!")
            }
        }

        // Request an ad
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()?.withAdListener(nativeAdListener)?.build()
        )
    }

    fun loadNativeFanFragment(
        view: View,
        activity: Activity,
        idAds: String,
        callback: AdsEventListener? = null,
        layoutType: AdsLayoutType
    ) {
        // The same reset as in initNativeFanForExit, because this method also fills the shared
        // exit ad slot that showNativeAdExit reads.
        ConfigAllAds.instance.mAdFanViewExitAppLoaded = false
        if (ConfigAllAds.instance.mFanNativeAdExit != null) {
            ConfigAllAds.instance.mFanNativeAdExit?.destroy()
        }
        val nativeAd = NativeAd(activity, idAds)
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
                Log.e("phone_clean_tag", "Native ad finished downloading all assets.")
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
                Log.d("phone_clean_tag", "Native ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
                Log.d("phone_clean_tag", "Native ad impression logged!")
            }

            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                Log.d("phone_clean_tag", "Native ad is loaded and ready to be displayed!")
                // Ignore callbacks for another ad
                if (nativeAd != ad) {
                    return
                }

                ConfigAllAds.instance.mAdFanViewExitAppLoaded = true
                // The ad is published as the exit ad only after it has loaded, so a later
                // showNativeAdExit can draw this same instance into another view.
                ConfigAllAds.instance.mFanNativeAdExit = nativeAd

                // The shimmer placeholder is stopped and hidden here before drawing;
                // inflateAdFragment does the same again on its own.
                val shimmerViewContainer: ShimmerFrameLayout? =
                    view.findViewById(R.id.shimmer_view_container)
                shimmerViewContainer?.stopShimmer()
                shimmerViewContainer?.visibility = View.GONE

                inflateAdFragment(nativeAd, activity, view, layoutType)
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
                Log.e("phone_clean_tag", "Native ad failed to load: " + adError.errorMessage)
                val nativeAdsView = activity.findViewById<FrameLayout>(R.id.native_ads)
                callback?.onAdBannerFailed(nativeAdsView)
            }
        }

        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()?.withAdListener(nativeAdListener)?.build()
        )
    }

    /**
     * Draws an ad into view's native_ad_container. It serves both freshly loaded fragment ads and
     * the stored exit ad shown again by showNativeAdExit.
     */
    private fun inflateAdFragment(
        nativeAd: NativeAd?,
        activity: Activity,
        view: View,
        layoutType: AdsLayoutType
    ) {
        // unregisterView detaches the ad from the views it was last registered on. This lets the
        // same instance be registered on the new adView below, as happens when the exit ad is
        // shown a second time.
        nativeAd?.unregisterView()

        val shimmerViewContainer: ShimmerFrameLayout? =
            view.findViewById(R.id.shimmer_view_container)
        shimmerViewContainer?.stopShimmer()
        shimmerViewContainer?.visibility = View.GONE

        val adContainer: NativeAdLayout? =
            view.findViewById(R.id.native_ad_container)
        val inflater = LayoutInflater.from(activity)
        // Layout choice: NORMAL_LAYOUT gives native_ad_layout, ROUND_ALL_LAYOUT gives
        // native_ad_layout_round, and any other value, EXIT_LAYOUT included, gives
        // native_ad_layout_exit.
        var adView: ViewGroup = when (layoutType) {
            // The view is inflated with attachToRoot false so that it can be added by hand after
            // the container is cleared.
            AdsLayoutType.NORMAL_LAYOUT -> inflater.inflate(R.layout.native_ad_layout, adContainer, false) as ViewGroup
            AdsLayoutType.ROUND_ALL_LAYOUT -> inflater.inflate(R.layout.native_ad_layout_round, adContainer, false) as ViewGroup
            else -> inflater.inflate(R.layout.native_ad_layout_exit, adContainer, false) as ViewGroup
        }

        // Clearing first means a repeated call replaces the previous ad view rather than stacking
        // a second one. If adContainer is null, adView is still filled and registered but never
        // attached.
        adContainer?.removeAllViews()
        adContainer?.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: ViewGroup? =
            view.findViewById(R.id.ad_choices_container)
        // ad_choices_container is looked up in view, not in adView, so it must sit in the host
        // layout. Adding at index 0 puts the options view first.
        val adOptionsView = AdOptionsView(activity, nativeAd, adContainer)
        adChoicesContainer?.removeAllViews()
        adChoicesContainer?.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon: MediaView? = adView.findViewById(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia: MediaView? = adView.findViewById(R.id.native_ad_media)
        val nativeAdSocialContext =
            adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel =
            adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle?.text = nativeAd?.advertiserName
        nativeAdBody?.text = nativeAd?.adBodyText
        nativeAdSocialContext?.text = nativeAd?.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction?.visibility =
            if (nativeAd?.hasCallToAction() == true) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction?.text = nativeAd?.adCallToAction
        sponsoredLabel?.text = nativeAd?.sponsoredTranslation

        // Register the Title and CTA button to listen for clicks.
        val clickableViews = ArrayList<View?>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        nativeAd?.registerViewForInteraction(
            adView,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )
    }

    /**
     * Every lookup here uses !!, so a missing native_ad_container or ad_choices_container in the
     * dialog or activity throws. So does a missing id inside native_ad_layout.
     */
    private fun inflateAd(nativeAd: NativeAd?, activity: Activity, dialog: Dialog?) {
        // Unregister the ad's views
        nativeAd?.unregisterView()
        val preAdContainer: NativeAdLayout =
            if (dialog != null) dialog.findViewById(R.id.native_ad_container)!! else activity.findViewById(
                R.id.native_ad_container
            )!!

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(activity)
        // Inflate the Ad view.
        val adView: ViewGroup
        // The two branches differ only in where ad_choices_container is found: in the dialog in
        // the first branch, in the activity in the second.
        if (dialog != null) {
            adView = inflater.inflate(R.layout.native_ad_layout, preAdContainer, false) as ViewGroup
            // The container is not cleared before this add, so each successful load appends
            // another ad view to it.
            preAdContainer.addView(adView)

            // Add the AdOptionsView
            val adChoicesContainer: ViewGroup = dialog.findViewById(R.id.ad_choices_container)!!
            // The options view is tied to the container as well as the ad, then placed first in
            // the choices container after the old contents are removed.
            val adOptionsView = AdOptionsView(activity, nativeAd, preAdContainer)
            adChoicesContainer.removeAllViews()
            adChoicesContainer.addView(adOptionsView, 0)

            // Create native UI using the ad metadata.
            val nativeAdIcon: MediaView = adView.findViewById(R.id.native_ad_icon)!!
            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)!!
            val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)!!
            val nativeAdSocialContext =
                adView.findViewById<TextView>(R.id.native_ad_social_context)!!
            val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)!!
            val sponsoredLabel =
                adView.findViewById<TextView>(R.id.native_ad_sponsored_label)!!
            val nativeAdCallToAction =
                adView.findViewById<Button>(R.id.native_ad_call_to_action)!!

            // Set the Text.
            nativeAdTitle.text = nativeAd?.advertiserName
            nativeAdBody.text = nativeAd?.adBodyText
            nativeAdSocialContext.text = nativeAd?.adSocialContext
            nativeAdCallToAction.visibility =
                if (nativeAd?.hasCallToAction() == true) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd?.adCallToAction
            sponsoredLabel.text = nativeAd?.sponsoredTranslation

            // Register the Title and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeAd?.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
            )
        } else {
            // The activity branch inflates the same native_ad_layout and also appends without
            // clearing the container.
            adView = inflater.inflate(R.layout.native_ad_layout, preAdContainer, false) as ViewGroup
            preAdContainer.addView(adView)

            // Add the AdOptionsView
            val adChoicesContainer: ViewGroup = activity.findViewById(R.id.ad_choices_container)!!
            val adOptionsView = AdOptionsView(activity, nativeAd, preAdContainer)
            adChoicesContainer.removeAllViews()
            adChoicesContainer.addView(adOptionsView, 0)

            // Create native UI using the ad metadata.
            val nativeAdIcon: MediaView = adView.findViewById(R.id.native_ad_icon)!!
            val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)!!
            val nativeAdMedia: MediaView = adView.findViewById(R.id.native_ad_media)!!
            val nativeAdSocialContext =
                adView.findViewById<TextView>(R.id.native_ad_social_context)!!
            val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)!!
            val sponsoredLabel =
                adView.findViewById<TextView>(R.id.native_ad_sponsored_label)!!
            val nativeAdCallToAction =
                adView.findViewById<Button>(R.id.native_ad_call_to_action)!!

            // Set the Text.
            nativeAdTitle.text = nativeAd?.advertiserName
            nativeAdBody.text = nativeAd?.adBodyText
            nativeAdSocialContext.text = nativeAd?.adSocialContext
            nativeAdCallToAction.visibility =
                if (nativeAd?.hasCallToAction() == true) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd?.adCallToAction
            sponsoredLabel.text = nativeAd?.sponsoredTranslation

            // Register the Title and CTA button to listen for clicks.
            val clickableViews = ArrayList<View>()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeAd?.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
            )
        }
    }

}
