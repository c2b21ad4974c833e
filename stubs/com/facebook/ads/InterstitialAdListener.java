// Stand-in for Meta Audience Network's com.facebook.ads.InterstitialAdListener (the SDK is not served here).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
