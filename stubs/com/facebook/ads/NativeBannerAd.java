// Stand-in for Meta Audience Network's com.facebook.ads.NativeBannerAd (the SDK is not served here).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
    }
}
