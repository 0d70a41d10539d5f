/*
 * The states a caching task reports, from idle through done, error or evicted.
 */
package com.valsafen.android.api.cache

enum class CachingTaskStatus { IDLE, LOADING, DONE, ERROR, EVICTED }
