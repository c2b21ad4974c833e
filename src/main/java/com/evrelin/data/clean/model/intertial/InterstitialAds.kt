package com.evrelin.data.clean.model.intertial

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.evrelin.data.clean.control.ConfigAllAds
import com.evrelin.data.clean.listener.InterstitialEventListener
import com.evrelin.data.clean.model.dto.AdsName
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.LoggerAds

/**
 * Wraps AdMob, Meta Audience Network, AppLovin MAX and IronSource interstitials behind one
 * InterstitialEventListener. Each network reports to the listener with the same param and a network name,
 * so callers can tell the networks apart.
 */
class InterstitialAds(var iListener: InterstitialEventListener) {
    /**
     * Holds a loaded AdMob interstitial between loadFullAdmob and showAdmobAds. It is set only in
     * the load-success callback, so it stays null while a request is in flight, and each
     * loadFullAdmob call made during that time starts a new request.
     */
    var objectLoadAdmob: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    /**
     * Unlike the AdMob field, this is assigned when the request starts, not when it succeeds. A
     * non-null value can therefore mean an ad that is still loading or one whose load failed, and
     * loadFullFan will not start another request until showFanAds clears it.
     */
    var objectLoadFb: com.facebook.ads.InterstitialAd? = null
    /**
     * Created and loaded by loadMaxInterstitial and cleared by showMaxAds; while it is non-null,
     * loadMaxInterstitial does nothing.
     */
    var maxInterstitialAd: MaxInterstitialAd? = null
    /**
     * Reset to zero when a MAX ad loads and incremented on each MAX load failure. It belongs to
     * the instance, so separate InterstitialAds objects keep separate counts.
     */
    private var retryAttempt = 0


    /**
     * Lives on the class rather than the instance, so the flag below is one value for every
     * InterstitialAds object and every network.
     */
    companion object {
        private var isAdsShowing = false
        /**
         * Reports the same flag that the cached load methods check before requesting, so callers
         * can see whether a full-screen ad is blocking loads.
         */
        fun isAdsShowing(): Boolean {
            return isAdsShowing
        }

        /**
         * Passing true sets the flag and posts a reset to false on the main looper 10000 ms later.
         * Passing false clears it at once. Several calls with true in a row each queue their own
         * reset.
         */
        fun setAdsShowing(value: Boolean) {
            LoggerAds.d("FullAds: isAdsShowing=$value")
            if (value) {
                isAdsShowing = true
                Handler(Looper.getMainLooper()).postDelayed({
                    isAdsShowing = false
                }, ConfigAllAds.BLOCK_TIME_SHOW_FULL_ADS)
            } else {
                isAdsShowing = value
            }
        }
    }


    /**
     * The flag is set before the null-safe show, so a call with no ad cached still makes the load
     * methods return early until the delayed reset runs. The dismiss callback attached in
     * loadFullAdmob stays on the ad object, so dropping this reference does not stop onAdDismiss
     * from reaching the listener.
     */
    fun showAdmobAds(activity: Activity) {
        setAdsShowing(true)
        objectLoadAdmob?.show(activity)
        objectLoadAdmob = null
    }

    /**
     * Follows the same order as showAdmobAds: set the flag, show the cached ad if there is one,
     * then drop it so the next loadFullFan builds a new InterstitialAd. The listener given at load
     * time keeps receiving display and dismiss events.
     */
    fun showFanAds() {
        setAdsShowing(true)
        objectLoadFb?.show()
        objectLoadFb = null
    }

    /**
     * IronSource keeps the loaded ad itself, so there is no field to check or clear here. Whether
     * an ad is ready is reported only through the listener set in loadFullIron.
     */
    fun showIronAds() {
        setAdsShowing(true)
        IronSource.showInterstitial()
    }

    /**
     * Clearing the reference makes the next loadMaxInterstitial call create a new MaxInterstitialAd
     * and attach a new listener.
     */
    fun showMaxAds() {
        setAdsShowing(true)
        maxInterstitialAd?.showAd()
        maxInterstitialAd = null
    }


    /**
     * Builds the MAX ad and its listener once, then calls loadAd; a call made while the flag is
     * set or while maxInterstitialAd is non-null returns without loading. Exceptions thrown during
     * setup are printed and swallowed, so the listener gets no callback for them.
     */
    fun loadMaxInterstitial(activity: Activity, param: String, idAds: String?) {
        try {
            if (isAdsShowing) {
                LoggerAds.d("loadMaxInterstitial: is exist ads,isAdsShowing=$isAdsShowing")
                return
            }

            // The field is assigned before loadAd, so by the time onAdLoaded reaches the listener,
            // showMaxAds already has an object to show.
            if (maxInterstitialAd == null) {
                maxInterstitialAd = MaxInterstitialAd(idAds, activity)

                if (maxInterstitialAd != null) {
                    maxInterstitialAd!!.setListener(object : MaxAdListener {
                        override fun onAdLoaded(ad: MaxAd) {
                            LoggerAds.d("onAdLoaded MAX:$param")
                            retryAttempt = 0
                            // MAX events carry the literal network name "max_ad", while the other
                            // networks take their names from AdsName.
                            iListener.onAdLoaded(param, "max_ad")
                        }

                        // This runs after showMaxAds has already set the flag, so two delayed
                        // resets are pending once the ad is visible and the earlier one clears the
                        // flag.
                        override fun onAdDisplayed(ad: MaxAd) {
                            LoggerAds.d("onAdDisplayed MAX:$param")
                            setAdsShowing(true)
                        }

                        // Clearing the flag before notifying lets the listener start the next load
                        // from onAdDismiss; with the flag still set, loadMaxInterstitial would
                        // return early.
                        override fun onAdHidden(ad: MaxAd) {
                            LoggerAds.d("onAdHidden MAX:$param")
                            setAdsShowing(false)
                            iListener.onAdDismiss(param, "max_ad")
                        }

                        override fun onAdClicked(ad: MaxAd) {}

                        // The fallback runs before listeners are notified. The failed instance
                        // stays in maxInterstitialAd, so a later loadMaxInterstitial call will not
                        // reload until showMaxAds clears it.
                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            LoggerAds.d("onAdLoadFailed MAX:$param")
                            retryAttempt++
                            loadBackupAds(activity, param)
                            setAdsShowing(false)
                            iListener.onAdFailed(param, "max_ad")
                        }

                        // showMaxAds already cleared maxInterstitialAd, so a failed display leaves
                        // nothing cached and the next loadMaxInterstitial starts fresh.
                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                            LoggerAds.d("onAdDisplayFailed MAX:$param")
                            setAdsShowing(false)
                            iListener.onAdFailed(param, "max_ad")
                        }

                        override fun onAdRevenuePaid(ad: MaxAd) {}
                    })
                }
                maxInterstitialAd?.loadAd()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts an asynchronous AdMob request unless the flag is set or an ad is already cached, and
     * the result arrives only through the callbacks below.
     */
    fun loadFullAdmob(activity: Activity, param: String, idAds: String) {
        try {
            if (isAdsShowing) {
                LoggerAds.d("loadFullAdmob: is exist ads,isAdsShowing=$isAdsShowing")
                return
            }
            LoggerAds.d("LoadFullAdmob: $param")
            // Only this null check gates the request, so after a successful load, repeated calls
            // do nothing until showAdmobAds consumes the stored ad.
            if (objectLoadAdmob == null) {
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                    activity,
                    idAds,
                    AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            LoggerAds.d("onAdFailedToLoad: Admob ${loadAdError.message}")


                            // Every analytics call in this class passes the same category and
                            // label strings and varies only the event name and the network value.
                            Analytic.logEventAds(
                                activity,
                                "intertial_ads",
                                "onAdFailedToLoad",
                                AdsName.AD_MOD.value,
                                "intertial_ads"
                            )

                            loadBackupAds(activity, param)
                            iListener.onAdFailed(param, AdsName.AD_MOD.value)
                            objectLoadAdmob = null
                        }

                        override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                            // Stored before the listener is told, so a listener that calls
                            // showAdmobAds from onAdLoaded finds the ad in place.
                            objectLoadAdmob = interstitialAd
                            LoggerAds.d("onAdLoaded: $param")


                            Analytic.logEventAds(
                                activity,
                                "intertial_ads",
                                "onAdLoaded",
                                AdsName.AD_MOD.value,
                                "intertial_ads"
                            )



                            iListener.onAdLoaded(param, AdsName.AD_MOD.value)
                            interstitialAd.fullScreenContentCallback =
                                object : FullScreenContentCallback() {
                                    override fun onAdDismissedFullScreenContent() {
                                        // Cleared before onAdDismiss for the same reason as the
                                        // MAX hidden callback: a reload started from the listener
                                        // would otherwise be rejected by the flag check.
                                        setAdsShowing(false)
                                        iListener.onAdDismiss(param, AdsName.AD_MOD.value)
                                        LoggerAds.d("onAdDismissedFullScreenContent: Admob ")


                                        Analytic.logEventAds(
                                            activity,
                                            "intertial_ads",
                                            "onAdClosed",
                                            AdsName.AD_MOD.value,
                                            "intertial_ads"
                                        )
                                    }

                                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {}

                                    override fun onAdImpression() {
                                        Analytic.logEventAds(
                                            activity,
                                            "intertial_ads",
                                            "onAdImpression",
                                            AdsName.AD_MOD.value,
                                            "intertial_ads"
                                        )
                                    }

                                    override fun onAdShowedFullScreenContent() {
                                        Analytic.logEventAds(
                                            activity,
                                            "intertial_ads",
                                            "onAdOpened",
                                            AdsName.AD_MOD.value,
                                            "intertial_ads"
                                        )
                                    }
                                }
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the Meta InterstitialAd and starts loading it in one step, gated by the flag and by
     * the null check on objectLoadFb. Load, failure and dismiss events go to the listener, and all
     * six callbacks are logged to analytics.
     */
    fun loadFullFan(activity: Activity, param: String, idAds: String?) {
        try {
            if (isAdsShowing) {
                LoggerAds.d("loadFullFan: is exist ads,isAdsShowing=$isAdsShowing")
                return
            }
            LoggerAds.d("loadFullFAN: $param")
            if (objectLoadFb == null) {
                objectLoadFb = com.facebook.ads.InterstitialAd(activity, idAds)
                objectLoadFb?.loadAd(
                    objectLoadFb?.buildLoadAdConfig()?.withAdListener(
                        object : InterstitialAdListener {
                            override fun onInterstitialDisplayed(ad: Ad) {
                                // Meta reports the display here after showFanAds has already set
                                // the flag, so this queues one more delayed reset rather than
                                // changing the value.
                                setAdsShowing(true)


                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdOpened",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )
                            }

                            override fun onInterstitialDismissed(ad: Ad) {
                                setAdsShowing(false)
                                iListener.onAdDismiss(param, AdsName.AD_FAN.value)


                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdClosed",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )
                            }

                            // This is Meta's single error callback, and it clears the flag too.
                            // objectLoadFb is left holding the failed ad, so loadFullFan stays a
                            // no-op until showFanAds runs.
                            override fun onError(ad: Ad, adError: AdError) {
                                setAdsShowing(false)
                                LoggerAds.d("onError irnon: ${adError.errorMessage}")


                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdFailedToLoad",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )

                                loadBackupAds(activity, param)
                                iListener.onAdFailed(param, AdsName.AD_FAN.value)
                            }

                            // objectLoadFb was set when the request began, so a listener can call
                            // showFanAds from inside this onAdLoaded notification.
                            override fun onAdLoaded(ad: Ad) {
                                iListener.onAdLoaded(param, AdsName.AD_FAN.value)


                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdLoaded",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )

                                LoggerAds.d("onAdLoaded FAN")
                            }

                            override fun onAdClicked(ad: Ad) {
                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdClicked",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )
                            }

                            override fun onLoggingImpression(ad: Ad) {
                                Analytic.logEventAds(
                                    activity,
                                    "intertial_ads",
                                    "onAdImpression",
                                    AdsName.AD_FAN.value,
                                    "intertial_ads"
                                )
                            }
                        }
                    )?.build()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the other cached loaders there is no field gate: every call made while the flag is
     * clear runs init and loadInterstitial again and registers a fresh listener.
     */
    fun loadFullIron(activity: Activity, param: String, idIronAd: String?) {
        try {

            LoggerAds.d("LoadFullIron: $param")
            if (isAdsShowing) {
                LoggerAds.d("LoadFullIron: is exist ads,isAdsShowing=$isAdsShowing")
                return
            }
            IronSource.init(activity, idIronAd, IronSource.AD_UNIT.INTERSTITIAL)
            IronSource.loadInterstitial()
            // The listener is registered after loadInterstitial starts. IronSource holds one
            // interstitial listener set through this call, so whichever of loadFullIron and
            // loadAndShowFullIron ran last receives the callbacks, including those for a load
            // started by the other.
            IronSource.setInterstitialListener(object : InterstitialListener {
                override fun onInterstitialAdReady() {
                    LoggerAds.d("LoadFullIron onInterstitialAdReady iron")


                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdLoaded",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )
                    iListener.onAdLoaded(param, AdsName.AD_IRON.value)
                }

                override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError) {
                    iListener.onAdFailed(param, AdsName.AD_IRON.value)


                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdFailedToLoad",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )

                    LoggerAds.d("LoadFullIron onInterstitialAdLoadFailed iron: ${ironSourceError.errorMessage}")
                    loadBackupAds(activity, param)
                    iListener.onAdFailed(param, AdsName.AD_IRON.value)
                }

                override fun onInterstitialAdOpened() {
                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdOpened",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )
                }

                override fun onInterstitialAdClosed() {
                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdClosed",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )
                    // Cleared before onAdDismiss so the listener can call loadFullIron again from
                    // the dismiss callback without hitting the early return.
                    setAdsShowing(false)
                    LoggerAds.d("LoadFullIron onInterstitialAdClosed, isAdsShowing=$isAdsShowing")
                    iListener.onAdDismiss(param, AdsName.AD_IRON.value)
                }

                override fun onInterstitialAdShowSucceeded() {

                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdOpened",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )

                    // showIronAds has already set the flag, so this queues another delayed reset.
                    setAdsShowing(true)
                    LoggerAds.d("LoadFullIron onInterstitialAdShowSucceeded")
                }

                override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError) {


                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdShowFailed",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )

                    LoggerAds.d("LoadFullIron onInterstitialAdShowFailed")
                    setAdsShowing(false)
                    // A failed show clears the flag at once, so loads can resume without waiting
                    // for the delayed reset.
                    iListener.onAdFailed(param, AdsName.AD_IRON.value)
                }

                override fun onInterstitialAdClicked() {
                    Analytic.logEventAds(
                        activity,
                        "intertial_ads",
                        "onAdImpression",
                        AdsName.AD_IRON.value,
                        "intertial_ads"
                    )
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Loads and shows in one pass, showing the ad from onInterstitialAdReady. This path neither
     * checks nor changes the isAdsShowing flag, so cached loaders are not blocked while this ad is
     * up.
     */
    fun loadAndShowFullIron(activity: Activity?, param: String, idIronAd: String) {
        try {
            LoggerAds.d("LASFullIron: $idIronAd")
            IronSource.init(activity, idIronAd, IronSource.AD_UNIT.INTERSTITIAL)
            IronSource.loadInterstitial()
            IronSource.setInterstitialListener(object : InterstitialListener {
                override fun onInterstitialAdReady() {
                    LoggerAds.d("onInterstitialAdReady iron")
                    iListener.onAdLoaded(param, AdsName.AD_IRON.value)
                    // Shown right after the listener hears onAdLoaded, so here onAdLoaded means
                    // the ad is about to appear rather than that it is waiting for a show call.
                    IronSource.showInterstitial()
                }

                override fun onInterstitialAdLoadFailed(ironSourceError: IronSourceError) {
                    iListener.onAdFailed(param, AdsName.AD_IRON.value)
                    Log.d(
                        "phone_clean_tag",
                        "onInterstitialAdLoadFailed iron: ${ironSourceError.errorMessage}"
                    )
                }

                override fun onInterstitialAdOpened() {}
                override fun onInterstitialAdClosed() {
                    iListener.onAdDismiss(param, AdsName.AD_IRON.value)
                }

                override fun onInterstitialAdShowSucceeded() {
                    LoggerAds.d("onInterstitialAdShowSucceeded")
                }

                override fun onInterstitialAdShowFailed(ironSourceError: IronSourceError) {}
                override fun onInterstitialAdClicked() {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The InterstitialAd lives only in a local, so nothing is cached and showFanAds cannot reach
     * it; the listener shows the ad as soon as it loads. Display and dismiss set and clear the
     * shared flag just as the cached FAN path does.
     */
    fun loadAndShowFullFAN(activity: Activity, param: String, idAds: String) {
        try {
            LoggerAds.d("LASFullFAN: $param")

            val interstitialAdFB = com.facebook.ads.InterstitialAd(activity, idAds)
            interstitialAdFB.loadAd(
                interstitialAdFB.buildLoadAdConfig().withAdListener(
                    object : InterstitialAdListener {
                        override fun onInterstitialDisplayed(ad: Ad) {
                            setAdsShowing(true)
                        }

                        override fun onInterstitialDismissed(ad: Ad) {
                            setAdsShowing(false)
                            iListener.onAdDismiss(param, AdsName.AD_FAN.value)
                        }

                        override fun onError(ad: Ad, adError: AdError) {
                            LoggerAds.d("onError FAN: ${adError.errorMessage}")
                            setAdsShowing(false)
                            iListener.onAdFailed(param, AdsName.AD_FAN.value)
                        }

                        override fun onAdLoaded(ad: Ad) {
                            iListener.onAdLoaded(param, AdsName.AD_FAN.value)
                            interstitialAdFB.show()
                            LoggerAds.d("onAdLoaded FAN")
                        }

                        override fun onAdClicked(ad: Ad) {}
                        override fun onLoggingImpression(ad: Ad) {}
                    }
                ).build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Neither checks nor sets the isAdsShowing flag and never stores the loaded ad, which is shown
     * from the load callback. The listener receives onAdLoaded only from
     * onAdShowedFullScreenContent, so that event marks the moment the ad is on screen rather than
     * the end of loading.
     */
    fun loadAndShowFullAdMob(activity: Activity, param: String, idAds: String) {
        try {
            LoggerAds.d("LASFullAdMob: $param")
            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                activity,
                idAds,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        LoggerAds.d("onAdFailedToLoad: Admob ${loadAdError.message}")
                        iListener.onAdFailed(param, AdsName.AD_MOD.value)
                    }

                    override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                        interstitialAd.show(activity)
                        LoggerAds.d("onAdLoaded: Admob ")
                        interstitialAd.fullScreenContentCallback =
                            object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    iListener.onAdDismiss(param, AdsName.AD_MOD.value)
                                }

                                override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {}

                                override fun onAdImpression() {
                                    Analytic.logEventAds(
                                        activity,
                                        "intertial_ads",
                                        "onAdImpression",
                                        AdsName.AD_MOD.value,
                                        "intertial_ads"
                                    )
                                }

                                override fun onAdShowedFullScreenContent() {
                                    iListener.onAdLoaded(param, AdsName.AD_MOD.value)
                                }
                            }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from the load-failure callbacks of loadMaxInterstitial, loadFullAdmob, loadFullFan
     * and loadFullIron, each time with the same activity and param that started the failed load.
     */
    fun loadBackupAds(activity: Activity, param: String) {
    }
}
