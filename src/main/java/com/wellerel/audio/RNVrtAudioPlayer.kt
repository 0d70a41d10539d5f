/*
 * Bridges a JavaScript audio API to a native audio player, and turns that player's callbacks back
 * into JavaScript events. Each command from JavaScript is posted to the UI thread. Loading and
 * transport commands go through the cast-capable wrapper, while playlist, speed and seek-to-end
 * commands call the static VrtAudioPlayer directly, and most of those are skipped while a cast
 * session is connected. initialize should run first, because it registers this module as the
 * player's event handler; until then no events reach JavaScript. onTimeUpdate caches the duration
 * that getDuration later returns.
 */
package com.wellerel.audio

import be.zaltator.mobile.lib.model.Env
import be.zaltator.player.audio.VrtAudioPlayer
import be.zaltator.player.audio.VrtAudioPlayerWithCast
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.video.tracking.progress.ProgressTracker

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.wellerel.VrtPlayerEventHandler
import com.wellerel.cimChannelName
import com.wellerel.cimPlayerId
import com.wellerel.cimSection
import com.wellerel.toAudioConfig
import com.wellerel.toPlaylist
import com.wellerel.toWritableMap
import com.wellerel.trackProgress
import com.wellerel.trackRemoteProgress

class RNVrtAudioPlayer(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), VrtPlayerEventHandler, EventHandler {

    /**
     * Holds the duration from the latest onTimeUpdate. It is 0.0 before the first update and
     * whenever the player reports no duration.
     */
    private var duration: Double = 0.0
    private var cimPlayerId: String = ""
    private var cimChannelName: String = ""
    private var cimSection: String = ""

    // Create a wrapper around the standard player to include Cast functionality
    private val castPlayer: VrtAudioPlayerWithCast = VrtAudioPlayerWithCast(reactContext.applicationContext)

    @ReactMethod
    fun initialize(config: ReadableMap) {
        val trackProgress = config.trackProgress()
        val trackRemoteProgress = config.trackRemoteProgress()
        // These fallback strings replace missing values, so the three fields are never null after
        // initialize.
        this.cimPlayerId = config.cimPlayerId() ?: "No Id"
        this.cimChannelName = config.cimChannelName() ?: "No Name"
        this.cimSection = config.cimSection() ?: "No Section"

        val packageName = reactContext.packageName
        val versionName = reactContext.packageManager.getPackageInfo(packageName, 0).versionName

        // The progress tracker is registered with the global factory registry only when the config
        // asks for it. The remote-progress flag is passed into the tracker rather than registered
        // on its own.
        if (trackProgress) {
            EventHandlerFactoryRegistry.add(
                ProgressTracker(
                    reactContext = reactContext,
                    env = Env.Production,
                    pageInformation = true,
                    trackRemoteProgress = trackRemoteProgress
                )
            )
        }

        // Registration is posted, not done inline, so callbacks can start only after the UI thread
        // runs this block.
        UiThreadUtil.runOnUiThread {
            VrtAudioPlayer.addEventHandler(this)
        }
    }

    @ReactMethod
    fun loadMediaReference(mediaReference: String, config: ReadableMap?) {
        UiThreadUtil.runOnUiThread {
            // setup runs before every load, whichever entry point is used.
            VrtAudioPlayer.setup(reactContext.applicationContext)

            val uri = MediaUri("vrtmediareference://$mediaReference")
            // If config is null, or toAudioConfig yields null, nothing is loaded and nothing is
            // reported back to JavaScript.
            config?.toAudioConfig(uri)?.let {
                castPlayer.loadSourceWithContext(reactContext.applicationContext, it)
            }
        }
    }

    @ReactMethod
    fun loadUrl(streamUrl: String, config: ReadableMap?) {
        UiThreadUtil.runOnUiThread {
            VrtAudioPlayer.setup(reactContext.applicationContext)

            // Unlike loadMediaReference, the URL is passed through unchanged.
            val uri = MediaUri(streamUrl)
            config?.toAudioConfig(uri)?.let {
                // Use castPlayer wrapper
                castPlayer.loadSourceWithContext(reactContext.applicationContext, it)
            }
        }
    }

    // MARK: - Playback Controls

    @ReactMethod
    fun play() {
        UiThreadUtil.runOnUiThread {
            castPlayer.playerController.play()
        }
    }

    @ReactMethod
    fun pause() {
        UiThreadUtil.runOnUiThread {
            castPlayer.playerController.pause()
        }
    }

    @ReactMethod
    fun stop() {
        UiThreadUtil.runOnUiThread {
            castPlayer.playerController.stop()
        }
    }

    @ReactMethod
    fun seekBy(seconds: Double) {
        UiThreadUtil.runOnUiThread {
            // seekBy moves relative to the current position, while seekTo below sets an absolute
            // time through setCurrentTime.
            castPlayer.playerController.seekBy(seconds)
        }
    }

    @ReactMethod
    fun seekTo(seconds: Double) {
        UiThreadUtil.runOnUiThread {
            castPlayer.playerController.setCurrentTime(seconds)
        }
    }

    @ReactMethod
    fun seekToEnd() {
        UiThreadUtil.runOnUiThread {
            // Ignored while casting
            if (VrtCastManager.getInstance().isConnected) return@runOnUiThread
            // This call bypasses the cast wrapper, which is why it is skipped when a cast session
            // is connected.
            VrtAudioPlayer.seekToEnd()
        }
    }

    @ReactMethod
    fun getDuration(promise: Promise) {
        // Resolves at once with the cached value rather than asking the player, so it can lag
        // behind the real duration until the next time update.
        promise.resolve(this.duration)
    }

    // MARK: - Playlist Control

    @ReactMethod
    fun setPlaylist(playlist: ReadableMap, autoPlay: Boolean) {
        UiThreadUtil.runOnUiThread {
            // Ignored while casting
            if (VrtCastManager.getInstance().isConnected) return@runOnUiThread
            // The map is converted to a playlist on the UI thread, just before it is handed over.
            VrtAudioPlayer.setPlaylist(playlist.toPlaylist(), autoPlay)
        }
    }

    @ReactMethod
    fun nextTrack() {
        UiThreadUtil.runOnUiThread {
            if (VrtCastManager.getInstance().isConnected) return@runOnUiThread
            VrtAudioPlayer.nextTrack()
        }
    }

    @ReactMethod
    fun previousTrack() {
        UiThreadUtil.runOnUiThread {
            if (VrtCastManager.getInstance().isConnected) return@runOnUiThread
            VrtAudioPlayer.previousTrack()
        }
    }

    @ReactMethod
    fun clearPlaylist() {
        UiThreadUtil.runOnUiThread {
            // Unlike set, next and previous, clearing is not gated on the cast connection.
            VrtAudioPlayer.clearPlaylist()
        }
    }

    @ReactMethod
    fun setAutoPlayNextTrack(autoPlay: Boolean) {
        UiThreadUtil.runOnUiThread {
            VrtAudioPlayer.setAutoPlayNextTrack(autoPlay)
        }
    }

    // MARK: - Other Controls

    @ReactMethod
    fun setPlaybackSpeed(speed: Double) {
        UiThreadUtil.runOnUiThread {
            VrtAudioPlayer.setPlaybackSpeed(speed)
        }
    }

    // MARK: - Events

    private fun sendEvent(event: RNVrtAudioPlayerEvent, args: WritableMap? = Arguments.createMap()) {
        // Events go out through the device event emitter under the enum's reactNativeEvent name. A
        // null args value is replaced with an empty map, so JavaScript always receives an object.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(event.reactNativeEvent, args ?: Arguments.createMap())
    }

    /**
     * Generic player events are routed into onVrtPlayerEvent from VrtPlayerEventHandler, and the
     * configuration is not passed along.
     */
    override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
        onVrtPlayerEvent(event)
    }

    override fun onEmptyState(config: Configuration) {
        // The payload is the configuration's context converted to a map. A null context reaches
        // JavaScript as an empty map through sendEvent.
        sendEvent(RNVrtAudioPlayerEvent.EMPTY_STATE, config.context?.toWritableMap())
    }

    override fun onPlay(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.PLAY, config.context?.toWritableMap())
    }

    override fun onPause(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.PAUSE, config.context?.toWritableMap())
    }

    override fun onEnded(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.END, config.context?.toWritableMap())
    }

    override fun onClosed(config: Configuration) {
        // A closed player is reported to JavaScript as STOP.
        sendEvent(RNVrtAudioPlayerEvent.STOP, config.context?.toWritableMap())
    }

    override fun onLoading(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.LOADING, config.context?.toWritableMap())
    }

    override fun onLoaded(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.LOADED, config.context?.toWritableMap())
    }

    override fun onNextTrack() {
        sendEvent(RNVrtAudioPlayerEvent.NEXT_TRACK)
    }

    override fun onPreviousTrack() {
        sendEvent(RNVrtAudioPlayerEvent.PREVIOUS_TRACK)
    }

    override fun onBuffering(config: Configuration) {
        sendEvent(RNVrtAudioPlayerEvent.BUFFERING, config.context?.toWritableMap())
    }

    override fun onTimeUpdate(time: Double, duration: Double?) {
        // The cached value and the emitted value differ when duration is null. With time 12.0 and
        // a null duration, getDuration resolves 0.0, while the event carries currentTime 12.0 and
        // duration Infinity.
        this.duration = duration ?: 0.0

        val args = Arguments.createMap().apply {
            putDouble("currentTime", time)
            putDouble("duration", duration ?: Double.POSITIVE_INFINITY)
        }
        sendEvent(RNVrtAudioPlayerEvent.TIME_UPDATE, args)
    }

    override fun onPlaylistUpdate(count: Int, index: Int, hasNext: Boolean, hasPrevious: Boolean) {
        // The playlist position is forwarded as given, with no range checks on index against
        // count.
        val args = Arguments.createMap().apply {
            putInt("count", count)
            putInt("index", index)
            putBoolean("hasNext", hasNext)
            putBoolean("hasPrevious", hasPrevious)
        }
        sendEvent(RNVrtAudioPlayerEvent.PLAYLIST_UPDATE, args)
    }

    /**
     * Both the message and the exception are dropped, so JavaScript only learns that an error
     * occurred.
     */
    override fun onError(error: String?, exception: Exception?) {
        // Send a simple error event without payload
        sendEvent(RNVrtAudioPlayerEvent.ERROR)
    }


    override fun getName(): String {
        // JavaScript looks up this module through the native modules registry under this exact
        // string.
        return "RNVrtAudioPlayer"
    }

    @ReactMethod
    fun addListener(eventName: String?) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    fun removeListeners(count: Int?) {
        // Keep: Required for RN built in Event Emitter Calls.
    }
}
