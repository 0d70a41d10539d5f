/*
 * Drives one ExoPlayer and turns its callbacks into player events. load() cancels any pending
 * load, stops the old track and reports Loading. A main-thread coroutine then resolves a media
 * reference through MediaReferenceLookup, or takes a raw URL as is, and prepares the player. The
 * listener then reports Loaded once, plus Play, Pause, Buffering and Ended; lastState and
 * loadedSent keep repeated and stale reports out. Session queue commands and the playback preparer
 * reach the same load path, and every event leaves through send().
 */
package be.zaltator.player.audio

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import be.zaltator.mobile.lib.data.MediaInfo
import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.audio.model.Playlist
import be.zaltator.player.core.AnalyticsEvent
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactory
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.PlayerAction
import be.zaltator.player.core.PlayerRange
import be.zaltator.player.core.VrtAudioPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one audio player: plays with ExoPlayer, publishes a media session (with the playlist
 * as its queue) and hands its events to the added handlers and to a handler from each factory of
 * EventHandlerFactoryRegistry. setup() must run before anything is loaded.
 */
object VrtAudioPlayer : VrtAudioPlayerController {

    /** Answers the media browser service (cars): what to show and what to play. */
    interface MediaBrowserDelegate {
        fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): MediaBrowserServiceCompat.BrowserRoot?
        suspend fun onLoadChildren(parentId: String): List<MediaBrowserCompat.MediaItem>
        /**
         * These three are awaited in playbackPreparer. A null from configForMediaId or
         * idAndConfigForSearch leaves playback untouched.
         */
        suspend fun configForMediaId(mediaId: String): AudioConfiguration?
        suspend fun playlistForMediaId(mediaId: String): Playlist?
        suspend fun idAndConfigForSearch(query: String): Pair<String, AudioConfiguration>?
    }

    /**
     * Period of the TimeUpdate events while playing, twice a second.
     */
    private const val TIME_UPDATE_INTERVAL_MS = 500L
    /** Skipping to the previous track later than this into a track restarts the track instead. */
    private const val RESTART_THRESHOLD_MS = 3000L

    /**
     * SupervisorJob keeps one failed load from cancelling the scope. Main.immediate runs coroutine
     * code in place when it is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Main-thread handler that posts the repeating timeUpdate runnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Filled by addEventHandler without duplicates. These handlers receive each event before the
     * factory-made ones.
     */
    private val eventHandlers = CopyOnWriteArrayList<EventHandler>()
    /**
     * One handler per registered factory, in insertion order. setup() creates each one only once,
     * until destroy() clears the map.
     */
    private val factoryHandlers = LinkedHashMap<EventHandlerFactory, EventHandler>()
    /**
     * Context from the last setup(), kept so that load() can rebuild the player after destroy().
     */
    private var appContext: Context? = null
    /**
     * Null before setup() and after destroy(). Playback calls then do nothing or report defaults.
     */
    private var exoPlayer: ExoPlayer? = null
    private var mediaSessionConnector: MediaSessionConnector? = null
    private var queueNavigator: VrtQueueNavigator? = null
    private var currentPlaylist: Playlist? = null
    /**
     * Whether the end of a track loads the playlist's next one.
     */
    private var autoPlayNext = true
    /**
     * Lookup answer for the current track. It is null for plain URLs and until the lookup returns.
     */
    private var mediaInfo: MediaInfo? = null
    /**
     * Cancelled when another load starts and on destroy(), so a slow lookup cannot set a stale
     * track.
     */
    private var loadJob: Job? = null
    /**
     * Set on the first READY after a load, so Loaded goes out once per track and Pause is only
     * reported after loading.
     */
    private var loadedSent = false
    /**
     * State of the last StateUpdated sent. It drops repeated Play events and orders Play and
     * Buffering around a resume.
     */
    private var lastState: VrtPlayerState? = null
    /**
     * Kept apart from muting so that unmuting restores the chosen level.
     */
    private var volumeLevel = 1f
    private var muted = false

    /**
     * Consulted by playbackPreparer; while it is null, prepare-from-id and search requests do
     * nothing.
     */
    internal var browserDelegate: MediaBrowserDelegate? = null
        private set

    internal var mediaSession: MediaSessionCompat? = null
        private set

    /**
     * The track being played or loaded. It is null after destroy(), which silences every event
     * that needs a track.
     */
    override var configuration: AudioConfiguration? = null
        private set

    /**
     * Creates the media session once and the player when there is none (again after destroy());
     * picks up factories registered since.
     */
    fun setup(context: Context) {
        // Only the application context is kept, since this object outlives any screen.
        val ctx = context.applicationContext
        appContext = ctx
        if (mediaSession == null) {
            val session = MediaSessionCompat(ctx, "VrtAudioPlayer").apply { isActive = true }
            val connector = MediaSessionConnector(session)
            // Queue callbacks from the session route back into load, nextTrack, previousTrack and
            // setCurrentTime.
            val navigator = object : VrtQueueNavigator(ctx, session, connector, scope) {
                override fun onSkipToItem(player: Player, audioConfiguration: AudioConfiguration) =
                    load(audioConfiguration, true, null)

                override fun onSkipToNext(player: Player) = nextTrack()

                override fun onSkipToPrevious(player: Player, hasPreviousItem: Boolean) {
                    // Before 3000 ms into a track that has one before it, this goes back a track.
                    // At 4200 ms, or on the first track, it seeks to 0.
                    if (hasPreviousItem && player.currentPosition < RESTART_THRESHOLD_MS) previousTrack() else setCurrentTime(0.0)
                }
            }
            connector.setQueueNavigator(navigator)
            connector.setPlaybackPreparer(playbackPreparer)
            mediaSession = session
            mediaSessionConnector = connector
            queueNavigator = navigator
            // Hands the navigator any playlist and track set before the session existed.
            navigator.setPlaylist(currentPlaylist, configuration)
        }
        // Runs again after destroy() released the player, and the existing connector gets the new
        // player.
        if (exoPlayer == null) {
            val player = ExoPlayer.Builder(ctx).build()
            player.addListener(playerListener)
            mediaSessionConnector?.setPlayer(player)
            exoPlayer = player
        }
        // Factories registered after an earlier setup() get a handler now, and existing handlers
        // are kept.
        EventHandlerFactoryRegistry.factories.forEach { factory ->
            factoryHandlers.getOrPut(factory) { factory.create(ctx, this) }
        }
    }

    /**
     * Sets up on demand, then loads with autoplay. onLoaded runs once the item is handed to the
     * player, not once it is ready.
     */
    fun loadSourceWithContext(context: Context, config: AudioConfiguration, onLoaded: (() -> Unit)? = null) {
        setup(context)
        load(config, true, onLoaded)
    }

    override fun loadSource(config: Configuration, autoPlayOverride: Boolean?) {
        // Any other Configuration throws IllegalArgumentException.
        require(config is AudioConfiguration) { "VrtAudioPlayer plays an AudioConfiguration" }
        load(config, autoPlayOverride ?: true, null)
    }

    private fun load(config: AudioConfiguration, autoPlay: Boolean, onLoaded: (() -> Unit)?) {
        // Rebuilds the player after destroy() if a context was kept. Before any setup(), the check
        // below throws.
        if (exoPlayer == null) appContext?.let { setup(it) }
        val player = checkNotNull(exoPlayer) { "VrtAudioPlayer.setup() must run first" }
        // Cancelling the previous job keeps its lookup from setting a media item over this one.
        loadJob?.cancel()
        // The previous track stops, so its READY can't pass for the new track's.
        player.stop()
        stopTimeUpdates()
        configuration = config
        // Cleared so that Loaded and isLivestream do not report the previous track's lookup.
        mediaInfo = null
        loadedSent = false
        // Loading goes out synchronously with the new configuration, before any network call.
        send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Loading, config))
        queueNavigator?.setCurrentAudioConfig(config)
        sendPlaylistUpdate()
        loadJob = scope.launch {
            // A plain URL plays as given. A media reference is resolved first, and its answer is
            // kept for the title and for Loaded.
            val streamUrl = when (val uri = config.mediaUri) {
                is MediaUri.Url -> uri.rawUri
                is MediaUri.Vrt -> try {
                    MediaReferenceLookup.lookUp(uri.mediaReference, config).also { mediaInfo = it }.streamUrl
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed lookup is sent as an Error and leaves the player stopped, with no
                    // item.
                    send(VrtPlayerEvent.Error(e.message, config, e))
                    return@launch
                }
            }
            // Title and artwork from the configuration win. The looked-up title fills in only when
            // the configuration has none.
            val metadata = MediaMetadata.Builder()
                .setTitle(config.metaData?.title ?: mediaInfo?.title)
                .setArtworkUri(config.metaData?.image?.let(Uri::parse))
                .build()
            // The media id is the configuration's raw URI, while the URI played may be the
            // resolved stream.
            player.setMediaItem(
                MediaItem.Builder().setUri(streamUrl).setMediaId(config.mediaUri.rawUri).setMediaMetadata(metadata).build()
            )
            player.prepare()
            // With autoPlay false, the track is prepared and left paused.
            player.playWhenReady = autoPlay
            onLoaded?.invoke()
        }
    }

    override fun addEventHandler(handler: EventHandler) {
        if (!eventHandlers.contains(handler)) eventHandlers.add(handler)
    }

    override fun removeEventHandler(handler: EventHandler) {
        eventHandlers.remove(handler)
    }

    private fun send(event: VrtPlayerEvent) {
        // lastState changes before delivery, so player calls made from inside a handler already
        // see the new state.
        if (event is VrtPlayerEvent.StateUpdated) lastState = event.state
        (eventHandlers + factoryHandlers.values).forEach { it.handle(event, event.configuration) }
    }

    // Playback

    override val isCast = false

    /**
     * Converts milliseconds to seconds, e.g. 185000 ms gives 185.0. It is NaN without a player or
     * while ExoPlayer has no duration.
     */
    override val duration: Double
        get() = exoPlayer?.duration?.takeIf { it != C.TIME_UNSET }?.div(1000.0) ?: Double.NaN

    /**
     * Live if either ExoPlayer's current item or the lookup says so.
     */
    override val isLivestream: Boolean
        get() = exoPlayer?.isCurrentMediaItemLive == true || mediaInfo?.live == true

    override val isPlayingAd = false

    override val bandwidth: Int? = null

    /**
     * Zero when no audio format is known or its bitrate is not positive.
     */
    override val bitrate: Int
        get() = exoPlayer?.audioFormat?.bitrate?.takeIf { it > 0 } ?: 0

    override fun currentTime(): Double = (exoPlayer?.currentPosition ?: 0L) / 1000.0

    override fun play() {
        val player = exoPlayer ?: return
        // After the end the track plays again from its start.
        if (player.playbackState == Player.STATE_ENDED) configuration?.let { return load(it, true, null) }
        // After stop() or a playback error the player is idle and must be prepared again before
        // play() has any effect.
        if (player.playbackState == Player.STATE_IDLE && configuration != null) player.prepare()
        player.play()
    }

    override fun pause() {
        exoPlayer?.pause()
    }

    override fun togglePlayPause() {
        if (exoPlayer?.isPlaying == true) pause() else play()
    }

    /**
     * Paused means no play request, so a track buffering with a play request is not paused.
     */
    override fun isPaused(): Boolean = exoPlayer?.playWhenReady != true

    override fun stop() {
        // ExoPlayer's stop() keeps the media item, so play() can prepare it again.
        exoPlayer?.stop()
        stopTimeUpdates()
        configuration?.let { send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Stop, it)) }
    }

    /**
     * Releases the player and disposes the handlers made by the factories; setup() makes new ones.
     * The media session, the added handlers and the playlist stay.
     */
    override fun destroy() {
        loadJob?.cancel()
        stopTimeUpdates()
        mediaSessionConnector?.setPlayer(null)
        exoPlayer?.release()
        exoPlayer = null
        // Closed is sent before configuration is cleared, so handlers get the track that closed.
        configuration?.let { send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Closed, it)) }
        configuration = null
        mediaInfo = null
        factoryHandlers.values.forEach { it.dispose() }
        factoryHandlers.clear()
    }

    /**
     * An unknown duration gives the empty range 0 to 0.
     */
    override fun seekableRange(): PlayerRange = PlayerRange(0.0, duration.takeIf { !it.isNaN() } ?: 0.0)

    override fun bufferedRange(): PlayerRange = PlayerRange(0.0, (exoPlayer?.bufferedPosition ?: 0L) / 1000.0)

    override fun setCurrentTime(newCurrentTime: Double) {
        // Seconds to milliseconds, truncated, e.g. 12.3456 becomes 12345 ms.
        exoPlayer?.seekTo((newCurrentTime * 1000).toLong())
    }

    override fun seekBy(time: Double) {
        // Clamped at zero: at 4 s, seekBy(-10) seeks to 0. The end is not clamped here.
        setCurrentTime(maxOf(0.0, currentTime() + time))
    }

    fun seekToEnd() {
        // Does nothing while the duration is unknown.
        exoPlayer?.duration?.takeIf { it != C.TIME_UNSET }?.let { exoPlayer?.seekTo(it) }
    }

    override var volume: Float
        get() = volumeLevel
        set(value) {
            volumeLevel = value
            applyVolume()
        }

    override var isMuted: Boolean
        get() = muted
        set(value) {
            muted = value
            applyVolume()
        }

    private fun applyVolume() {
        // Muting sets the player to zero but keeps volumeLevel, so unmuting brings back the chosen
        // level.
        exoPlayer?.volume = if (muted) 0f else volumeLevel
        // The event carries the muted flag and the kept level, not the level the player actually
        // uses.
        configuration?.let { send(VrtPlayerEvent.VolumeChanged(muted, volumeLevel, it)) }
    }

    override var playbackSpeed: Double
        get() = (exoPlayer?.playbackParameters?.speed ?: 1f).toDouble()
        set(value) {
            // Without a player the speed is dropped, and the getter reads 1.0.
            exoPlayer?.setPlaybackSpeed(value.toFloat())
        }

    /**
     * The JvmName keeps this from clashing on the JVM with the property setter of the same name
     * and signature.
     */
    @JvmName("applyPlaybackSpeed")
    fun setPlaybackSpeed(speed: Double) {
        playbackSpeed = speed
    }

    // Playlist

    /** autoPlay starts the first track. */
    fun setPlaylist(playlist: Playlist?, autoPlay: Boolean) {
        // Kept even without a player, so a later setup() passes it to the session queue.
        currentPlaylist = playlist
        queueNavigator?.setPlaylist(playlist, configuration)
        val first = playlist?.tracks?.firstOrNull()
        // With autoplay and a player, the first track loads, and load() sends the playlist update.
        // Otherwise the update goes out now, and only if a track is current.
        if (autoPlay && first != null && exoPlayer != null) load(first, true, null) else sendPlaylistUpdate()
    }

    fun clearPlaylist() = setPlaylist(null, false)

    fun setAutoPlayNextTrack(autoPlay: Boolean) {
        autoPlayNext = autoPlay
    }

    fun nextTrack() {
        val playlist = currentPlaylist ?: return
        val current = configuration
        // With no current track, the playlist starts at its first track. On the last track nothing
        // happens.
        val next = (if (current == null) playlist.tracks.firstOrNull() else playlist.getNextTrack(current)) ?: return
        // The action names the track being left, or the first track when none was playing.
        send(VrtPlayerEvent.Action(PlayerAction.NextTrack, current ?: next))
        load(next, true, null)
    }

    fun previousTrack() {
        val current = configuration ?: return
        // Nothing happens without a playlist or on its first track.
        val previous = currentPlaylist?.getPreviousTrack(current) ?: return
        send(VrtPlayerEvent.Action(PlayerAction.PreviousTrack, current))
        load(previous, true, null)
    }

    private fun sendPlaylistUpdate() {
        // No current track means no update. With no playlist, the update says count 0, index -1
        // and no neighbours.
        val config = configuration ?: return
        val playlist = currentPlaylist
        send(
            VrtPlayerEvent.PlaylistUpdate(
                count = playlist?.tracks?.size ?: 0,
                index = playlist?.indexOfTrack(config) ?: -1,
                hasNext = playlist?.getNextTrack(config) != null,
                hasPrevious = playlist?.getPreviousTrack(config) != null,
                config = config
            )
        )
    }

    fun setMediaBrowserDelegate(delegate: MediaBrowserDelegate?) {
        browserDelegate = delegate
    }

    // Events from ExoPlayer

    private val durationOrNull: Double? get() = duration.takeIf { !it.isNaN() }

    /**
     * Each run posts the next one, so only removeCallbacks ends the loop.
     */
    private val timeUpdate = object : Runnable {
        override fun run() {
            configuration?.let { send(VrtPlayerEvent.TimeUpdate(currentTime(), durationOrNull, it)) }
            handler.postDelayed(this, TIME_UPDATE_INTERVAL_MS)
        }
    }

    /**
     * Called before every new post and on stop, end, load and destroy, so at most one loop runs.
     */
    private fun stopTimeUpdates() = handler.removeCallbacks(timeUpdate)

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val config = configuration ?: return
            when (playbackState) {
                // Buffering while paused is not reported: play() reports it after the resume.
                Player.STATE_BUFFERING -> if (lastState !is VrtPlayerState.Pause) {
                    send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Buffering(config), config))
                }
                // Only the first READY after a load counts. READY after a seek or a rebuffer is
                // not a new Loaded.
                Player.STATE_READY -> if (!loadedSent) {
                    loadedSent = true
                    send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Loaded(mediaInfo), config))
                }
                Player.STATE_ENDED -> {
                    stopTimeUpdates()
                    send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Ended(), config))
                    // Ended is reported first. With autoplay on and a next track, that track then
                    // loads.
                    if (autoPlayNext && currentPlaylist?.getNextTrack(config) != null) nextTrack()
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val config = configuration ?: return
            // Time updates stop whenever playing stops and restart when it resumes.
            stopTimeUpdates()
            if (isPlaying) {
                // Skipped if Play was already reported, e.g. by the resume path in
                // onPlayWhenReadyChanged.
                if (lastState !is VrtPlayerState.Play) {
                    send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Play(durationOrNull, isLivestream, false), config))
                }
                handler.post(timeUpdate)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            val config = configuration ?: return
            val state = exoPlayer?.playbackState
            // A pause counts only after Loaded and while the player is neither idle nor ended. So
            // load(config, false) before READY is not reported as a pause.
            if (!playWhenReady && loadedSent && state != Player.STATE_IDLE && state != Player.STATE_ENDED) {
                send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Pause(currentTime(), durationOrNull, false), config))
            } else if (playWhenReady && lastState is VrtPlayerState.Pause) {
                // The play request after a pause is the resume; buffering, if any, comes after it.
                send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Play(durationOrNull, isLivestream, false), config))
                // Sends Buffering after Play, replacing the Buffering that onPlaybackStateChanged
                // held back while paused.
                if (state == Player.STATE_BUFFERING) send(VrtPlayerEvent.StateUpdated(VrtPlayerState.Buffering(config), config))
            }
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
            val config = configuration ?: return
            // Only seeks are reported; other position jumps, such as track transitions, are not.
            if (reason != Player.DISCONTINUITY_REASON_SEEK) return
            // Seeking passes duration, which may be NaN. SeekEnd passes null for an unknown
            // duration.
            send(VrtPlayerEvent.Analytics(AnalyticsEvent.Seeking(oldPosition.positionMs / 1000.0, duration), config))
            send(VrtPlayerEvent.Analytics(AnalyticsEvent.SeekEnd(newPosition.positionMs / 1000.0, durationOrNull), config))
        }

        override fun onPlayerError(error: PlaybackException) {
            configuration?.let { send(VrtPlayerEvent.Error(error.message, it, error)) }
        }
    }

    // Playing what the media browser (a car) asks for

    private val playbackPreparer = object : MediaSessionConnector.PlaybackPreparer {
        // Covers playing and preparing from a media id or a search. Preparing from a URI is not
        // offered.
        override fun getSupportedPrepareActions(): Long =
            PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

        override fun onPrepare(playWhenReady: Boolean) {
            // A plain prepare re-prepares the current track only when there is one.
            if (configuration == null) return
            exoPlayer?.prepare()
            exoPlayer?.playWhenReady = playWhenReady
        }

        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            val delegate = browserDelegate ?: return
            scope.launch {
                // A media id the delegate does not know ends here with nothing changed.
                val config = delegate.configForMediaId(mediaId) ?: return@launch
                // The playlist is set without autoplay before loading, so load() reports the
                // chosen track's place in it.
                delegate.playlistForMediaId(mediaId)?.let { setPlaylist(it, false) }
                load(config, playWhenReady, null)
            }
        }

        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
            val delegate = browserDelegate ?: return
            scope.launch {
                // The search answer's id picks the playlist, the same way a media id does.
                val (mediaId, config) = delegate.idAndConfigForSearch(query) ?: return@launch
                delegate.playlistForMediaId(mediaId)?.let { setPlaylist(it, false) }
                load(config, playWhenReady, null)
            }
        }

        // Left empty, since URI preparation is not among the supported actions.
        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {}

        // No custom commands are handled.
        override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?) = false
    }
}
