package com.valsafen.android.api.timerange

/**
 * A set of time ranges (buffered, played, seekable, cached).
 */
interface TimeRanges
