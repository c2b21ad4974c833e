// Stand-in for Meta Audience Network's com.facebook.ads.NativeAdListener (the SDK is not served here).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
