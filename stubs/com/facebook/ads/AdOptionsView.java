// Stand-in for Meta Audience Network's com.facebook.ads.AdOptionsView (the SDK is not served here): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
