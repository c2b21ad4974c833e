package com.evrelin.data.clean.listener

import android.view.ViewGroup

abstract class AdsEventListener {
    /**
     * Takes the container so the handler can act on the view whose banner failed.
     */
    abstract fun onAdBannerFailed(container: ViewGroup)
}
