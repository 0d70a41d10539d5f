/*
 * Extension readers that turn the loosely typed maps React Native hands over into player settings,
 * and a writer for the way back. Every public reader goes through the private type helper, which
 * first checks the key and its type, so a missing key or a value of the wrong type gives false or
 * null instead of throwing. toPlaylist builds each track's MediaUri and passes the track map to
 * toAudioConfig. toWritableMap copies a string map into a map JS can receive.
 */
package com.wellerel

import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.audio.model.Playlist
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.MetaData
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap

// Readers of the maps JS hands the audio player; the keys are listed in the README.

fun ReadableMap.trackProgress(): Boolean = boolean("trackProgress")

fun ReadableMap.trackRemoteProgress(): Boolean = boolean("trackRemoteProgress")

fun ReadableMap.cimPlayerId(): String? = string("cimPlayerId")

fun ReadableMap.cimChannelName(): String? = string("cimChannelName")

fun ReadableMap.cimSection(): String? = string("cimSection")

/** The track at uri, described by title, image, analyticsTitle, analyticsReference, extras and context. */
fun ReadableMap.toAudioConfig(uri: MediaUri): AudioConfiguration? = AudioConfiguration(
    mediaUri = uri,
    metadata = MetaData(
        title = string("title"),
        image = string("image"),
        analyticsTitle = string("analyticsTitle"),
        extras = stringMap("extras")
    ),
    analyticsReference = string("analyticsReference") ?: uri.rawUri,
    context = stringMap("context")
)

/** {tracks: [...]}, each track a url or a mediaReference with the keys of toAudioConfig; null without tracks. */
fun ReadableMap.toPlaylist(): Playlist? {
    // An absent key or a non-array value under tracks gives a null playlist, not an empty one.
    val tracks = if (type("tracks") == ReadableType.Array) getArray("tracks") else null
    tracks ?: return null
    return Playlist((0 until tracks.size()).mapNotNull { index ->
        val track = tracks.getMap(index)
        val uri = track.string("url") ?: track.string("mediaReference")?.let { "vrtmediareference://$it" }
        uri?.let { track.toAudioConfig(MediaUri(it)) }
    })
}

fun Map<String, String>.toWritableMap(): WritableMap =
    Arguments.createMap().also { map -> forEach { (key, value) -> map.putString(key, value) } }

private fun ReadableMap.type(key: String): ReadableType? = if (hasKey(key)) getType(key) else null

/**
 * getBoolean runs only after the type check passes, so a missing or non-boolean key reads as
 * false.
 */
private fun ReadableMap.boolean(key: String): Boolean = type(key) == ReadableType.Boolean && getBoolean(key)

private fun ReadableMap.string(key: String): String? = if (type(key) == ReadableType.String) getString(key) else null

private fun ReadableMap.stringMap(key: String): Map<String, String>? {
    val map = if (type(key) == ReadableType.Map) getMap(key) else null
    // Non-string values are skipped, so {a: "x", b: 2} gives {a=x}. A missing or non-map key gives
    // null rather than an empty map.
    return map?.toHashMap()?.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }?.toMap()
}
