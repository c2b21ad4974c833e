// Stand-in for AppLovin's com.applovin.mediation.ads.MaxInterstitialAd (the SDK is not served here).
// It never fills: loadAd ends in MaxAdListener.onAdLoadFailed, posted to the main looper; isReady answers
// false and showAd does nothing.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoadFailed(adUnitId, () -> "No fill (stand-in SDK)");
        });
    }

    public boolean isReady() {
        return false;
    }

    public void showAd() {
    }
}
