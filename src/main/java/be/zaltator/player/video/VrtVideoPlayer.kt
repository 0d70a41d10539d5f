/*
 * Wraps one SDK player in a view and drives it through the controller interface. loadSource
 * replaces the event proxy and announces Loading. It then either sets a raw stream URL at once or,
 * for a media reference, resolves it in a main-thread coroutine before setting the stream. Every
 * event, whether from the proxy or raised here, passes through dispatch, which may first leave
 * fullscreen and then fans out to the added handlers and the factory handlers. Fullscreen moves
 * this same view between parents: enterFullscreen starts the activity, the activity calls
 * showFullscreenIn, and only showInline moves it back. destroy ends all of this, and the scope
 * cannot be relaunched afterwards.
 */
package be.zaltator.player.video

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout

import be.zaltator.player.audio.MediaReferenceLookup
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.PlayerRange
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState
import be.zaltator.player.core.VrtVideoPlayerController
import be.zaltator.player.core.VrtVideoPresentationMode
import be.zaltator.player.video.ext.findContext
import be.zaltator.player.video.ext.isLivestream
import be.zaltator.player.video.model.VideoConfiguration
import be.zaltator.player.video.valsafen.TheoEventListenerProxy

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TrackListChangeEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.player.RoutingPlayer

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A view that plays a VideoConfiguration through the ValsaFen SDK's RoutingPlayer (built as the
 * SDK builds it, rendering into this view). The player's events, mapped by TheoEventListenerProxy,
 * go to the handlers added here and to one handler from each factory of EventHandlerFactoryRegistry.
 * loadOnInit false (a cast session is running) keeps the configuration without loading it.
 */
class VrtVideoPlayer(
    context: Context,
    configuration: VideoConfiguration,
    loadOnInit: Boolean,
) : FrameLayout(context), VrtVideoPlayerController {

    /**
     * Built at construction with this view as its host. Every control and property below forwards
     * to this one instance.
     */
    val player = RoutingPlayer(context, this, ValsaFenConfig(), LifecycleManager())

    /**
     * Holds the constructor's configuration until the first loadSource, then the last one passed
     * in. stop, destroy and the fullscreen and PiP events report this value.
     */
    override var configuration: VideoConfiguration = configuration
        private set

    val playerController: VrtPlayerController get() = this

    /**
     * Copy-on-write, so a handler may add or remove handlers while dispatch iterates over a
     * snapshot.
     */
    private val eventHandlers = CopyOnWriteArrayList<EventHandler>()
    /**
     * Created once, at construction, with one handler from each registered factory. They get every
     * event after the added handlers, and destroy disposes them.
     */
    private val factoryHandlers: List<EventHandler> =
        EventHandlerFactoryRegistry.factories.map { it.create(context, this) }
    /**
     * Belongs to the current source. loadSource destroys the previous proxy before attaching a new
     * one to dispatch.
     */
    private var proxy: TheoEventListenerProxy? = null
    /**
     * Main-thread scope for media-reference lookups. Once destroy cancels it, any later launch in
     * it is cancelled at once.
     */
    private val scope = MainScope()
    /**
     * The lookup started by the last loadSource. The next call cancels it, so an earlier, slower
     * lookup cannot set its stream over a newer source.
     */
    private var loadJob: Job? = null

    /** The text tracks the player reported, by identity, with their last mode. */
    private val textTracks = LinkedHashSet<TextTrack>()
    /**
     * Adds the track of each list-change event. Nothing here removes tracks, so the set keeps
     * every track reported since construction.
     */
    private val textTrackListener = EventListener<TrackListChangeEvent> { textTracks.add(it.track) }

    /**
     * Stays null until setFullScreenActivity is called, and while it is null enterFullscreen does
     * nothing.
     */
    private var fullScreenActivity: Class<out Activity>? = null
    /**
     * Set only while this view sits in the fullscreen activity. hostActivity prefers it over the
     * context's activity.
     */
    private var fullscreenHost: Activity? = null
    /**
     * Saved by showFullscreenIn so that showInline can put the view back. For example, a view that
     * was child 2 of its parent returns as child 2.
     */
    private var inlineParent: ViewGroup? = null
    private var inlineIndex = 0

    /**
     * Becomes true in showFullscreenIn, not in enterFullscreen, and false again only in
     * showInline.
     */
    override var isFullscreen = false
        private set
    /**
     * Asks the current host activity, so in fullscreen this is the fullscreen activity's mode.
     * With no activity it is false.
     */
    override val isInPip: Boolean get() = hostActivity()?.isInPictureInPictureMode == true
    override val isCast = false
    /**
     * Seconds, as the SDK reports them. It is infinite for a live stream, which isLivestream and
     * seekableRange rely on.
     */
    override val duration: Double get() = player.duration
    override val isLivestream: Boolean get() = player.isLivestream()
    override val isPlayingAd: Boolean get() = player.ads.isPlaying
    override val bandwidth: Int? = null
    override val bitrate = 0
    override val codec: String? = null

    override var volume: Float
        get() = player.volume.toFloat()
        set(value) = player.setVolume(value.toDouble())
    override var isMuted: Boolean
        get() = player.isMuted
        set(value) = player.setMuted(value)
    override var playbackSpeed: Double
        get() = player.playbackRate
        set(value) = player.setPlaybackRate(value)

    /**
     * The track listener is registered before any load, so tracks of the first source are caught.
     */
    init {
        player.textTracks.addEventListener(TextTrackListEventTypes.TRACKLISTCHANGE, textTrackListener)
        if (loadOnInit) loadSource(configuration)
    }

    override fun loadSource(config: Configuration, autoPlayOverride: Boolean?) {
        // Only VideoConfiguration is accepted. Any other Configuration fails here with
        // ClassCastException before any state changes.
        val videoConfig = config as VideoConfiguration
        configuration = videoConfig
        proxy?.destroy()
        proxy = TheoEventListenerProxy(player, videoConfig).also { it.addListener(::dispatch) }
        // Loading goes to the handlers before the source or autoplay are touched.
        dispatch(VrtPlayerEvent.StateUpdated(VrtPlayerState.Loading, videoConfig))
        // A non-null override wins over the configuration's autoPlay.
        player.setAutoplay(autoPlayOverride ?: videoConfig.autoPlay)
        // A lookup still running for an earlier call is dropped. The player keeps its current
        // source until setStream replaces it.
        loadJob?.cancel()
        when (val uri = videoConfig.mediaUri) {
            // A media reference is first turned into its stream by the media services.
            is MediaUri.Vrt -> loadJob = scope.launch {
                val mediaInfo = try {
                    MediaReferenceLookup.lookUp(uri.mediaReference, videoConfig)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Unreachable media services or an answer without a stream.
                    dispatch(VrtPlayerEvent.Error(e.message, videoConfig, e))
                    return@launch
                }
                // Loaded is sent even when streamUrl is null. In that case no source is set and no
                // error follows.
                dispatch(VrtPlayerEvent.StateUpdated(VrtPlayerState.Loaded(mediaInfo), videoConfig))
                mediaInfo.streamUrl?.let { setStream(it) }
            }
            else -> setStream(uri.rawUri)
        }
    }

    /**
     * Sets the URL as the only entry of a new source description, replacing what the player had.
     */
    private fun setStream(url: String) = player.setSource(SourceDescription(listOf(TypedSource(url))))

    /**
     * Runs on the caller's thread. The fullscreen exit is requested before any handler runs, so
     * handlers see Ended after the fullscreen activity has been asked to finish. Each handler gets
     * the configuration carried by the event, which after a reload can differ from the
     * configuration property.
     */
    private fun dispatch(event: VrtPlayerEvent) {
        val state = (event as? VrtPlayerEvent.StateUpdated)?.state
        if (state is VrtPlayerState.Ended && isFullscreen && configuration.uiConfiguration.exitFullscreenOnEnd) {
            exitFullscreen()
        }
        eventHandlers.forEach { it.handle(event, event.configuration) }
        factoryHandlers.forEach { it.handle(event, event.configuration) }
    }

    override fun addEventHandler(handler: EventHandler) {
        // Adding a handler that is already present does nothing, so it is never called twice for
        // one event.
        eventHandlers.addIfAbsent(handler)
    }

    override fun removeEventHandler(handler: EventHandler) {
        eventHandlers.remove(handler)
    }

    override fun currentTime(): Double = player.currentTime

    override fun play() = player.play()

    override fun pause() = player.pause()

    override fun togglePlayPause() = if (isPaused()) play() else pause()

    override fun isPaused(): Boolean = player.isPaused

    override fun stop() {
        player.stop()
        // Stop is sent after the player has been told to stop, with the current configuration.
        dispatch(VrtPlayerEvent.StateUpdated(VrtPlayerState.Stop, configuration))
    }

    override fun destroy() {
        // Closed goes out first, while all handlers are still registered. After that come the
        // proxy, the pending lookup and the player. The factory handlers are disposed last and the
        // added ones dropped, so no handler hears anything afterwards.
        dispatch(VrtPlayerEvent.StateUpdated(VrtPlayerState.Closed, configuration))
        proxy?.destroy()
        proxy = null
        scope.cancel()
        player.destroy()
        factoryHandlers.forEach { it.dispose() }
        eventHandlers.clear()
    }

    override fun setCurrentTime(newCurrentTime: Double) = player.setCurrentTime(newCurrentTime)

    /**
     * Seeks by time seconds, not before the start nor, once the duration is known, past the end.
     */
    override fun seekBy(time: Double) {
        // Examples: at 30 s, seeking by -40 gives max(0, -10) = 0. With a duration of 100 at 95 s,
        // seeking by +10 gives min(105, 100) = 100. For a live stream the end is the current
        // position, so forward seeks stop there.
        val range = seekableRange()
        // When the range is empty, for example both ends at 0 before playback, there is no upper
        // clamp and only the start bound applies.
        setCurrentTime(maxOf(range.start, (currentTime() + time).let { if (range.end > range.start) minOf(it, range.end) else it }))
    }

    /**
     * The SDK's time ranges carry no values here: a stream is seekable from 0 to its duration, a
     * live stream up to the current position.
     */
    override fun seekableRange(): PlayerRange =
        PlayerRange(0.0, duration.takeIf { it.isFinite() } ?: currentTime())

    /**
     * Only spans up to the current position; nothing buffered ahead of it is reported.
     */
    override fun bufferedRange(): PlayerRange = PlayerRange(0.0, currentTime())

    override fun hasTextTracks(): Boolean = textTracks.isNotEmpty()

    /**
     * Reads each track's mode as it is now, so mode changes made elsewhere count too.
     */
    override fun hasActiveTextTracks(): Boolean = textTracks.any { it.mode == TextTrackMode.SHOWING }

    /**
     * Disables the text tracks when one shows, else shows the first one.
     */
    override fun toggleTextTracks() {
        // Turning subtitles off disables every track. Turning them on shows the first track in the
        // order it was first reported.
        if (hasActiveTextTracks()) textTracks.forEach { it.mode = TextTrackMode.DISABLED }
        else textTracks.firstOrNull()?.mode = TextTrackMode.SHOWING
    }

    fun setFullScreenActivity(activity: Class<out Activity>) {
        fullScreenActivity = activity
    }

    fun toggleFullscreen() = if (isFullscreen) exitFullscreen() else enterFullscreen()

    /**
     * Opens the fullscreen activity, which takes this view by showFullscreenIn.
     */
    fun enterFullscreen() {
        // Does nothing until setFullScreenActivity has been called.
        val activity = fullScreenActivity ?: return
        context.startActivity(Intent(context, activity).apply {
            // Without an activity behind the context, the start comes from a non-activity context,
            // which needs a new task.
            if (hostActivity() == null) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    fun exitFullscreen() {
        // Only finishes the host. Outside fullscreen this does nothing. PopoutPlayerActivityWithUi
        // calls showInline from its onDestroy, which moves the view back and clears the fullscreen
        // state.
        fullscreenHost?.finish()
    }

    /**
     * Moves this view into the fullscreen activity's container; showInline moves it back.
     */
    fun showFullscreenIn(activity: Activity, container: ViewGroup) {
        (parent as? ViewGroup)?.let {
            // Parent and index are saved only when the view has a parent.
            inlineParent = it
            inlineIndex = it.indexOfChild(this)
            it.removeView(this)
        }
        // Index 0 keeps the video below views the activity adds afterwards, such as its controls.
        container.addView(this, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        fullscreenHost = activity
        isFullscreen = true
        dispatch(VrtPlayerEvent.PresentationModeChanged(configuration, VrtVideoPresentationMode.FullScreen))
    }

    fun showInline() {
        // Outside fullscreen this returns early, so the view is not moved.
        if (!isFullscreen) return
        (parent as? ViewGroup)?.removeView(this)
        inlineParent?.addView(this, inlineIndex)
        fullscreenHost = null
        isFullscreen = false
        dispatch(VrtPlayerEvent.PresentationModeChanged(configuration, VrtVideoPresentationMode.Inline))
    }

    fun enterPip() {
        // Needs an activity. The PiP mode event is sent right after the request returns.
        val activity = hostActivity() ?: return
        dispatch(VrtPlayerEvent.WillEnterPiP(configuration))
        activity.enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        dispatch(VrtPlayerEvent.PresentationModeChanged(configuration, VrtVideoPresentationMode.PiP))
    }

    /**
     * Looks through context wrappers for an Activity when no fullscreen host is set.
     */
    private fun hostActivity(): Activity? = fullscreenHost ?: context.findContext()
}
