// Stand-in for Meta Audience Network's com.facebook.ads.Ad (the SDK is not served here).
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
