package com.valsafen.android.api.source

/**
 * What to play: one or more alternative sources, and the text tracks (subtitles) that go with them.
 */
class SourceDescription @JvmOverloads constructor(
    val sources: List<TypedSource>,
    val textTracks: List<TextTrackDescription> = emptyList()
)

/** A side-loaded text track of a source, at src. */
class TextTrackDescription(val src: String)

class TypedSource @JvmOverloads constructor(val src: String, val type: SourceType? = null)

enum class SourceType(val mimeType: String) {
    HLS("application/x-mpegurl"),
    DASH("application/dash+xml"),
    MP4("video/mp4")
}
