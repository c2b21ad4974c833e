/*
 * Decides on the IO dispatcher whether the ads list stored in preferences is still fresh, and if
 * so copies it into the shared ConfigAllAds.listAdObject. The result is written into the caller's
 * BooleanRef, so the caller can read it after this suspend block returns. Back on the caller's
 * context, a fresh cache runs the pending firstLoadAds callback and clears it. No usable cache
 * resets the mFlurryConfig state instead.
 */
package com.evrelin.data.clean.control

import android.app.Activity

import com.google.gson.Gson
import com.evrelin.data.clean.model.dto.AdsList
import com.evrelin.data.clean.model.dto.CacheDto
import com.evrelin.data.clean.utils.LoggerAds
import com.evrelin.data.clean.utils.PreferUtils

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * hasCache is assigned only in two branches below. On every other path, including an expired
 * cache, it keeps the value the caller passed in.
 */
internal class CacheCheckAction(
    private val hasCache: Ref.BooleanRef,
    private val configAds: ConfigAllAds,
    private val activity: Activity
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            try {
                val cache = PreferUtils.getCacheADS(activity)
                val time = PreferUtils.getCacheTime(activity)
                val cacheDto = PreferUtils.getCacheDto(activity)
                if (cache.isNotBlank()) {
                    // Any non-blank cache starts the first load at once, before the cache is
                    // checked for age. Clearing it keeps the check below from loading again.
                    configAds.firstLoadAds?.invoke()
                    configAds.firstLoadAds = null
                }

                // A negative stored time is treated as no start time yet. The current time in
                // seconds is saved as the start of the cache window, and the cache is reported
                // absent.
                if (time < 0) {
                    PreferUtils.setCacheTime(activity, System.currentTimeMillis() / 1000)
                    hasCache.element = false
                } else {
                    if (cache.isNotBlank()) {
                        val dto = Gson().fromJson(cacheDto, CacheDto::class.java)
                        // Both sides are in seconds. With a stored time of 1000, a current time of
                        // 1250 and a cacheTime of 300, the age is 250, which is under 300, so the
                        // cache is used. At a current time of 1300 the age equals 300 and the
                        // cache is rejected.
                        if (System.currentTimeMillis() / 1000 - time < dto.cacheTime) {
                            if (cache.isNotBlank()) {
                                val list = Gson().fromJson<ArrayList<AdsList>>(
                                    cache,
                                    CacheListType().type
                                )
                                // Replaces the shared list wholesale, so entries from an earlier
                                // load do not remain.
                                ConfigAllAds.listAdObject.clear()
                                ConfigAllAds.listAdObject.addAll(list)
                                hasCache.element = true
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse or read failure is only logged, leaving hasCache false so the state
                // is reset below.
                LoggerAds.d("mFlurryConfig load cache: ${e.stackTraceToString()}")
            }
        }
        // This runs after withContext returns, so the callback and the reset happen on the
        // caller's dispatcher rather than on IO.
        if (hasCache.element) {
            configAds.firstLoadAds?.invoke()
            configAds.firstLoadAds = null
        } else {
            configAds.mFlurryConfig?.resetState()
        }
        LoggerAds.d("mFlurryConfig check cache: ${hasCache.element}")
    }
}
