package be.zaltator.player.eba

import be.zaltator.eba.schemas.ContentBrand
import be.zaltator.eba.schemas.MediaSubtype
import kotlin.math.floor

/** The subtype named by a tracking context value (case-insensitive), null if there is none. */
internal fun safeMediaSubType(value: String): MediaSubtype? =
    MediaSubtype.values().firstOrNull { it.name.equals(value, ignoreCase = true) }

/** The brand whose name or eba name is the given value (case-insensitive), null if there is none. */
internal fun safeContentBrand(value: String): ContentBrand? =
    ContentBrand.values().firstOrNull { it.name.equals(value, ignoreCase = true) || it.ebaName.equals(value, ignoreCase = true) }

/** Share of the duration between two on demand session updates: one at each tenth of the media. */
private const val MARKER_SHARE = 0.1

/**
 * On demand media sends a session update when the playhead has crossed a marker (a tenth of the
 * duration) since the last update; the playhead at the last update is taken as the current
 * position minus the seconds that have passed since.
 */
internal fun shouldTrackOnDemandSessionUpdate(
    duration: Double,
    currentTime: Double,
    nowSeconds: Long,
    lastUpdateSeconds: Int?
): Boolean {
    if (duration.isNaN() || duration <= 0.0) return false
    val previousTime = (currentTime - (nowSeconds - (lastUpdateSeconds ?: 0))).coerceAtLeast(0.0)
    val marker = { time: Double -> floor(time / (duration * MARKER_SHARE)) }
    return marker(currentTime) > marker(previousTime)
}
