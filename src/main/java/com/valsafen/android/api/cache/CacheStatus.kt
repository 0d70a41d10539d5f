package com.valsafen.android.api.cache

/**
 * INITIALISED once the stored caching tasks have been read.
 */
enum class CacheStatus { UNINITIALISED, INITIALISED }
