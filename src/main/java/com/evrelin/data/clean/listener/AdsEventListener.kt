package com.evrelin.data.clean.listener

import android.view.ViewGroup

interface AdsEventListener {
    /**
     * Takes the container so the handler can act on the view whose banner failed. By default a
     * failure ends in onAdsDone(), the fallback step of ConfigAllAds.
     */
    fun onAdBannerFailed(container: ViewGroup?) {
        onAdsDone()
    }

    fun onAdsDone() {}
}
