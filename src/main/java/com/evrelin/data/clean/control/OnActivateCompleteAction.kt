/*
 * Runs when config activation completes. It sets onFetchConfig while the full ads config is
 * reloaded on the IO dispatcher, then clears the flag and logs the size and first entry of the
 * shared list. Finally it runs the pending firstLoadAds callback once and clears it.
 */
package com.evrelin.data.clean.control

import android.app.Activity

import com.evrelin.data.clean.utils.LoggerAds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OnActivateCompleteAction(
    private val configAds: ConfigAllAds,
    private val activity: Activity
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LoggerAds.d("mFlurryConfig onActivateComplete:onFetchConfig running")
        // The flag stays true for the whole IO call. If getAllAdsConfig throws, the reset below is
        // skipped and the flag stays true.
        configAds.onFetchConfig = true
        withContext(Dispatchers.IO) {
            configAds.getAllAdsConfig(activity)
        }
        configAds.onFetchConfig = false
        LoggerAds.d("mFlurryConfig onFetchConfig done")
        LoggerAds.d("mFlurryConfig onFetchConfig flurrySize=${ConfigAllAds.listAdObject.size}, first:${ConfigAllAds.listAdObject.getOrNull(0)?.toString()}")
        LoggerAds.d("mFlurryConfig start load first ads")
        // Clearing the callback after running it means a later caller, such as the cache check,
        // finds null and does not start the first load a second time.
        configAds.firstLoadAds?.invoke()
        configAds.firstLoadAds = null
    }
}
