package com.evrelin.data.clean.model.dto

/**
 * value holds the network name used in the remote ad config (adsName, backupAdsName) and in the
 * analytics events.
 */
enum class AdsName(var value: String) {
    /**
     * Same strings as the typeAds constants of InterstitialEventListener.
     */
    AD_IRON("iron"),
    AD_MOD("admob"),
    AD_FAN("fb"),
    AD_MAX("max_ad")
}
