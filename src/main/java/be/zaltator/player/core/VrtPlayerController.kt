package be.zaltator.player.core

/** The calls every player (local audio, video, cast) answers. Times are in seconds. */
interface VrtPlayerController {
    val configuration: Configuration?
    val isCast: Boolean
    /** NaN while unknown. */
    val duration: Double
    val isLivestream: Boolean
    val isPlayingAd: Boolean
    /** Estimated bandwidth in bits per second, null when unknown. */
    val bandwidth: Int?
    /** Bitrate of the playing stream in bits per second, 0 when unknown. */
    val bitrate: Int
    var volume: Float
    var isMuted: Boolean
    var playbackSpeed: Double

    fun currentTime(): Double
    fun play()
    fun pause()
    fun togglePlayPause()
    fun stop()
    fun destroy()
    fun isPaused(): Boolean
    fun seekableRange(): PlayerRange
    fun bufferedRange(): PlayerRange
    fun setCurrentTime(newCurrentTime: Double)
    fun seekBy(time: Double)
    fun loadSource(config: Configuration, autoPlayOverride: Boolean? = null)
    fun addEventHandler(handler: EventHandler)
    fun removeEventHandler(handler: EventHandler)
}

interface VrtVideoPlayerController : VrtPlayerController, PlayerWithTextTracks {
    val isFullscreen: Boolean
    val isInPip: Boolean
    val codec: String?
}

interface VrtAudioPlayerController : VrtPlayerController

interface PlayerWithTextTracks {
    fun toggleTextTracks()
    fun hasTextTracks(): Boolean
    fun hasActiveTextTracks(): Boolean
}

/** A time range in seconds. */
data class PlayerRange(val start: Double, val end: Double)
