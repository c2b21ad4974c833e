// Stand-in for AppLovin's com.applovin.mediation.MaxAd (the SDK is not served here).
package com.applovin.mediation;

public interface MaxAd {
}
