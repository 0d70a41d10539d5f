package com.valsafen.android.api.source

/**
 * What to play: one or more alternative sources.
 */
class SourceDescription(val sources: List<TypedSource>)

class TypedSource @JvmOverloads constructor(val src: String, val type: SourceType? = null)

enum class SourceType(val mimeType: String) {
    HLS("application/x-mpegurl"),
    DASH("application/dash+xml"),
    MP4("video/mp4")
}
