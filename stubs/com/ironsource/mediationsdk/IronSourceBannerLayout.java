// Stand-in for IronSource's com.ironsource.mediationsdk.IronSourceBannerLayout (the SDK is not served here): an empty frame.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Context context) {
        super(context);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
    }
}
