// Stand-in for IronSource's com.ironsource.mediationsdk.ISBannerSize (the SDK is not served here).
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
