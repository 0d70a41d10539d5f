/*
 * Drives playback on a Cast receiver by forwarding each player-controller call to the remote media
 * client held by the VrtCastManager singleton. Times are converted between the seconds of the
 * controller interface and the milliseconds used by Cast. loadSource serializes the configuration
 * into a JSON custom-data payload, attaches it to both the load options and the MediaInfo, then
 * loads. A seek asked for while nothing can be seeked is stored and becomes the start position of
 * the next load, unless the configuration gives its own start time. Getters fall back to fixed
 * defaults when there is no remote client or media status.
 */
package be.zaltator.player.casting.controllers

import android.net.Uri
import be.zaltator.mobile.lib.model.MediaType
import be.zaltator.player.casting.VideoCastMessage
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.core.ChromecastMediaType
import be.zaltator.player.core.ChromecastSenderInfo
import be.zaltator.player.core.ChromecastSkin
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.PlayerRange
import be.zaltator.player.core.PlayerWithTextTracks
import be.zaltator.player.core.VrtPlayerController
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.common.images.WebImage
import com.google.gson.Gson
import org.json.JSONObject

open class VrtCastPlayerController(configuration: Configuration) : VrtPlayerController, PlayerWithTextTracks {

    override var configuration = configuration
        protected set
    /**
     * Seconds from setCurrentTime that could not be sent as a seek; loadSource converts it to
     * milliseconds and clears it.
     */
    private var pendingCurrentTime: Double? = null
    private var lastMediaId: String? = null
    /**
     * Looked up on every access, so each call sees the manager's current client and status instead
     * of a cached one.
     */
    private val castManager: VrtCastManager
        get() = VrtCastManager.getInstance()

    init {
        // The skin is applied only at construction; configurations later passed to loadSource do
        // not reapply it here.
        configuration.chromecastConfig?.skin?.let {
            castManager.applyCastSkin(it)
        }
    }

    /**
     * Only text-type tracks of the media info the manager currently holds; an empty list when
     * there is no media info or no tracks.
     */
    fun getTextTracks(): List<MediaTrack> {
        return castManager.mediaInfo?.mediaTracks?.filter {
            it.type == MediaTrack.TYPE_TEXT
        } ?: listOf()
    }

    override val isCast = true

    override fun currentTime(): Double {
        // Cast reports milliseconds, so 90500 ms becomes 90.5 seconds; without a client the result
        // is 0.0.
        val timeMs = castManager.remoteMediaClient?.approximateStreamPosition?.toDouble() ?: 0.0
        return timeMs / 1000.0
    }

    override val duration: Double
        get() = (castManager.remoteMediaClient?.streamDuration?.toDouble() ?: 0.0) / 1000.0


    override fun play() {
        castManager.remoteMediaClient?.play()
    }

    override fun pause() {
        castManager.remoteMediaClient?.pause()
    }

    override fun togglePlayPause() {
        if (castManager.remoteMediaClient?.isPlaying == true) {
            pause()
        } else {
            play()
        }
    }

    override val isLivestream: Boolean get() {
        return castManager.remoteMediaClient?.isLiveStream ?: false
    }

    override val isPlayingAd: Boolean get() {
        return castManager.remoteMediaClient?.isPlayingAd ?: false
    }

    override fun seekableRange(): PlayerRange {
        return PlayerRange(
            castManager.remoteMediaClient?.approximateLiveSeekableRangeStart?.div(1000)?.toDouble() ?: 0.0,
            castManager.remoteMediaClient?.approximateLiveSeekableRangeEnd?.div(1000)?.toDouble() ?: -1.0
        )
    }

    override fun setCurrentTime(newCurrentTime: Double) {
        val client = castManager.remoteMediaClient
        // Seeking is sent while media is playing, paused, buffering or loading. An idle player
        // falls through to the else branch, and the next loadSource starts at the position.
        if (client != null && (client.isPlaying || client.isPaused || client.isBuffering ||
                    client.playerState == MediaStatus.PLAYER_STATE_LOADING)) {
            val seekOptions = MediaSeekOptions.Builder()
                .setPosition((newCurrentTime * 1000.0).toLong())
                .build()
            client.seek(seekOptions)
        } else {
            // No active media session to seek in yet; keep the requested position
            pendingCurrentTime = newCurrentTime
        }
    }

    override fun seekBy(time: Double) {
        castManager.remoteMediaClient?.let { client ->
            val currentTime = client.mediaStatus?.streamPosition ?: 0
            val seekOptions = MediaSeekOptions.Builder()
                .setPosition((currentTime + (time * 1000).toLong()))
                .build()
            client.seek(seekOptions)
        }
    }

    override fun bufferedRange(): PlayerRange {
        // Buffered and seekable ranges are the same value on Cast.
        return seekableRange()
    }


    override var volume: Float
        get() = (castManager.mediaStatus?.streamVolume ?: 1.0).toFloat()
        set(newValue) {
            castManager.remoteMediaClient?.setStreamVolume(newValue.toDouble())
        }

    override fun loadSource(config: Configuration, autoPlayOverride: Boolean?) {

        // When the receiver already plays this raw URI, the call returns early and leaves
        // pendingCurrentTime and configuration untouched.
        if (castManager.remoteMediaClient?.currentItem?.media?.contentId == config.mediaUri.rawUri) return

        // A base ending in one or more '/' characters loses them.
        val mediaServices = config.env.mediaServices.trimEnd('/')
        val skinName = config.chromecastConfig?.skin?.skinName ?: ChromecastSkin.VRTMAX.skinName
        val userServicesIdentityToken = config.userServicesIdentityToken
        // A single stream definition whose "sources" value is the ad URL, or null when no ad is
        // configured.
        val ad = listOf(
            mapOf(
                "sources" to config.ad?.url
            )
        )
        val videoIdentityToken = config.videoIdentityToken
        val senderInfo: ChromecastSenderInfo? = config.chromecastConfig?.senderInfo
        val deviceFriendlyName = castManager.deviceFriendlyName() ?: "Chromecast"
        val pssid = config.chromecastConfig?.productSpecificId
        val mediaType = if (config.mediaType == MediaType.Video) ChromecastMediaType.VIDEO else ChromecastMediaType.AUDIO
        val ebaStartSessionId = config.ebaMediaSessionIds.originalMediaSessionId
        val ebaDebuggerCode = config.ebaDebuggerCode

        // Serialized once with Gson, then parsed into a separate JSONObject for the load options
        // and for the media info.
        val customData = Gson().toJson(
            VideoCastMessage(
                mediaServices = mediaServices,
                skinName = skinName,
                videoIdentityToken = videoIdentityToken,
                userServicesIdentityToken = userServicesIdentityToken,
                streamDefs = ad,
                useTablet = true,
                displayName = deviceFriendlyName,
                pssid = pssid,
                mediaType = mediaType,
                senderInfo = senderInfo,
                ebaStartSessionId = ebaStartSessionId,
                ebaDebuggerCode = ebaDebuggerCode
            )
        )

        val options = MediaLoadOptions.Builder()
            .setCustomData(JSONObject(customData))
            .setAutoplay(autoPlayOverride ?: true)

        (config.chromecastConfig?.startTime ?: pendingCurrentTime?.let { (it * 1000).toLong() })?.let {
            options.setPlayPosition(it)
        }
        // Cleared whether or not it was used, so a pending seek applies to at most one load.
        pendingCurrentTime = null

        val loadOptions = options.build()

        // Audio maps to music-track metadata; every other media type maps to movie.
        val mediaInformationType = if (config.mediaType == MediaType.Audio) MediaMetadata.MEDIA_TYPE_MUSIC_TRACK else MediaMetadata.MEDIA_TYPE_MOVIE
        val mediaMetadata = MediaMetadata(mediaInformationType)
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, config.metaData?.title ?: "Unknown title")
        config.metaData?.image?.let {
            mediaMetadata.addImage(WebImage(Uri.parse(it)))
        }
        val mediaUrl = config.mediaUri.rawUri
        // The raw URI is both content id and entity; the content id is what the early return at
        // the top compares against.
        val mediaInfo = MediaInfo.Builder(mediaUrl)
            .setEntity(mediaUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setMetadata(mediaMetadata)
            .setCustomData(JSONObject(customData))
            .build()

        // Without a client nothing is loaded, but the configuration is still replaced below.
        castManager.remoteMediaClient?.load(mediaInfo, loadOptions)
        this.configuration = config
    }

    override var isMuted: Boolean
        get() = castManager.mediaStatus?.isMute ?: false
        set(newValue) {
            castManager.remoteMediaClient?.setStreamMute(newValue)
        }
    override var playbackSpeed: Double
        get() = castManager.mediaStatus?.playbackRate ?: 1.0
        set(newValue) {
            castManager.remoteMediaClient?.setPlaybackRate(newValue)
        }

    override fun stop() {
        castManager.remoteMediaClient?.stop()
    }

    override fun destroy() {
        // Only local state is reset; the remote session is not stopped here.
        lastMediaId = null
    }

    override fun isPaused() = castManager.remoteMediaClient?.isPaused ?: false

    override fun addEventHandler(handler: EventHandler) {

    }

    override fun removeEventHandler(handler: EventHandler) {

    }

    override fun toggleTextTracks() {
        // If any text track is active, every text track id is removed and other active ids such as
        // audio are kept. Otherwise the first text track is added to the active set; with no text
        // tracks nothing changes.
        val textTrackIds = getTextTracks().map { it.id }
        val activeTrackIds = castManager.mediaStatus?.activeTrackIds ?: longArrayOf()
        if (hasActiveTextTracks()) {
            castManager.remoteMediaClient?.let { client ->
                client.setActiveMediaTracks(activeTrackIds.filter {
                    !textTrackIds.contains(it)
                }.toLongArray())
            }
        } else {
            val firstTextTrackId = textTrackIds.firstOrNull()
            firstTextTrackId?.let {
                castManager.remoteMediaClient?.setActiveMediaTracks(activeTrackIds + it)
            }
        }
    }

    override fun hasTextTracks(): Boolean {
        return getTextTracks().isNotEmpty()
    }

    override fun hasActiveTextTracks(): Boolean {
        val textTrackIds = getTextTracks().map { it.id }
        val activeTrackIds = castManager.mediaStatus?.activeTrackIds
        // True when at least one active track id belongs to a text track of the current media.
        return (activeTrackIds?.filter { textTrackIds.contains(it) }?.size ?: 0) > 0
    }

    override val bandwidth: Int? get() {
        return null
    }

    override val bitrate: Int get() {
        return 0
    }
}
