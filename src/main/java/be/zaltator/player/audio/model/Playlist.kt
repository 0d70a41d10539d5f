package be.zaltator.player.audio.model

/** Tracks played one after the other; a track is known by its media URI. */
data class Playlist(val tracks: List<AudioConfiguration>) {

    /** -1 when the track is null or not in the playlist. */
    fun indexOfTrack(track: AudioConfiguration?): Int =
        track?.let { tracks.indexOfFirst { it.mediaUri.rawUri == track.mediaUri.rawUri } } ?: -1

    /** The track after current; the first track when current is not in the playlist. */
    fun getNextTrack(current: AudioConfiguration): AudioConfiguration? =
        tracks.getOrNull(indexOfTrack(current) + 1)

    fun getPreviousTrack(current: AudioConfiguration): AudioConfiguration? =
        indexOfTrack(current).takeIf { it > 0 }?.let { tracks[it - 1] }
}
