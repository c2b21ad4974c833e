/*
 * Loads a single banner into a caller-supplied container from one of several ad networks, chosen
 * by the adsName of an AdsDetail. showBanner is the entry point: it builds an AdMob or Audience
 * Network view, or hands off to the IronSource path, and any load failure there goes to
 * loadBackUpAds. loadBackUpAds reads the backup network name and banner id from the shared
 * ConfigAllAds singleton and runs loadBannerAdmob or loadBannerFan, whose failures only notify
 * bannerEventListener, so a screen gets at most one fallback attempt. On success each path clears
 * the container, adds the banner view and reports the network through bannerEventListener.
 * IronSource also keeps its current banner in ConfigAllAds so the next IronSource load can destroy
 * it.
 */
package com.evrelin.data.clean.model.banner

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.listener.BannerEventListener
import com.evrelin.data.clean.model.dto.AdsDetail
import com.evrelin.data.clean.model.dto.AdsName
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Holds no banner state of its own. The optional listener receives loaded, failed and closed
 * events tagged with the screen string passed in; when it is null, only the analytics and log
 * calls happen.
 */
class BannerAds(var bannerEventListener: BannerEventListener? = null) {
    // Loads the configured backup network after the primary banner failed.
    fun loadBackUpAds(activity: Activity, viewContain: ViewGroup, screen: String, adsDetail: AdsDetail) {
        // Branches on the backup name from config, not on adsDetail, so the backup network may
        // differ from the one that just failed or be the same. An unrecognized name does nothing:
        // the container stays as it was and no failure event is sent.
        when (ConfigAllAds.instance.backupAdsName) {
            AdsName.AD_MOD.value -> {
                // apply writes the backup unit id into the caller's own AdsDetail object before
                // loading. adsName still names the primary network, while idAds now holds the
                // backup id for anyone else holding that object. The failure lambda only reports,
                // so the chain ends here.
                loadBannerAdmob(activity, viewContain, screen, adsDetail.apply { idAds = ConfigAllAds.instance.otherBanner }) {
                    bannerEventListener?.onAdBannerFailed(screen, AdsName.AD_MOD.value)
                }
            }
            AdsName.AD_FAN.value -> {
                loadBannerFan(activity, viewContain, screen, adsDetail.apply { idAds = ConfigAllAds.instance.otherBanner }) {
                    bannerEventListener?.onAdBannerFailed(screen, AdsName.AD_FAN.value)
                }
            }
            // There is no backup loader for IronSource or MAX, so choosing either one as the
            // backup reports failure at once without any network request.
            AdsName.AD_IRON.value -> {
                bannerEventListener?.onAdBannerFailed(screen, AdsName.AD_IRON.value)
            }
            AdsName.AD_MAX.value -> {
                bannerEventListener?.onAdBannerFailed(screen, AdsName.AD_MAX.value)
            }
            else -> {}
        }
    }

    /**
     * AD_MOD and AD_FAN build their views inline. Every other value, including unknown names,
     * falls through to IronSource, which uses idAds as its init key. The call returns at once, and
     * the banner appears later in a listener callback.
     */
    fun showBanner(activity: Activity, viewContain: ViewGroup, screen: String, adsDetail: AdsDetail) {
        when (adsDetail.adsName) {
            AdsName.AD_MOD.value -> {
                // A new AdView is created on each call and added to viewContain only after it
                // loads, so a failed request never replaces a banner that is already shown.
                AdView(activity).apply {
                    setAdSize(AdSize.BANNER)
                    adUnitId = adsDetail.idAds
                    val adRequest = AdRequest.Builder().build()
                    loadAd(adRequest)

                    adListener = object : AdListener() {
                        override fun onAdClosed() {
                            bannerEventListener?.onAdBannerClose(screen, adsDetail.adsType)
                            Analytic.logEventAds(activity, "ads_banner", "onAdClosed", "admob", "ads_banner")
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            // Falls back with the same adsDetail, so loadBackUpAds overwrites its
                            // idAds. The failed primary view is never attached to the container.
                            loadBackUpAds(activity, viewContain, screen, adsDetail)
                            Log.e("phone_clean_tag", "Banner: onAdFailedToLoad")
                            Analytic.logEventAds(activity, "ads_banner", "onAdFailedToLoad", "admob", "ads_banner")
                        }

                        override fun onAdOpened() {
                            Analytic.logEventAds(activity, "ads_banner", "onAdOpened", "admob", "ads_banner")

                        }

                        override fun onAdLoaded() {
                            Log.e("phone_clean_tag", "Banner: onAdLoaded")
                            Analytic.logEventAds(activity, "ads_banner", "onAdLoaded", "admob", "ads_banner")
                            // Clearing first keeps exactly one banner in the container, replacing
                            // any earlier banner or placeholder. this@apply refers to the AdView,
                            // not the listener object.
                            viewContain.removeAllViews()
                            viewContain.addView(this@apply)
                            // Reports the network name here, while onAdBannerClose above passes
                            // adsDetail.adsType, so listeners receive different kinds of value
                            // depending on the event.
                            bannerEventListener?.onAdBannerLoaded(screen, AdsName.AD_MOD.value)
                        }

                        override fun onAdClicked() {
                            Analytic.logEventAds(activity, "ads_banner", "onAdClicked", "admob", "ads_banner")
                        }

                        override fun onAdImpression() {
                            Analytic.logEventAds(activity, "ads_banner", "onAdImpression", "admob", "ads_banner")
                        }
                    }
                }
            }
            AdsName.AD_FAN.value -> {
                // Audience Network takes the placement id in the constructor and uses a fixed
                // 50-height banner size. Its listener is attached through the load config rather
                // than set on the view.
                val adView = com.facebook.ads.AdView(activity, adsDetail.idAds, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
                val loadAdConfig = adView.buildLoadAdConfig()
                    .withAdListener(object : NativeAdListener {
                        override fun onMediaDownloaded(ad: Ad) {
                            Analytic.logEventAds(activity, "ads_banner", "onMediaDownloaded", "fb", "ads_banner")

                        }

                        // Uses the same fallback as the AdMob branch. The error message is logged
                        // only after the backup request has already started.
                        override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {
                            loadBackUpAds(activity, viewContain, screen, adsDetail = adsDetail)
                            Log.e("phone_clean_tag", "Banner: onError ${adError.errorMessage}")
                            Analytic.logEventAds(activity, "ads_banner", "onAdFailedToLoad", "fb", "ads_banner")

                        }

                        override fun onAdLoaded(ad: Ad) {
                            viewContain.removeAllViews()
                            viewContain.addView(adView)
                            Analytic.logEventAds(activity, "ads_banner", "onAdLoaded", "fb", "ads_banner")
                            bannerEventListener?.onAdBannerLoaded(screen, AdsName.AD_FAN.value)
                            Log.e("phone_clean_tag", "Banner: onAdLoaded")
                        }

                        override fun onAdClicked(ad: Ad) {
                            Analytic.logEventAds(activity, "ads_banner", "onAdClicked", "fb", "ads_banner")
                        }

                        // The Audience Network impression callback is logged under the name
                        // onAdImpression, the same event name the AdMob branch uses.
                        override fun onLoggingImpression(ad: Ad) {
                            Analytic.logEventAds(activity, "ads_banner", "onAdImpression", "fb", "ads_banner")
                        }

                    })
                    .build()

                adView.loadAd(loadAdConfig)
            }
            else -> {
                loadBannerIron(activity, viewContain, screen, adsDetail)
            }
        }
    }

    /**
     * Calls IronSource init on every load, using adsDetail.idAds. The banner stored in
     * ConfigAllAds is destroyed before a new one is created, so only the latest IronSource banner
     * is kept, across all BannerAds instances.
     */
    private fun loadBannerIron(activity: Activity, viewContain: ViewGroup, screen: String, adsDetail: AdsDetail) {
        IronSource.init(activity, adsDetail.idAds, IronSource.AD_UNIT.BANNER)
        // Any exception from destroyBanner, whatever value is stored, is caught and logged so that
        // a new banner is still created.
        try {
            IronSource.destroyBanner(ConfigAllAds.instance.mCurrentIronBanner)
        } catch (e: Exception) {
            LoggerAds.e("loadBannerIron,cancel banner:${e.stackTraceToString()}")
        }
        val banner = IronSource.createBanner(activity, ISBannerSize.BANNER)

        banner.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                // Clears the container and then adds the IronSource banner layout itself, as the
                // other networks do.
                viewContain.removeAllViews()
                viewContain.addView(banner)
                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdLoaded",
                    AdsName.AD_IRON.value,
                    "ads_banner"
                )
                bannerEventListener?.onAdBannerLoaded(screen, AdsName.AD_IRON.value)
            }

            override fun onBannerAdLoadFailed(error: IronSourceError?) {
                // Failure falls back through loadBackUpAds like the other primary paths. The
                // failed banner stays stored in ConfigAllAds until the next IronSource load
                // destroys it.
                loadBackUpAds(activity, viewContain, screen, adsDetail = adsDetail)
                Log.e("phone_clean_tag", "Banner: onError ${error?.errorMessage}")

                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdLoadFailed",
                    AdsName.AD_IRON.value, "ads_banner"
                )
            }

            override fun onBannerAdClicked() {
                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdClicked", AdsName.AD_IRON.value,
                    "ads_banner"
                )
            }

            override fun onBannerAdScreenPresented() {
                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdScreenPresented",
                    AdsName.AD_IRON.value,
                    "ads_banner"
                )
            }

            override fun onBannerAdScreenDismissed() {
                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdScreenDismissed",
                    AdsName.AD_IRON.value,
                    "ads_banner"
                )
            }

            override fun onBannerAdLeftApplication() {
                Analytic.logEventAds(
                    activity,
                    "ads_banner",
                    "onBannerAdLeftApplication",
                    AdsName.AD_IRON.value,
                    "ads_banner"
                )
            }

        }

        IronSource.loadBanner(banner)
        // The banner is stored after loadBanner starts, so the next loadBannerIron call from any
        // screen destroys it, whether or not it ever loaded.
        ConfigAllAds.instance.mCurrentIronBanner = banner
    }

    /**
     * AdMob loader used only as a backup. Unlike showBanner, it takes a Context and reports
     * failure through callbackFail instead of calling loadBackUpAds, which keeps the fallback from
     * repeating. Its onAdClosed only logs and does not notify bannerEventListener.
     */
    fun loadBannerAdmob(activity: Context, viewContain: ViewGroup, screen: String, adsDetail: AdsDetail, callbackFail: () -> Unit) {
        AdView(activity).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = adsDetail.idAds
            val adRequest = AdRequest.Builder().build()
            loadAd(adRequest)
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    Analytic.logEventAds(activity, "ads_banner", "onAdClosed", "admob", "ads_banner")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // callbackFail runs before logging. When called from loadBackUpAds, it sends
                    // onAdBannerFailed with AD_MOD as the network.
                    callbackFail()
                    Log.e("phone_clean_tag", "Banner: onAdFailedToLoad")
                    Analytic.logEventAds(activity, "ads_banner", "onAdFailedToLoad", "admob", "ads_banner")
                }

                override fun onAdOpened() {
                    Analytic.logEventAds(activity, "ads_banner", "onAdOpened", "admob", "ads_banner")
                }

                override fun onAdLoaded() {
                    viewContain.removeAllViews()
                    viewContain.addView(this@apply)
                    Log.e("phone_clean_tag", "Banner: onAdLoaded")
                    Analytic.logEventAds(activity, "ads_banner", "onAdLoaded", "admob", "ads_banner")
                    bannerEventListener?.onAdBannerLoaded(screen, AdsName.AD_MOD.value)
                }

                override fun onAdClicked() {
                    Analytic.logEventAds(activity, "ads_banner", "onAdClicked", "admob", "ads_banner")
                }

                override fun onAdImpression() {
                    Analytic.logEventAds(activity, "ads_banner", "onAdImpression", "admob", "ads_banner")
                }
            }
        }
    }

    /**
     * Audience Network loader used only as a backup. It is built the same way as the AD_FAN branch
     * of showBanner, but on error it ends in callbackFail rather than another fallback.
     */
    fun loadBannerFan(activity: Context, viewContain: ViewGroup, screen: String, adsDetail: AdsDetail, callbackFail: () -> Unit) {
        val adView = com.facebook.ads.AdView(activity, adsDetail.idAds, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        val loadAdConfig = adView.buildLoadAdConfig()
            .withAdListener(object : NativeAdListener {
                override fun onMediaDownloaded(ad: Ad) {
                    Analytic.logEventAds(activity, "ads_banner", "onMediaDownloaded", "fb", "ads_banner")

                }

                override fun onError(ad: Ad, adError: com.facebook.ads.AdError) {
                    callbackFail()
                    Log.e("phone_clean_tag", "Banner: onError ${adError.errorMessage}")
                    Analytic.logEventAds(activity, "ads_banner", "onAdFailedToLoad", "fb", "ads_banner")

                }

                // Success reports AD_FAN to the listener even though this runs as a backup, so
                // listeners can tell which network filled the slot.
                override fun onAdLoaded(ad: Ad) {
                    viewContain.removeAllViews()
                    viewContain.addView(adView)
                    Analytic.logEventAds(activity, "ads_banner", "onAdOpened", "fb", "ads_banner")
                    bannerEventListener?.onAdBannerLoaded(screen, AdsName.AD_FAN.value)
                    Log.e("phone_clean_tag", "Banner: onAdLoaded")
                }

                override fun onAdClicked(ad: Ad) {
                    Analytic.logEventAds(activity, "ads_banner", "onAdClicked", "fb", "ads_banner")
                }

                override fun onLoggingImpression(ad: Ad) {
                    Analytic.logEventAds(activity, "ads_banner", "onAdImpression", "fb", "ads_banner")
                }

            })
            .build()

        adView.loadAd(loadAdConfig)
    }
}
