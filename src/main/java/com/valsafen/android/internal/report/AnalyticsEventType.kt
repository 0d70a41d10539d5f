package com.valsafen.android.internal.report

/**
 * Kinds of analytics events; id is the number written into the report.
 */
internal enum class AnalyticsEventType(val id: Int) {
    NEW_IMPRESSION(0),
    VALSAFEN_ERROR(1),
    VALSAFEN_INVALID_LICENSE(2)
}
