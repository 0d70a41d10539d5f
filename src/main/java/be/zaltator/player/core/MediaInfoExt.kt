package be.zaltator.player.core

import be.zaltator.mobile.lib.data.MediaInfo

/** Duration in seconds for analytics; null for live streams or when unknown. */
fun MediaInfo.getAnalyticsDuration(): Double? = if (live) null else duration

fun MediaInfo.isLive(): Boolean = live
