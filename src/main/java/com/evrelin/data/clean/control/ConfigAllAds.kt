/*
 * Holds one shared instance that drives full-screen, banner, native and exit ads from a list of ad
 * settings keyed by screen name. initConfig stores the caller's main-screen action and creates a
 * 15-second fallback timer, then getData builds the interstitial wrapper and asks Flurry remote
 * config to fetch. getAllAdsConfig turns the fetched or cached JSON into listAdObject, which most
 * load and show methods search by screen name. The splash flow ends through intentToMain, which is
 * reached from the timer, a failed or missing home ad, or an ad dismissal, and which runs the
 * stored action and then clears it. Shared flags and timestamps (mIsFullADsLoading, mIsShowingAds,
 * mNeedToReloadAds, mLastTimeLoadFullAds, mLastTimeShowFullAds) stop calls that overlap in time
 * from starting a second load or show.
 */
package com.evrelin.data.clean.control

import android.app.Activity
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryConfig
import com.flurry.android.FlurryConfigListener
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.evrelin.data.clean.listener.AdsEventListener
import com.evrelin.data.clean.listener.BannerEventListener
import com.evrelin.data.clean.listener.InterstitialEventListener
import com.evrelin.data.clean.model.banner.BannerAds
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.evrelin.data.clean.model.dto.AdsList
import com.evrelin.data.clean.model.dto.AdsName
import com.evrelin.data.clean.model.dto.AdsType
import com.evrelin.data.clean.model.dto.CacheDto
import com.evrelin.data.clean.model.dto.CommonAction
import com.evrelin.data.clean.model.intertial.InterstitialAds
import com.evrelin.data.clean.model.native_ads.NBannerAM
import com.evrelin.data.clean.model.native_ads.NBannerFan
import com.evrelin.data.clean.model.native_ads.NativeAM
import com.evrelin.data.clean.model.native_ads.NativeFan
import com.evrelin.data.clean.tracking.Analytic
import com.evrelin.data.clean.utils.CleanTool
import com.evrelin.data.clean.utils.LoggerAds
import com.evrelin.data.clean.utils.PreferUtils
import com.evrelin.data.clean.utils.UtilsApp
import com.sdkad.controlads.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.util.ArrayList

import kotlin.jvm.internal.Ref

/**
 * Callers reach it through getInstance or instance. The constructor is public, so a second
 * instance would keep its own flags and wrapper but share listAdObject, which lives in the
 * companion.
 */
class ConfigAllAds {

    /**
     * Created in getData and null until then. Calls made before that go through null-safe calls
     * and do nothing for that network.
     */
    private var interstitialAds: InterstitialAds? = null
    /**
     * These defaults for the fallback ids are overwritten from remote config in getAllAdsConfig.
     * otherFull is also written to preferences, and loadFullAds reads it back when listAdObject is
     * empty.
     */
    var otherBanner: String = OTHER_BANNER
    var otherNative: String = EMPTY
    var otherNativeBanner: String = EMPTY
    var otherFull: String = OTHER_FULL
     var otherOpen : String = OTHER_OPEN
    /**
     * A one-shot action. The interstitial dismiss listener invokes it and then sets it to null. By
     * default it finishes the exit with no callback, and showExitFullAds replaces it with one that
     * carries the caller's callback.
     */
    var adsExitAction: CommonAction? = CommonAction{
        showExitFullAdsDone(null)
    }

    /**
     * Compared with AdsName values by the backup native loaders to pick a network. A name that
     * matches none of the four branches makes those loaders return without invoking their
     * callback.
     */
    var backupAdsName = AdsName.AD_IRON.value

    /**
     * showNativeExitAds checks whether this is non-null to decide whether an exit view of the
     * AD_MOD kind can be shown.
     */
    var mAdMobViewExitApp: NativeAdView? = null
    var mAdViewExitAppLoaded = false

    var mFanNativeAdExit: com.facebook.ads.NativeAd? = null
    var mAdFanViewExitAppLoaded = false
    /**
     * intentToMain runs this in its delayed step and then sets it to null, so the backup step runs
     * at most once per instance.
     */
    private var adsAction: CommonAction? = CommonAction {
        showBackupFullAdsDone()
    }

    /**
     * When true, onActivateComplete skips loading ads.
     */
    var onFetchConfig = false
    /**
     * loadBannerAds records mCurrentBannerScreen and mCurrentBannerAdsName, and reloadIronBanner
     * compares them to decide whether a new banner is needed.
     */
    var mCurrentIronBanner: IronSourceBannerLayout? = null
    var mCurrentBannerScreen: String = EMPTY
    var mCurrentBannerAdsName: AdsName = AdsName.AD_IRON
     /**
      * One-shot actions. A dismissal invokes both and sets them to null. A failed home load runs
      * onSplashAdsDismiss, while intentToMain runs onAdsDismiss but drops onSplashAdsDismiss
      * without running it.
      */
     var onAdsDismiss: CommonAction? = null
    var onSplashAdsDismiss: CommonAction? = null

    /**
     * This flag works together with mLastTimeLoadFullAds. A load in flight blocks new loads for
     * BLOCK_TIME_LOAD_FULL_ADS, and after that the flag counts as stale.
     */
    var mIsFullADsLoading: Boolean = false
    private var mLastTimeLoadFullAds: Long = 0

    /**
     * Set when an interstitial is dismissed. showFullAds refuses screens other than ac_home within
     * mBlockTimeShowAds of this time.
     */
    private var mLastTimeShowFullAds: Long = 0

    /**
     * Used only in log lines. They count load and show requests, not completed ads.
     */
    private  var fullAdsLoadCount: Int = 0
    private var fullAdsShowCount: Int = 0

    /**
     * The splash fallback. If nothing has navigated by the time it finishes, onFinish calls
     * intentToMain.
     */
    private var timer: CountDownTimer? = null
    private var shimmerFrameLayout: ShimmerFrameLayout? = null



    /**
     * Starts as an empty action, and initConfig replaces it with the caller's callback. It is set
     * to null after intentToMain runs it and on every dismissal, so the main screen is not opened
     * a second time by a later call.
     */
    private var intentToMainAction: CommonAction? = CommonAction { }

    /**
     * One-shot lambdas set in getData and set to null after use. intentToMain clears both, so a
     * home ad that loads late is not shown after navigation.
     */
    var firstLoadAds: (() -> Unit)? = null
    var firstShowAds: (() -> Unit)? = null

    /**
     * showExitFullAds() sets this to false, so an exit interstitial is not followed by a reload
     * after it is dismissed. The dismiss, or an exit with nothing to show, sets it back to true.
     */
    private var mNeedToReloadAds: Boolean = true


    /**
     * Blocks overlapping shows. setShowingAds controls it and also clears it on a timer.
     */
    private var mIsShowingAds: Boolean = false

    /**
     * The minimum gap in milliseconds between a dismissal and the next non-home show.
     */
    private var mBlockTimeShowAds = BLOCK_TIME_SHOW_FULL_ADS
    /**
     * Screens waiting for a full-ad load. Only the keys are used, and each value equals its key.
     * HashMap iteration order is unspecified, so keys.firstOrNull picks any pending screen, not
     * the oldest.
     */
    private val mLoadAdsQueue = hashMapOf<String, String>()
    var mFlurryConfig: FlurryConfig? = null

    // Raising the flag also schedules its reset after the block time.
    private fun setShowingAds(value: Boolean) {
        LoggerAds.d("ConfigAllAds: isAdsShowing=$value")
        if (value) {
            mIsShowingAds = true
            // Each raise posts its own reset. If no dismiss arrives, the flag still clears after
            // BLOCK_TIME_SHOW_FULL_ADS.
            Handler(Looper.getMainLooper()).postDelayed({
                mIsShowingAds = false
            }, BLOCK_TIME_SHOW_FULL_ADS)
        } else {
            mIsShowingAds = value
        }
    }

    /**
     * Stores the callback as the main-screen action. If online, it hands over to getData; if
     * offline, it opens the main screen at once. The timer is created here but only started in
     * getData, so the offline path never runs it.
     */
    fun initConfig(activity: Activity, callback: (() -> Unit)?) {
        // Runs for 15000 ms with 1000 ms ticks. Only onFinish does anything: if nothing has
        // navigated after 15 seconds, intentToMain runs.
        timer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                LoggerAds.d("mFlurryConfig timer onFinish")
                intentToMain()
            }
        }
        try {
            callback?.let {
                LoggerAds.d("init callback to main")
                intentToMainAction = CommonAction(it)
            }
            // The Flurry agent is built before getData uses FlurryConfig to fetch.
            FlurryAgent.Builder().withLogEnabled(false).build(activity, "YOUR_FLURRY_API_KEY")
            if (CleanTool.isNetworkConnected(activity)) {
                getData(activity)
                LoggerAds.d("initConfig has connect")
            } else {
                // When offline, the splash is logged as failed, and onSplashAdsDismiss is cleared
                // so it cannot run later. Then the main screen opens.
                Analytic.logSplashActivity(activity, "launcher", false)
                onSplashAdsDismiss = null
                intentToMain()
                LoggerAds.d("initConfig lost connect")
            }
        } catch (e: Exception) {
            // If setup throws, the timer is cancelled and set to null. Navigation then depends
            // only on callbacks already wired.
            cancelCountDown()
            LoggerAds.e("initConfig, ${e.stackTraceToString()}")
        }
    }

    /**
     * Wires the home-ad one-shots and the interstitial listener, then either shows an ad that is
     * already ready or starts a load. After that it registers for config callbacks, fetches the
     * config and starts the fallback timer.
     */
    private  fun getData(activity: Activity) {
        // Cancels the fallback timer. If the ad list has loaded, it shows the home interstitial;
        // otherwise it shows whatever interstitial is ready through showExitFullAds. That path
        // sets mNeedToReloadAds to false, so the dismiss that follows does not reload.
        firstShowAds = {
            timer?.cancel()
            if(listAdObject.isNotEmpty()){
                showFullAds(activity ,"ac_home")
            }else {
                showExitFullAds(activity = activity, callbackDone = null, callbackNoAds = null )
            }
            firstLoadAds = null
        }
        // Loads for ac_home. With an empty list, loadFullAds uses the backup id saved in
        // preferences.
        firstLoadAds ={
            loadFullAds(activity, "ac_home")
        }
        try {
            // Every network reports through this listener with the screen it was loaded for as
            // param.
            interstitialAds = InterstitialAds(
                object : InterstitialEventListener {
                    // The reload comes first, unless an exit show cleared mNeedToReloadAds. Then
                    // the flags reset, the dismiss time is recorded, and the one-shot actions run
                    // in order: exit, then onAdsDismiss, then onSplashAdsDismiss.
                    override fun onAdDismiss(param: String, typeAds: String) {
                        if (mNeedToReloadAds) {
                            loadFullAds(activity, param)
                        }
                        mNeedToReloadAds = true
                        setShowingAds(false)
                        mLastTimeShowFullAds = System.currentTimeMillis()
                        adsExitAction?.action?.invoke()
                        adsExitAction = null
                        // Cleared without being run. After a dismissal, the dismiss actions handle
                        // navigation instead of the stored main-screen action.
                        intentToMainAction = null
                        onAdsDismiss?.action?.invoke()
                        onAdsDismiss = null
                        onSplashAdsDismiss?.action?.invoke()
                        onSplashAdsDismiss = null
                        LoggerAds.d("getData reload: type=$typeAds")
                        LoggerAds.d("getData loadFullAds onAdDismiss")
                    }

                    // Clears the loading flag first so later loads are not blocked. For ac_home,
                    // the first load triggers firstShowAds. Once that has been used or cleared, a
                    // later home load only calls intentToMain.
                    override fun onAdLoaded(param: String, typeAds: String) {
                        mIsFullADsLoading = false
                        if (param == "ac_home") {
                            if (firstShowAds == null) {
                                intentToMain()
                            } else {
                                firstShowAds?.invoke()
                                firstShowAds = null
                            }
                        }
                        LoggerAds.d("getData loadFullAds onAdLoaded, $param")
                    }

                    // A failed home load ends the splash: the splash action runs once, then the
                    // main screen opens.
                    override fun onAdFailed(param: String, typeAds: String) {
                        mIsFullADsLoading = false

                        if (param == "ac_home") {
                            onSplashAdsDismiss?.action?.invoke()
                            onSplashAdsDismiss = null
                            intentToMain()
                        }
                        LoggerAds.d("getData loadFullAds onAdFailed, $param")
                    }
                }
            )

            // An interstitial may already be ready from an earlier load. If one is, it is shown at
            // once; otherwise the first load starts. Each one-shot is set to null after it runs.
            hasExistFullAds(callbackDone={
                firstShowAds?.invoke()
                firstShowAds = null
            },callbackNoAds={
                firstLoadAds?.invoke()
                firstLoadAds = null
            })

            // Starts false and is only read here: by onActivateComplete and when handed to
            // loadAdsAfterGetData.
            var hasCacheAllAds = false

            mFlurryConfig = FlurryConfig.getInstance()
            // The listener is registered before fetchConfig is called.
            mFlurryConfig?.registerListener(object : FlurryConfigListener {
                override fun onFetchSuccess() {
                    // Activation leads to onActivateComplete, which decides whether ads load from
                    // the new values.
                    mFlurryConfig?.activateConfig()

                    LoggerAds.d("mFlurryConfig onFetchSuccess")
                    Analytic.logSplashActivity(activity, "launcher", true)
                }

                override fun onFetchNoChange() {
                    LoggerAds.d("mFlurryConfig onFetchNoChange")
                }

                // A fetch error logs a failed splash and opens the main screen without waiting for
                // the timer.
                override fun onFetchError(isRetrying: Boolean) {
                    LoggerAds.d("mFlurryConfig onFetchError")
                    Analytic.logSplashActivity(activity, "launcher", false)
                    intentToMain()
                }

                override fun onActivateComplete(isCache: Boolean) {
                    LoggerAds.d("mFlurryConfig onActivateComplete:onFetchConfig=${onFetchConfig}")
                    // If onFetchConfig is set, activation only logs and loads nothing.
                    if (onFetchConfig || hasCacheAllAds) {
                        LoggerAds.d("mFlurryConfig onActivateComplete block:onFetchConfig=${onFetchConfig}, hasCache=${hasCacheAllAds}")
                    } else {
                        // Runs the activation step in a coroutine on the main dispatcher.
                        GlobalScope.launch(Dispatchers.Main) {
                            loadAdsOnActivateComplete(this@ConfigAllAds, activity)
                        }
                    }
                }
            })
            mFlurryConfig?.fetchConfig()

            // The 15-second fallback starts only after the fetch request is made.
            timer?.start()
            // Passes hasCacheAllAds as it stands now, wrapped in a new BooleanRef, with this
            // instance and the activity.
            GlobalScope.launch(Dispatchers.Main) {
                loadAdsAfterGetData(hasCacheAllAds,this@ConfigAllAds, activity)
            }
        } catch (e: Exception) {
            timer?.cancel()
            LoggerAds.e("getData, ${e.stackTraceToString()}")
        }
    }


    @Suppress("UNCHECKED_CAST")
    internal fun getAllAdsConfig(activity: Activity) {
        try {
            var isUpdateCache = false
            otherBanner = mFlurryConfig?.getString("other_banner", OTHER_BANNER)?:OTHER_BANNER
            otherNative = mFlurryConfig?.getString("other_native", EMPTY) ?: EMPTY
            otherFull = mFlurryConfig?.getString("other_full", OTHER_FULL) ?: OTHER_FULL
            // Saved so loadFullAds can find the backup interstitial id before any list exists.
            PreferUtils.setFullBackupAds(activity,otherFull)
            otherOpen = mFlurryConfig?.getString("other_open", OTHER_OPEN) ?: OTHER_OPEN
            // If the remote value is missing, this falls back to AD_MOD, while the field's own
            // initial value is AD_IRON.
            backupAdsName = mFlurryConfig?.getString("backupAdsName", AdsName.AD_MOD.value)?: AdsName.AD_MOD.value
            otherNativeBanner = mFlurryConfig?.getString("other_native_banner", EMPTY) ?: EMPTY


            // cache_config is JSON read into CacheDto. Its cacheTime is compared with a difference
            // of epoch seconds.
            val cacheConfig = mFlurryConfig?.getString("cache_config", EMPTY)?: EMPTY
            var newCacheTime = -1L
            if (cacheConfig.isNotBlank()) {
                PreferUtils.setCacheDto(activity, cacheConfig)
                val dto = Gson().fromJson(cacheConfig, CacheDto::class.java)
                // forgeUpdate forces a refresh. The stored time was just set to now, so the age
                // check below sees an age of 0 and adds nothing.
                if (dto.forgeUpdate) {
                    newCacheTime = System.currentTimeMillis() / 1000
                    PreferUtils.setCacheTime(activity, newCacheTime)
                    mFlurryConfig?.resetState()
                    isUpdateCache = true
                }


                val storedCacheTime = PreferUtils.getCacheTime(activity)
                // -1 means no cache time has been stored yet, so the first run always counts as
                // due.
                if (storedCacheTime == -1L) {
                    newCacheTime = System.currentTimeMillis() / 1000
                    PreferUtils.setCacheTime(activity, newCacheTime)
                    mFlurryConfig?.resetState()
                    isUpdateCache = true
                } else {
                    val timeCurrent = System.currentTimeMillis() / 1000
                    // Worked example: stored time 1000 s, now 1500 s, cacheTime 300 gives an age
                    // of 500, which is more than 300. The cache is refreshed and the stored time
                    // becomes 1500.
                    if ((timeCurrent - storedCacheTime) > dto.cacheTime) {
                        mFlurryConfig?.resetState()
                        newCacheTime = timeCurrent
                        PreferUtils.setCacheTime(activity, newCacheTime)

                        isUpdateCache = true
                    }
                }
            } else {
                // Without a cache_config value, every call treats the cache as due.
                newCacheTime = System.currentTimeMillis() / 1000
                PreferUtils.setCacheTime(activity, newCacheTime)
                isUpdateCache = true
            }



            var cacheADS = PreferUtils.getCacheADS(activity)

            // The list arrives in up to ten keys, ads_config through ads_config9. They are joined
            // in order with no separator, so together they must form one JSON array.
            val ads_config = mFlurryConfig?.getString("ads_config", EMPTY)?: EMPTY
            val ads_config1 = mFlurryConfig?.getString("ads_config1", EMPTY)?: EMPTY

            val ads_config2 = mFlurryConfig?.getString("ads_config2", EMPTY)?: EMPTY

            val ads_config3 = mFlurryConfig?.getString("ads_config3", EMPTY)?: EMPTY

            val ads_config4 = mFlurryConfig?.getString("ads_config4", EMPTY)?: EMPTY

            val ads_config5 = mFlurryConfig?.getString("ads_config5", EMPTY)?: EMPTY

            val ads_config6 = mFlurryConfig?.getString("ads_config6", EMPTY)?: EMPTY

            val ads_config7 = mFlurryConfig?.getString("ads_config7", EMPTY)?: EMPTY

            val ads_config8 = mFlurryConfig?.getString("ads_config8", EMPTY)?: EMPTY

            val ads_config9 = mFlurryConfig?.getString("ads_config9", EMPTY)?: EMPTY

            val dataConfig = "$ads_config$ads_config1$ads_config2$ads_config3$ads_config4$ads_config5$ads_config6$ads_config7$ads_config8$ads_config9"

            // Remote config replaces the cached list only when the cache is due or empty
            if (!dataConfig.isBlank() && (isUpdateCache || cacheADS.isBlank())) {
                cacheADS = dataConfig
            }
            if (cacheADS.isNotBlank()) {
                // Parsing comes before clear, so bad JSON throws into the catch and leaves
                // listAdObject as it was.
                val list = Gson().fromJson(cacheADS, object : TypeToken<ArrayList<AdsList>>() {}.type) as ArrayList<AdsList>
                // The whole list is replaced. Per-screen counters such as displayTimeCount take
                // the values stored in the JSON.
                listAdObject.clear()
                list.let { listAdObject.addAll(it) }
                LoggerAds.d("getAllAdsConfig config: ${list.size}")
                // The preferences cache is rewritten only when a refresh was due.
                if (isUpdateCache) {
                    PreferUtils.setCacheADS(activity, cacheADS)
                }
            } else {
                // With no remote list and no cache, remote config state is reset.
                mFlurryConfig?.resetState()
            }


            // Logs only the first character of the chosen JSON, or null if it is empty.
            LoggerAds.d("getAllAdsConfig list: ${cacheADS.firstOrNull()}")
        } catch (e: Exception) {
            LoggerAds.e("getAllAdsConfig:Exception: ${e.stackTraceToString()}")
        }
    }



    /**
     * Uses the first enabled BANNER_AD entry for the screen. A shimmer goes into
     * bannerAds_loading, and the ad goes into bannerAds_container. When no entry exists or a
     * purchase removes ads, the container is hidden and the callback runs.
     */
    fun loadBannerAds(activity: Activity, llBannerAdsContainer: ViewGroup?, screen: String, callback: (() -> Unit)? = null) {
        // A BannerAds load failure and the outer catch both go through this path.
        val block = {
            loadBannerCallbackFail(llBannerAdsContainer, callback)
        }
        try {
            val item = listAdObject.firstOrNull { it.screenName == screen }
            val list  = item?.adsDetails
            val bannerItem = if (item != null && list != null) {
                list.firstOrNull { it.adsType == AdsType.BANNER_AD.value && it.enableAds }
            } else {
                null
            }
            if (bannerItem != null) {
                if (!PreferUtils.isPurchaseRemoveAds(activity) && !PreferUtils.isPurchaseApp(activity)) {
                    // With a null container it returns without invoking the callback.
                    if (llBannerAdsContainer == null) {
                        return
                    }
                    val bannerAds = BannerAds(object : BannerEventListener {
                        override fun onLoadFail() {
                            block.invoke()
                        }
                    })

                    try {
                        val container = llBannerAdsContainer.findViewById<FrameLayout>(R.id.bannerAds_loading)
                        container?.removeAllViews()
                        container?.visibility = View.VISIBLE
                        LayoutInflater
                            .from(activity)
                            .inflate(R.layout.shimmer_loading_small_banner, container)
                        // Recorded before the banner loads, so reloadIronBanner sees the new
                        // screen even if the load fails.
                        mCurrentBannerScreen = screen
                        // An adsName that matches no AdsName value is recorded as AD_MOD.
                        mCurrentBannerAdsName =
                            AdsName.values().firstOrNull { it.value == bannerItem.adsName }
                                ?: AdsName.AD_MOD
                        // If the layout lacks bannerAds_container, the !! throws. The inner catch
                        // only logs, so neither the callback nor the fail path runs.
                        val bannerAdsContainer =
                            llBannerAdsContainer.findViewById<FrameLayout>(R.id.bannerAds_container)!!
                        bannerAds.showBanner(activity, bannerAdsContainer, screen, bannerItem)

                    } catch (e: Exception) {
                        LoggerAds.e("loadBannerAds,reinflate shimmer: ${e.stackTraceToString()}")
                    }
                } else {
                    LoggerAds.d("loadBannerAds isPurchase or not connect")
                    llBannerAdsContainer?.visibility = View.GONE
                    callback?.invoke()
                }
            } else {
                LoggerAds.d("loadBannerAds isPurchase or not connect")
                llBannerAdsContainer?.visibility = View.GONE
                callback?.invoke()
            }
        } catch (e: Exception) {
            block.invoke()
            LoggerAds.e("loadBannerAds ,${e.stackTraceToString()}")
        }
    }

    /**
     * Reloads only when the banner on display came from AD_IRON and the requested screen differs
     * from the last one loaded. The same screen, or another network, leaves the banner alone.
     */
    fun reloadIronBanner(activity: Activity, llBannerAdsContainer: ViewGroup?, screen: String, callback: (() -> Unit)? = null) {
        if (activity.isDestroyed) {
            LoggerAds.d("loadFullAds,activity destroy")
        }
        if (mCurrentBannerScreen != screen && mCurrentBannerAdsName == AdsName.AD_IRON) {
            try {
                loadBannerAds(activity, llBannerAdsContainer, screen,callback)
            } catch (e: Exception) {
                LoggerAds.e("re inflate shimmer: ${e.stackTraceToString()}")
            }
        }
    }


    /**
     * Does nothing while any interstitial is showing, because the dismiss listener drives
     * navigation then. Otherwise it clears the home one-shots, runs onAdsDismiss at once and drops
     * onSplashAdsDismiss. After 200 ms on the main thread it runs the main-screen action and
     * adsAction, setting each to null.
     */
    fun intentToMain() {
        if (!InterstitialAds.isAdsShowing() && !mIsShowingAds) {
            firstShowAds = null
            firstLoadAds = null
            val delay = 200L
            // If intentToMain is called twice within 200 ms, two runnables are posted. The first
            // runs and clears the actions, and the second finds null and does nothing.
            Handler(Looper.getMainLooper()).postDelayed({
                intentToMainAction?.action?.invoke()
                intentToMainAction = null
                adsAction?.action?.invoke()
                shimmerFrameLayout?.stopShimmer()
                adsAction = null
            }, delay)
            onAdsDismiss?.action?.invoke()
            onAdsDismiss = null
            onSplashAdsDismiss = null
        }
    }

    /**
     * Cancels the fallback timer and drops it, so its onFinish cannot call intentToMain.
     */
    fun cancelCountDown(){

        timer?.cancel()
        timer = null
    }
    /**
     * Starts at most one interstitial load at a time for a queued screen and picks the loader from
     * the entry's adsName. Each branch that does not start a load clears mIsFullADsLoading.
     */
    fun loadFullAds(activity: Activity, screen: String) {
        if (InterstitialAds.isAdsShowing()) {
            LoggerAds.d("loadFullAds block is ads showing")
            return
        }
        LoggerAds.d("loadFullAds, before Load")
        // Worked example: a load started at t=0. A call at t=4000 ms returns, while a call at
        // t=12000 ms finds the 10000 ms block passed and treats the flag as stale.
        if (mIsFullADsLoading) {// checking time out or not
            val timeValue = System.currentTimeMillis() - mLastTimeLoadFullAds
            if (timeValue > BLOCK_TIME_LOAD_FULL_ADS) {
                mIsFullADsLoading = false
                LoggerAds.d("loadFullAds,Load smart, time=$timeValue")
            } else {
                LoggerAds.d("loadFullAds, Load block, time=$timeValue")
                return
            }
        }
        // Before any list exists, the backup id always loads under ac_home, whatever screen was
        // asked for. Its onAdLoaded then takes the home path.
        if (listAdObject.isEmpty()) {
            val idIronFullAd = PreferUtils.getFullBackupAds(activity, otherFull)

            LoggerAds.d("loadFullAds, load pre ads,id=$idIronFullAd")
            interstitialAds?.loadFullIron(activity,"ac_home",idIronFullAd)
            mIsFullADsLoading = true
            mLastTimeLoadFullAds = System.currentTimeMillis()
            return
        }
        LoggerAds.d("loadFullAds,start Load")
        LoggerAds.d("tracking load loadFullAds,fullAdsLoadCount=${fullAdsLoadCount},fullAdsShowCount=${fullAdsShowCount}")
        // The flag and time are set before the checks, so every early branch below must clear the
        // flag again.
        mLastTimeLoadFullAds = System.currentTimeMillis()
        mIsFullADsLoading = true
        try {
            if (CleanTool.isNetworkConnected(activity) && !PreferUtils.isPurchaseRemoveAds(activity) && !PreferUtils.isPurchaseApp(activity)) {
                // Each screen can appear in the queue only once.
                if (!mLoadAdsQueue.containsKey(screen)){
                    mLoadAdsQueue[screen] = screen
                }

                val loadScreen = mLoadAdsQueue.keys.firstOrNull()?: screen
                val item = listAdObject.firstOrNull {
                    LoggerAds.d("loadFullAds find_ads,screen:$screen,screenName:${it.screenName}")
                    it.screenName == loadScreen
                }

                if (item != null) {
                    // If an ad is already ready, no load starts. loadScreen stays queued because
                    // it is removed only after this check.
                    if (hasExistFullAds(null, null)) {
                        mIsFullADsLoading = false
                        LoggerAds.d("loadFullAds but hasExistFullAds,screen:$screen")
                        return
                    }
                    mLoadAdsQueue.remove(loadScreen)
                    if (item.enableAds) {
                        // Takes the first FULL_AD entry and, unlike the banner and native lookups,
                        // does not check that entry's own enableAds. The item-level enableAds is
                        // checked above.
                        val fullItem = item.adsDetails.firstOrNull { it.adsType == AdsType.FULL_AD.value }

                        if (fullItem != null) {
                            // When the wrapper is null, this branch clears the loading flag.
                            if (fullItem.adsName == AdsName.AD_MAX.value) {
                                interstitialAds?.let {
                                    fullAdsLoadCount++
                                    it.loadMaxInterstitial(activity, screen, fullItem.idAds);
                                    LoggerAds.d("loadFullAds Load MAX Ad,screen:$screen")
                                    return
                                } ?: let {
                                    mIsFullADsLoading = false
                                    return
                                }
                            }
                            if (fullItem.adsName == AdsName.AD_FAN.value) {
                                fullAdsLoadCount++
                                interstitialAds?.loadFullFan(activity,screen,fullItem.idAds);
                                LoggerAds.d("loadFullAds Load AD_FAN,screen:$screen")
                                return
                            }
                            if (fullItem.adsName == AdsName.AD_IRON.value) {
                                fullAdsLoadCount++
                                interstitialAds?.loadFullIron(activity,screen,fullItem.idAds)
                                LoggerAds.d("loadFullAds Load AD_IRON,screen:$screen")
                                return
                            }
                            // Any adsName other than AD_MAX, AD_FAN or AD_IRON loads through the
                            // AdMob loader.
                            fullAdsLoadCount++
                            interstitialAds?.loadFullAdmob(activity,screen,fullItem.idAds)
                            LoggerAds.d("loadFullAds Load admod,screen:$screen")
                            return
                        } else {
                            mIsFullADsLoading = false
                            LoggerAds.d("loadFullAds Load ad error,screen:$screen,size:${listAdObject.size},item:$fullItem")
                        }
                    } else {
                        mIsFullADsLoading = false
                        LoggerAds.d("loadFullAds Load ad error: ads disable,screen:$screen")
                    }

                } else {
                    mLoadAdsQueue.remove(loadScreen)
                    mIsFullADsLoading = false
                    LoggerAds.d("loadFullAds Load ad error: no item ads,screen:$screen")
                }
            } else {
                mIsFullADsLoading = false
                LoggerAds.d("loadFullAds Load ad error: no internet or Purchase,screen:$screen")
            }
        } catch (e: Exception) {
            mIsFullADsLoading = false
            LoggerAds.d("loadFullAds Load ad error,screen:$screen: ${e.message}")
            LoggerAds.d(e.message.toString())
        }

    }




    /**
     * Shows a ready interstitial for a screen, subject to spacing, a frequency counter and
     * purchase state. Every refusal after the showing flag is raised lowers it and calls
     * intentToMain, so the caller's flow continues.
     */
    fun showFullAds(activity: Activity, screen: String) {
        // Returns without calling intentToMain, because the show already in progress will drive
        // navigation when it is dismissed.
        if (InterstitialAds.isAdsShowing() || mIsShowingAds) {
            LoggerAds.d("showFullAds block is ads showing")
            return
        }
        setShowingAds(true)
        LoggerAds.d("showFullAds tracking show FullAds,fullAdsLoadCount=${fullAdsLoadCount},fullAdsShowCount=${fullAdsShowCount}")
        val timeValue = System.currentTimeMillis() - mLastTimeShowFullAds
        // ac_home is exempt from spacing. Example: a dismissal at t=0 followed by an ac_junk_file
        // show at t=6000 ms gives 6000 < 10000, so the show is refused.
        if (screen != "ac_home" && timeValue <mBlockTimeShowAds) {
            setShowingAds(false)
            intentToMain()
            LoggerAds.d("showFullAds block time: $timeValue")
            return
        }
        try {
            if (CleanTool.isNetworkConnected(activity) && !PreferUtils.isPurchaseRemoveAds(activity) && !PreferUtils.isPurchaseApp(activity)) {
                val item = listAdObject.firstOrNull { it.screenName == screen }

                LoggerAds.d("showFullAds objsize=${listAdObject.size}")
                if (item != null) {
                    // The counter increments before the check. With nextTimeShow 3, counts 1 and 2
                    // are skipped and count 3 shows. A nextTimeShow of 0 throws on the modulo and
                    // ends up in the catch path.
                    item.displayTimeCount += 1

                    if (item.displayTimeCount % item.nextTimeShow != 0) {
                        setShowingAds(false)
                        intentToMain()
                        LoggerAds.d("showFullAds show time count,first=${item.firstTimeShow},displayTimeCount=${item.displayTimeCount},next=${item.nextTimeShow}")
                        return
                    }
                    if (item.enableAds) {
                        val fullItem = item.adsDetails.firstOrNull { it.adsType == AdsType.FULL_AD.value }

                        if (fullItem != null) {
                            // Readiness is checked in the order IronSource, AdMob, then the
                            // objectLoadFb and MAX ads, the same order hasExistFullAds uses. The
                            // ad shown can come from a different network than fullItem names.
                            if (IronSource.isInterstitialReady()) {
                                fullAdsShowCount++
                                interstitialAds?.showIronAds()

                                LoggerAds.d("showFullAds show AD_IRON")
                                // firstTimeShow is decremented but never below 0. Here it is only
                                // read in logs.
                                if (item.firstTimeShow > 0) item.firstTimeShow -= 1
                                return
                            }
                            if (interstitialAds?.objectLoadAdmob != null) {
                                fullAdsShowCount++
                                interstitialAds?.showAdmobAds(activity)
                                LoggerAds.d("showFullAds show admod")
                                if (item.firstTimeShow > 0) item.firstTimeShow -= 1
                                return
                            }

                            if (interstitialAds?.objectLoadFb?.isAdLoaded == true) {

                                fullAdsShowCount++
                                interstitialAds?.showFanAds()

                                if (item.firstTimeShow > 0) item.firstTimeShow -= 1
                                LoggerAds.d("showFullAds show AD_FAN")
                                return
                            }

                            if (interstitialAds?.maxInterstitialAd?.isReady == true) {
                                fullAdsShowCount++
                                interstitialAds?.showMaxAds()
                                if (item.firstTimeShow > 0) item.firstTimeShow -= 1
                                LoggerAds.d("showFullAds show AD_MAX")
                                return
                            }

                            // With nothing ready, this starts a load for ac_junk_file and lets the
                            // flow continue without an ad.
                            setShowingAds(false)
                            loadFullAds(activity, "ac_junk_file")
                            LoggerAds.d("showFullAds unknonw: no ads found")
                            intentToMain()
                        } else {
                            setShowingAds(false)
                            intentToMain()
                            LoggerAds.d("showFullAds show ad error $fullItem")
                        }
                    } else {
                        setShowingAds(false)
                        LoggerAds.d("showFullAds ads disable")
                        intentToMain()
                    }
                } else {
                    setShowingAds(false)
                    LoggerAds.d("showFullAds objsize null ")
                    intentToMain()
                }
            } else {
                setShowingAds(false)
                LoggerAds.d("showFullAds internet")
                intentToMain()
            }
        } catch (e: Exception) {
            setShowingAds(false)
            LoggerAds.d(e.message.toString())
            intentToMain()
        }
    }

    /**
     * Writes the list back to the preferences cache, including displayTimeCount, so counters
     * survive a restart. An empty list leaves the cache as it is.
     */
    fun saveAdsList(activity: Activity) {
        try{
            if(listAdObject.isNotEmpty()){
                val cacheAds = Gson().toJson(listAdObject)
                PreferUtils.setCacheADS(activity,cacheAds)
            }
        }catch (e:Exception){
            LoggerAds.e("saveAdsList, ${e.stackTraceToString()}")
        }
    }
    /**
     * Fills the container with a native ad using the otherNative id on the network named by
     * backupAdsName. AD_IRON and AD_MAX only invoke the callback. A null container on the AD_MOD
     * or AD_FAN path invokes nothing.
     */
    fun loadBackupNativeAds(
        activity: Activity,
        llNativeContainer: ViewGroup?,
        layoutType: AdsLayoutType = AdsLayoutType.NORMAL_LAYOUT,
        nativeAdMod: NativeAM,
        nativeAdFan: NativeFan,
        callback: (() -> Unit)? = null
    ) {
        try {
            if (backupAdsName == AdsName.AD_MOD.value) {
                llNativeContainer?.let {
                    nativeAdMod.initAdMob(
                        activity,
                        it,
                        otherNative ,
                        layoutType,
                        object : AdsEventListener {
                            override fun onAdsDone() {
                                callback?.invoke()
                            }
                        }
                    )
                }
            } else if (backupAdsName == AdsName.AD_FAN.value) {
                llNativeContainer?.let {
                    nativeAdFan.loadNativeFanFragment(
                        it, activity, otherNative,
                        object : AdsEventListener {
                            override fun onAdsDone() {
                                callback?.invoke()
                            }
                        },
                        layoutType
                    )
                }
            }else if (backupAdsName == AdsName.AD_IRON.value) {
                callback?.invoke()
            }else if (backupAdsName == AdsName.AD_MAX.value) {
                callback?.invoke()
            }
        } catch (e: Exception) {
            LoggerAds.e("loadBackupNativeAds, ${e.stackTraceToString()}")
        }
    }

    /**
     * Shows the first enabled NATIVE_AD entry for the screen. Offline, purchased or missing
     * entries go to the fail path. AD_MOD and AD_FAN loads report done through the matching
     * handler below, and any other name fails.
     */
    fun loadNativeAds(
        activity: Activity,
        llNativeContainer: ViewGroup?,
        screen: String,
        layoutType: AdsLayoutType = AdsLayoutType.NORMAL_LAYOUT, callback: (() -> Unit)? = null
    ) {
        val callbackFailed = {
            loadNativeFailed(llNativeContainer, callback)
        }
        try {
            val nativeAdMod = NativeAM()
            val nativeAdFan = NativeFan()
            // Dispatchers.Main posts the shimmer start, so it can run after the checks below have
            // already run.
            GlobalScope.launch(Dispatchers.Main) {
                loadNativeProgress(llNativeContainer)
            }
            val item = listAdObject.firstOrNull { it.screenName == screen }

            val list  = item?.adsDetails
            val nativeItem = if (item != null && list != null) {
                list.firstOrNull { it.adsType == AdsType.NATIVE_AD.value && it.enableAds }
            } else {
                null
            }
            if (!UtilsApp.isConnectionAvailable(activity) || PreferUtils.isPurchaseRemoveAds(activity) || PreferUtils.isPurchaseApp(activity) || nativeItem == null) {
                callbackFailed.invoke()
                return
            }
            // With a null container nothing loads and no callback runs.
            llNativeContainer?.let {
                when (nativeItem.adsName) {
                    AdsName.AD_MOD.value -> {
                        val callbackLoadNativeAdModDone = {
                            loadNativeAdModDone(activity, llNativeContainer, layoutType, nativeAdMod, nativeAdFan, callbackFailed)
                        }
                        nativeAdMod.initAdMob(activity, it, nativeItem.idAds, layoutType, object : AdsEventListener {
                            override fun onAdsDone() {
                                callbackLoadNativeAdModDone.invoke()
                            }
                        })
                    }
                    AdsName.AD_FAN.value -> {
                        val callbackLoadNativeFanDone = {
                            loadNativeFanDone(activity, llNativeContainer, layoutType, nativeAdMod, nativeAdFan, callbackFailed)
                        }
                        nativeAdFan.loadNativeFanFragment(it, activity, nativeItem.idAds, object : AdsEventListener {
                            override fun onAdsDone() {
                                callbackLoadNativeFanDone.invoke()
                            }
                        },layoutType)
                    }
                    else -> callbackFailed.invoke()
                }
            }
        } catch (e: Exception) {
            LoggerAds.d(e.message.toString())
            callbackFailed.invoke()
        }
    }

    /**
     * The same flow as loadNativeAds for the first enabled NATIVE_BANNER_AD entry. Here the skip
     * and error paths hide the container and invoke the callback themselves instead of using a
     * fail helper.
     */
    fun loadNativeBannerAds(
        activity: Activity, llNativeContainer: ViewGroup?,
        screen: String, callback: (() -> Unit)? = null
    ) {
        try {
            GlobalScope.launch(Dispatchers.Main) {
                loadNativeBannerProgress(llNativeContainer)
            }
            val nativeAdMod = NBannerAM()
            val nativeAdFan = NBannerFan()


            val item = listAdObject.firstOrNull { it.screenName == screen }

            val list  = item?.adsDetails
            val nativeBannerItem = if (item != null && list != null) {
                list.firstOrNull { it.adsType == AdsType.NATIVE_BANNER_AD.value && it.enableAds }
            } else {
                null
            }
            if (!UtilsApp.isConnectionAvailable(activity) || PreferUtils.isPurchaseRemoveAds(activity) || PreferUtils.isPurchaseApp(activity) || nativeBannerItem == null) {
                llNativeContainer?.visibility = View.GONE
                callback?.invoke()
                return
            }
            llNativeContainer?.let {
                when (nativeBannerItem.adsName) {
                    AdsName.AD_MOD.value -> {
                        nativeAdMod.loadNativeAdmob(activity, it, nativeBannerItem.idAds, object : AdsEventListener {
                            override fun onAdsDone() {
                                loadNativeBannerModDone(activity, llNativeContainer, nativeAdMod, nativeAdFan, callback)
                            }
                        })
                    }
                    AdsName.AD_FAN.value -> {
                        nativeAdFan.loadNativeFan(activity, it, nativeBannerItem.idAds, object : AdsEventListener {
                            override fun onAdsDone() {
                                loadNativeBannerFanDone(activity, llNativeContainer, nativeAdMod, nativeAdFan, callback)
                            }
                        })
                    }
                    else -> callback?.invoke()
                }
            }
        } catch (e: Exception) {
            LoggerAds.d(e.message.toString())
            llNativeContainer?.visibility = View.GONE
            callback?.invoke()
        }
    }

    /**
     * The native-banner counterpart of loadBackupNativeBannerAds-style loading, using
     * otherNativeBanner. Null loader objects or a null container make the AD_MOD and AD_FAN paths
     * invoke nothing.
     */
    fun loadBackupNativeBannerAds(
        activity: Activity, llNativeContainer: ViewGroup?, nativeBannerAdsMod: NBannerAM?,
        nativeBannerFan: NBannerFan?, callback: (() -> Unit)? = null
    ) {
        try {
            if (backupAdsName == AdsName.AD_MOD.value) {
                llNativeContainer?.let {
                    nativeBannerAdsMod?.loadNativeAdmob(
                        activity, it, otherNativeBanner,
                        object : AdsEventListener {
                            override fun onAdsDone() {
                                callback?.invoke()
                            }
                        }
                    )
                }
            } else if (backupAdsName == AdsName.AD_FAN.value) {
                llNativeContainer?.let {
                    nativeBannerFan?.loadNativeFan(
                        activity, it, otherNativeBanner,
                        object : AdsEventListener {
                            override fun onAdsDone() {
                                callback?.invoke()
                            }
                        }
                    )
                }
            } else if (backupAdsName == AdsName.AD_IRON.value) {
                callback?.invoke()
            }else if (backupAdsName == AdsName.AD_MAX.value) {
                callback?.invoke()
            }
        } catch (e: Exception) {
            LoggerAds.e("loadBackupNativeBannerAds, ${e.stackTraceToString()}")
        }
    }

    /**
     * Shows a native exit ad for the screen. The NATIVE_AD entry is taken without checking
     * enableAds or the network. For AD_MOD it uses the stored exit view if there is one and
     * otherwise the NativeFan exit view; for AD_FAN it shows NativeFan first, then the stored view
     * if there is one.
     */
    fun showNativeExitAds(activity: Activity, llNativeContainer: ViewGroup?, screen: String, callback: (() -> Unit)? = null) {
        try {

            val item = listAdObject.firstOrNull { it.screenName == screen }

            val list  = item?.adsDetails
            val exitItem = if (item != null && list != null) {
                list.firstOrNull { it.adsType == AdsType.NATIVE_AD.value }
            } else {
                null
            }
            if (PreferUtils.isPurchaseRemoveAds(activity) || PreferUtils.isPurchaseApp(activity) || exitItem == null) {
                llNativeContainer?.visibility = View.GONE
                callback?.invoke()
                return
            }
            llNativeContainer?.let {
                when (exitItem.adsName) {
                    AdsName.AD_MOD.value -> {
                        if (mAdMobViewExitApp != null) {
                            val exit = NativeAM()
                            exit.showNativeAdExit(llNativeContainer) {
                                showExitNativeAdModDone(llNativeContainer, activity, callback)
                            }
                        } else {
                            val exit = NativeFan()
                            exit.showNativeAdExit(it, activity) {
                                callback?.invoke()
                            }
                        }
                    }
                    AdsName.AD_FAN.value -> {
                        val exit = NativeFan()
                        exit.showNativeAdExit(it, activity) {
                            if (mAdMobViewExitApp != null) {
                                val nativeAdExit = NativeAM()
                                nativeAdExit.showNativeAdExit(llNativeContainer) {
                                    callback?.invoke()
                                }
                            } else {
                                callback?.invoke()
                            }
                        }
                    }
                    else -> callback?.invoke()
                }
            }
        } catch (e: Exception) {
            LoggerAds.d(e.message.toString())
            llNativeContainer?.visibility = View.GONE
            callback?.invoke()
        }
    }

    /**
     * Preloads the exit native ad named by the screen's NATIVE_AD entry. The callback runs only
     * when loading is skipped, the name is unknown or an exception occurs, not after a preload
     * starts.
     */
    fun loadNativeExitAds(activity: Activity, screen: String, callback: (() -> Unit)? = null) {
        try {


            val item = listAdObject.firstOrNull { it.screenName == screen }

            val list  = item?.adsDetails
            val exitItem = if (item != null && list != null) {
                list.firstOrNull { it.adsType == AdsType.NATIVE_AD.value}
            } else {
                null
            }
            if (PreferUtils.isPurchaseRemoveAds(activity) || PreferUtils.isPurchaseApp(activity) || exitItem == null) {
                callback?.invoke()
                return
            }
            when (exitItem.adsName) {
                AdsName.AD_MOD.value -> {
                    NativeAM().initAdMobExitApp(activity, exitItem.idAds)
                }
                AdsName.AD_FAN.value -> {
                    NativeFan().initNativeFanForExit(activity, exitItem.idAds)
                }
                else -> callback?.invoke()
            }
        } catch (e: Exception) {
            LoggerAds.d(e.message.toString())
            callback?.invoke()
        }
    }

    /**
     * This returns true and runs callbackDone if any network has an interstitial ready. Otherwise
     * it runs callbackNoAds and returns false. Only one of the two ever runs.
     */
    fun hasExistFullAds(callbackDone: (() -> Unit)?,callbackNoAds: (() -> Unit)?): Boolean {
        // Readiness comes from IronSource itself for that network and from the wrapper's held
        // objects for the others.
        if (IronSource.isInterstitialReady()) {
            callbackDone?.invoke()
            return true
        }

        if (interstitialAds?.objectLoadAdmob != null) {
            callbackDone?.invoke()
            return true
        }
        if (interstitialAds?.objectLoadFb?.isAdLoaded == true) {
            callbackDone?.invoke()
            return true
        }

        if (interstitialAds?.maxInterstitialAd?.isReady == true) {
            callbackDone?.invoke()
            return true
        }

        callbackNoAds?.invoke()


        return false
    }

    /**
     * This shows any ready interstitial on exit. First it saves the counters and sets
     * adsExitAction, so the dismiss listener finishes the exit. If nothing is ready, the action is
     * cleared and callbackNoAds runs instead.
     */
    fun showExitFullAds(activity: Activity, callbackDone: (() -> Unit)?,callbackNoAds: (() -> Unit)?) {
        // Cleared first, so the dismissal of this exit ad does not start a reload.
        mNeedToReloadAds = false
        try {
            // Counters are saved before the ad covers the screen.
            saveAdsList(activity)
            adsExitAction = CommonAction {
                showExitFullAdsDone(callbackDone)
            }
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial()
            } else if (interstitialAds?.objectLoadAdmob != null) {
                // After a show, the held AdMob, objectLoadFb and MAX objects are set to null, so
                // hasExistFullAds no longer reports them as ready.
                interstitialAds?.objectLoadAdmob?.show(activity)
                interstitialAds?.objectLoadAdmob = null
            } else if (interstitialAds?.objectLoadFb?.isAdLoaded == true) {
                interstitialAds?.objectLoadFb?.show()

                interstitialAds?.objectLoadFb = null
            } else if (interstitialAds?.maxInterstitialAd?.isReady == true) {
                interstitialAds?.maxInterstitialAd?.showAd()

                interstitialAds?.maxInterstitialAd = null
            } else {
                // With nothing to show, the exit action is dropped and reloading is re-enabled
                // before the caller's no-ads path runs.
                adsExitAction = null
                mNeedToReloadAds = true
                callbackNoAds?.invoke()
            }

        } catch (e: Exception) {
            LoggerAds.e("showExitFullAds, ${e.stackTraceToString()}")
        }

    }
    // The steps below each hand over to the helper class that holds their body.
    private fun showExitFullAdsDone(callbackDone: (() -> Unit)?) = ExitFullAdsCallback(callbackDone).invoke()

    private fun showBackupFullAdsDone() = AdsActionCallback.invoke()

    /**
     * Runs the activation step inside the caller's coroutine scope.
     */
    private suspend fun CoroutineScope.loadAdsOnActivateComplete(configAds: ConfigAllAds, activity: Activity) =
        OnActivateCompleteAction(configAds, activity).invoke(this)

    /**
     * The helper receives its own BooleanRef built from hasCache.
     */
    private suspend fun CoroutineScope.loadAdsAfterGetData(hasCache: Boolean, configAds: ConfigAllAds, activity: Activity) =
        CacheCheckAction(Ref.BooleanRef().apply { element = hasCache }, configAds, activity).invoke(this)

    private fun loadBannerCallbackFail(container: ViewGroup?, callback: (() -> Unit)?) =
        BannerCallbackFail(container, callback).invoke()

    private fun loadNativeFailed(container: ViewGroup?, callback: (() -> Unit)?) =
        NativeLoadFailAction(container, callback).invoke()

    private fun loadNativeProgress(container: ViewGroup?) = startNativeShimmer(container)

    private fun loadNativeBannerProgress(container: ViewGroup?) = startNativeBannerShimmer(container)

    private fun loadNativeAdModDone(
        activity: Activity, container: ViewGroup?, layoutType: AdsLayoutType,
        nativeAdMod: NativeAM, nativeAdFan: NativeFan, callbackFailed: () -> Unit
    ) {
        // Passes this shared instance so the listener can work with the same state.
        container?.let { NativeAdsFirstListener(this, activity, it, layoutType, nativeAdMod, nativeAdFan, callbackFailed).onAdBannerFailed(it) }
    }

    private fun loadNativeFanDone(
        activity: Activity, container: ViewGroup?, layoutType: AdsLayoutType,
        nativeAdMod: NativeAM, nativeAdFan: NativeFan, callbackFailed: () -> Unit
    ) {
        container?.let { NativeAdsSecondListener(this, activity, it, layoutType, nativeAdMod, nativeAdFan, callbackFailed).onAdBannerFailed(it) }
    }

    private fun loadNativeBannerModDone(
        activity: Activity, container: ViewGroup?, nativeAdMod: NBannerAM, nativeAdFan: NBannerFan, callback: (() -> Unit)?
    ) {
        container?.let { NativeBannerFirstListener(this, activity, it, nativeAdMod, nativeAdFan, callback).onAdBannerFailed(it) }
    }

    private fun loadNativeBannerFanDone(
        activity: Activity, container: ViewGroup?, nativeAdMod: NBannerAM, nativeAdFan: NBannerFan, callback: (() -> Unit)?
    ) {
        container?.let { NativeBannerSecondListener(this, activity, it, nativeAdMod, nativeAdFan, callback).onAdBannerFailed(it) }
    }

    private fun showExitNativeAdModDone(container: ViewGroup?, activity: Activity, callback: (() -> Unit)?) =
        ExitNativeAdAction(container, activity, callback).invoke()

    /**
     * Holds the constants, the ad list shared by all instances and the lazily created single
     * instance.
     */
    companion object {
        const val OTHER_BANNER = "YOUR_IRONSOURCE_APP_KEY"
        const val OTHER_FULL = "YOUR_IRONSOURCE_APP_KEY"
        const val OTHER_OPEN = "YOUR_IRONSOURCE_APP_KEY"
        const val EMPTY = ""

        // Both are in milliseconds: the spacing between shows and the time after which a load in
        // flight counts as stale.
        const val BLOCK_TIME_SHOW_FULL_ADS = 10000L
        const val BLOCK_TIME_LOAD_FULL_ADS = 10000L

        // A mutable, public list that every lookup by screen name reads. getAllAdsConfig clears
        // and refills it.
        var listAdObject = arrayListOf<AdsList>()

        private var mInstance: ConfigAllAds? = null
        // Lets Java callers use instance() instead of a generated getter name.
        @get:JvmName("instance")
        val instance: ConfigAllAds get() = getInstance()
        // Creation is synchronized so concurrent first calls get one instance. Access to its
        // fields is not synchronized.
        @Synchronized
        fun getInstance(): ConfigAllAds {
            if (mInstance == null) {
                mInstance = ConfigAllAds()
            }
            return mInstance as ConfigAllAds
        }
    }


}
