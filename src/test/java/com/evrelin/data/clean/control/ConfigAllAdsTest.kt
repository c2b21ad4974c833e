package com.evrelin.data.clean.control

import android.app.Activity
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.evrelin.data.clean.model.dto.AdsDetail
import com.evrelin.data.clean.model.dto.AdsLayoutType
import com.evrelin.data.clean.model.dto.AdsList
import com.evrelin.data.clean.model.dto.CommonAction
import com.evrelin.data.clean.model.intertial.InterstitialAds
import com.evrelin.data.clean.model.native_ads.NBannerFan
import com.facebook.ads.NativeBannerAd
import com.facebook.shimmer.ShimmerFrameLayout
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.sdkad.controlads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The ad jobs as the screens call them, with the stand-in SDKs, which never fill. */
@RunWith(RobolectricTestRunner::class)
class ConfigAllAdsTest {
    private lateinit var activity: Activity
    private val ads get() = ConfigAllAds.getInstance()

    @Before
    fun setUp() {
        // Each test starts like a new launch: a new ConfigAllAds and no ad config.
        ConfigAllAds::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        ConfigAllAds.listAdObject.clear()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun config(screen: String, vararg details: Pair<String, String>) = ConfigAllAds.listAdObject.add(
        AdsList(nextTimeShow = 1, screenName = screen, adsDetails = details.map { AdsDetail(it.first, "id", it.second) }.toMutableList())
    )

    @Test
    fun splashGateMovesOnWithoutNetworkAndWithoutFill() {
        val manager = activity.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val network = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        var opened = 0
        ads.initConfig(activity) { opened++ }
        idle()
        assertEquals(1, opened)

        // With a network the splash ad is requested; it fails (or the config fetch does, whichever
        // answers first) and the splash still moves on, opening home once.
        connectivity.setActiveNetworkInfo(network)
        var splashDismissed = 0
        ads.onSplashAdsDismiss = CommonAction { splashDismissed++ }
        ads.initConfig(activity) { opened++ }
        idle()
        assertEquals(2, opened)
        assertTrue(splashDismissed <= 1)
    }

    @Test
    fun adSlotsHideAndCallBackOnNoFill() {
        config("result_screen", "admob" to "banner", "admob" to "native", "admob" to "native_banner")
        val banner = FrameLayout(activity).apply {
            addView(FrameLayout(activity).apply { id = R.id.bannerAds_loading })
            addView(FrameLayout(activity).apply { id = R.id.bannerAds_container })
        }
        val native = FrameLayout(activity).apply {
            addView(ShimmerFrameLayout(activity).apply { id = R.id.shimmer_view_container })
        }
        val nativeBanner = FrameLayout(activity)
        val calls = mutableListOf<String>()
        ads.loadBannerAds(activity, banner, "result_screen") { calls += "banner" }
        assertEquals(1, banner.findViewById<FrameLayout>(R.id.bannerAds_loading)?.childCount) // shimmer while loading
        ads.loadNativeAds(activity, native, "result_screen", AdsLayoutType.ROUND_ALL_LAYOUT) { calls += "native" }
        ads.loadNativeBannerAds(activity, nativeBanner, "result_screen") { calls += "nativeBanner" }
        idle()
        assertEquals(View.GONE, banner.visibility)
        assertEquals(View.GONE, native.visibility)
        assertEquals(listOf("banner", "native", "nativeBanner"), calls.sorted())
    }

    @Test
    fun exitFallsBackToDialogAndImage() {
        config("ac_home", "admob" to "native")
        val steps = mutableListOf<String>()
        assertFalse(ads.hasExistFullAds({ steps += "exitAd" }, { steps += "dialog" }))
        ads.showExitFullAds(activity, { steps += "thankYou" }, { steps += "exit" })
        // The exit dialog preloads the native ad (no callback for AdMob), then shows it.
        ads.loadNativeExitAds(activity, "ac_home") { steps += "preloaded" }
        idle()
        ads.showNativeExitAds(activity, FrameLayout(activity), "ac_home") { steps += "image" }
        assertEquals(listOf("dialog", "exit", "image"), steps)
    }

    @Test
    fun interstitialsEndWithoutAdAndRunDismissAction() {
        config("ac_home", "admob" to "full")
        config("ac_dup_dup", "admob" to "full")
        ads.initConfig(activity, null)
        idle()
        ads.loadFullAds(activity, "ac_dup_dup")
        idle()
        assertFalse(ads.mIsFullADsLoading)
        var dismissed = 0
        ads.onAdsDismiss = CommonAction { dismissed++ }
        ads.showFullAds(activity, "ac_dup_dup")
        assertEquals(1, dismissed)
        assertFalse(ads.hasExistFullAds(null, null))
    }

    @Test
    fun splashTimerRunsWhileTheConfigIsFetched() {
        ads.initConfig(activity) { }
        val timer = ConfigAllAds::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(ads) as CountDownTimer
        assertTrue(shadowOf(timer).hasStarted())
    }

    @Test
    fun showingFlagBlocksLoads() {
        config("ac_dup_dup", "admob" to "full")
        InterstitialAds.setAdsShowing(true)
        ads.loadFullAds(activity, "ac_dup_dup")
        assertFalse(ads.mIsFullADsLoading)
        InterstitialAds.setAdsShowing(false)
    }

    @Test
    fun dismissReloadsAfterAnExitWithNothingToShow() {
        ads.initConfig(activity, null)
        idle()
        ads.showExitFullAds(activity, null, null)
        // IronSource reports a later interstitial closed; the next one is loaded.
        val listener = IronSource::class.java.getDeclaredField("interstitialListener").apply { isAccessible = true }.get(null)
        (listener as InterstitialListener).onInterstitialAdClosed()
        assertTrue(ads.mIsFullADsLoading)
    }

    @Test
    fun loadForAScreenMissingFromConfigDoesNotBlockLaterLoads() {
        config("ac_home", "admob" to "full")
        ads.loadFullAds(activity, "ac_junk_file")
        ads.loadFullAds(activity, "ac_home")
        assertTrue(ads.mIsFullADsLoading)
    }

    @Test
    fun secondNativeBannerFillsItsOwnView() {
        val container = FrameLayout(activity)
        val inflate = NBannerFan::class.java.getDeclaredMethod("inflateAd", NativeBannerAd::class.java, Activity::class.java, ViewGroup::class.java)
            .apply { isAccessible = true }
        repeat(2) { inflate.invoke(NBannerFan(), NativeBannerAd(activity, "id"), activity, container) }
        assertEquals(1, container.getChildAt(1).findViewById<ViewGroup>(R.id.ad_choices_container)!!.childCount)
    }
}
