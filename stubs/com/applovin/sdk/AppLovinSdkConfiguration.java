// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkConfiguration (the SDK is not served here).
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
