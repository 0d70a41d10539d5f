package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRanges

/**
 * Ranges as a flat list of start/end pairs in seconds, e.g. [0, 10, 20, 30].
 */
class TimeRangesImpl(private val bounds: List<Double>) : TimeRanges {
    companion object {
        /**
         * The core reports its ranges as a flat start/end array.
         */
        @JvmStatic
        fun fromCoreTimeRanges(coreRanges: DoubleArray): TimeRangesImpl = TimeRangesImpl(coreRanges.toList())
    }
}
