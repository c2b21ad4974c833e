package com.evrelin.data.clean.listener

/**
 * Banner events from BannerAds. Every method has an empty default, so a listener overrides only the
 * events it needs. A failed banner ends in onLoadFail(), so the caller can hide its slot.
 */
interface BannerEventListener {
    fun onAdBannerLoaded(param: String, typeAds: String) {}
    /**
     * An override that does not call super never reaches onLoadFail().
     */
    fun onAdBannerFailed(param: String, typeAds: String) {
        onLoadFail()
    }

    fun onAdBannerClose(param: String, typeAds: String) {}
    fun onAdBannerClicked(param: String, typeAds: String) {}
    fun onAdBannerOpened(param: String, typeAds: String) {}
    fun onLoadFail() {}
}
