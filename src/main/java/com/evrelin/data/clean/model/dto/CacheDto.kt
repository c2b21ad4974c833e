package com.evrelin.data.clean.model.dto

/**
 * The remote "cache_config" value: how long, in seconds, the cached ad list stays fresh, and
 * whether the next run must refresh it whatever its age.
 */
data class CacheDto(
    var cacheTime: Long = 0,
    var forgeUpdate: Boolean = false
)
