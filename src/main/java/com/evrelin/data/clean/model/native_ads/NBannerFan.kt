/*
 * Loads a Meta Audience Network native banner ad and inflates it into a container. Each
 * loadNativeFan call destroys the ad held in nativeBannerAd and replaces it, so the field points
 * to the latest request. The listener inflates only when the loaded ad is that current instance.
 * inflateAd builds the view from a layout, attaches the AdChoices options view, and fills the
 * text. It then registers the title and button as clickable, with the icon as the media view. Load
 * errors are reported to the callback without a container.
 */
package com.evrelin.data.clean.model.native_ads

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.utils.LoggerAds
import com.sdkad.controlads.R
import java.util.ArrayList

class NBannerFan {
    /**
     * Shared across calls on this instance; it holds only the most recent request.
     */
    var nativeBannerAd: NativeBannerAd? = null

    fun loadNativeFan(
        activity: Activity,
        container: ViewGroup,
        idAds: String,
        callback: AdsEventListener? = null
    ) {
        // Destroys the previous ad before replacing it, so its resources are released and its late
        // callbacks fail the check in onAdLoaded.
        nativeBannerAd?.destroy()
        nativeBannerAd =
            NativeBannerAd(
                activity, idAds
            )

        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                LoggerAds.d("Native_FB_onMediaDownloaded")
            }

            override fun onAdClicked(ad: Ad) {
                LoggerAds.d("Native_FB_onAdClicked")
            }

            override fun onAdLoaded(ad: Ad) {
                // A callback from an ad that a newer load has replaced is skipped, so only the
                // current request is inflated.
                if (nativeBannerAd == ad) {
                    nativeBannerAd?.run {
                        inflateAd(this, activity, container)
                    }
                }
                LoggerAds.d("Native_FB_onAdLoaded")
            }

            override fun onError(ad: Ad, adError: AdError) {
                Log.e(
                    "phone_clean_tag",
                    "Native_FB_onError" + adError.errorMessage + " " + ad.placementId
                )
                // Passes null where the AdMob path passes the container, so the listener cannot
                // tell which slot failed.
                callback?.onAdBannerFailed(null)
            }

            override fun onLoggingImpression(ad: Ad) {
                LoggerAds.d("onLoggingImpression")
            }
        }

        // The listener is attached through the load config; loading runs asynchronously and the
        // result arrives in onAdLoaded or onError.
        nativeBannerAd?.run {
            loadAd(
                buildLoadAdConfig()?.withAdListener(nativeAdListener)?.build()
            )
        }

    }


    /**
     * Adds the ad view to the container without clearing it, so repeated loads stack views. Views
     * are looked up through the new ad view, so each load fills its own view.
     */
    private fun inflateAd(
        nativeBannerAd: NativeBannerAd,
        activity: Activity,
        viewGroup: ViewGroup
    ) {
        // Drops any earlier view registration of this ad before the new views are registered at
        // the end.
        nativeBannerAd.unregisterView()

        // Add the Ad view into the ad container.
        val nativeAdLayout = NativeAdLayout(activity)
        val inflater = LayoutInflater.from(activity)
        // Inflated against nativeAdLayout for layout params but not attached to it. The view goes
        // straight into viewGroup, and nativeAdLayout only serves as the AdOptionsView argument.
        val adView: View = inflater.inflate(R.layout.native_banner_fb, nativeAdLayout, false)

        viewGroup.addView(adView)

        //         Add the AdOptionsView
        val adChoicesContainer = adView.findViewById<RelativeLayout>(R.id.ad_choices_container)!!
        val adOptionsView: AdOptionsView =
            AdOptionsView(activity, nativeBannerAd, nativeAdLayout)
        // Clearing keeps exactly one options view in the AdChoices slot.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

//         Create native UI using the ad metadata.
        val adUiTitle: TextView = adView.findViewById<TextView>(R.id.native_ad_title)!!
        val adUiDescription: TextView = adView.findViewById<TextView>(R.id.native_ad_social_context)!!
        val adUiAdvertise: TextView = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)!!

        // Hard cast: it throws if the view is not a MediaView.
        val adIcon: MediaView = adView.findViewById<View>(R.id.native_icon_view) as MediaView

        val adUiCallToAction: Button =
            adView.findViewById<Button>(R.id.native_ad_call_to_action)!!
        adUiCallToAction.text = nativeBannerAd.adCallToAction
        // The text is set even without a call to action; the button is only made invisible, so it
        // keeps its space.
        adUiCallToAction.visibility =
            if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        // Setting the Text.
        adUiTitle.text = nativeBannerAd.advertiserName
        adUiDescription.text = nativeBannerAd.adSocialContext
        adUiAdvertise.text = nativeBannerAd.sponsoredTranslation

        // Clickable areas of the ad.
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and the button respond to clicks; the description and sponsored label do
        // not.
        clickableViews.add(adUiTitle)
        clickableViews.add(adUiCallToAction)

        // adIcon is passed as the icon media view, so the SDK fills it with the ad's icon.
        nativeBannerAd.registerViewForInteraction(adView,adIcon, clickableViews)
    }
}
