/*
 * Declares callbacks for interstitial load, dismiss and failure, each given two strings; the
 * companion holds fixed string tags for ad sources.
 */
package com.evrelin.data.clean.listener

interface InterstitialEventListener {
    fun onAdLoaded(param: String, typeAds: String)
    fun onAdDismiss(param: String, typeAds: String)
    fun onAdFailed(param: String, typeAds: String)

    companion object {
        const val MAX_AD = "max_ad"
        const val ADMOB = "admob"
        const val FAN = "fb"
        const val IRON = "iron"
        const val OPEN_ADS = "openads"
    }
}
