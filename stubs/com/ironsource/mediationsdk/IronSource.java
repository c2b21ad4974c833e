// Stand-in for IronSource's com.ironsource.mediationsdk.IronSource (the SDK is not served here).
// It never fills: banner and interstitial loads end in their listeners' failure callbacks, posted to the
// main looper; isInterstitialReady answers false and showInterstitial does nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public final class IronSource {
    public enum AD_UNIT { BANNER, INTERSTITIAL }

    private static InterstitialListener interstitialListener;

    private IronSource() {
    }

    /**
     * Ignores the key and ad units, unlike the real SDK, which initialises those units here.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoadFailed(IronSourceError.noFill());
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(IronSourceError.noFill());
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }
}
