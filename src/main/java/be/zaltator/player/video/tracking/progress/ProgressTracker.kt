/*
 * Each player gets its own PlayerProgress from create. PlayerProgress keeps the position it last
 * reported and narrows the player's events down to progress reports. A time update is reported
 * only once the position has moved at least the interval from that mark, in either direction.
 * Pause and end are always reported, and every report moves the mark. Each report becomes a map
 * sent through React Native's device event emitter.
 */
package be.zaltator.player.video.tracking.progress

import android.content.Context

import be.zaltator.mobile.lib.model.Env
import be.zaltator.player.core.Configuration
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.EventHandlerFactory
import be.zaltator.player.core.MediaUri
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Reports how far each player got to JS as a "progress" device event: every PROGRESS_INTERVAL
 * seconds of playback, and on pause and end. With pageInformation the configuration's tracking
 * context goes along; cast playback is reported only with trackRemoteProgress.
 */
class ProgressTracker(
    private val reactContext: ReactApplicationContext,
    private val env: Env,
    private val pageInformation: Boolean,
    private val trackRemoteProgress: Boolean,
) : EventHandlerFactory {

    /**
     * Called once per player, so positions of different players are kept apart.
     */
    override fun create(context: Context, player: VrtPlayerController): EventHandler = PlayerProgress(player)

    private inner class PlayerProgress(private val player: VrtPlayerController) : EventHandler {
        // Null until the first report, so the first TimeUpdate always goes out.
        private var lastReported: Double? = null

        override fun handle(event: VrtPlayerEvent, configuration: Configuration) {
            // Cast events are dropped before anything else, so they don't move lastReported
            // either.
            if (player.isCast && !trackRemoteProgress) return
            // On end, the player's duration serves as the position when it is known. A NaN
            // duration falls back to the current time, and that report carries no duration.
            val (position, duration) = when (event) {
                is VrtPlayerEvent.TimeUpdate -> {
                    val last = lastReported
                    // Example: after a report at 20 s, updates at 25 and 29.9 are skipped and 30
                    // is reported. A seek back to 5 is also reported, since the distance is
                    // absolute.
                    if (last != null && Math.abs(event.currentTime - last) < PROGRESS_INTERVAL) return
                    event.currentTime to event.duration
                }
                is VrtPlayerEvent.StateUpdated -> when (val state = event.state) {
                    is VrtPlayerState.Pause -> state.currentTime to state.durationSec
                    is VrtPlayerState.Ended -> player.duration.takeIf { !it.isNaN() }.let { (it ?: player.currentTime()) to it }
                    else -> return
                }
                else -> return
            }
            lastReported = position
            report(configuration, position, duration)
        }

        private fun report(configuration: Configuration, position: Double, duration: Double?) {
            val args = Arguments.createMap().apply {
                val uri = configuration.mediaUri
                // A media reference is sent as is; for any other URI the raw URI fills this field.
                putString("mediaReference", (uri as? MediaUri.Vrt)?.mediaReference ?: uri.rawUri)
                putString("mediaServices", env.mediaServices)
                putDouble("position", position)
                // When the duration is unknown the key is left out rather than sent as null.
                duration?.let { putDouble("duration", it) }
                putBoolean("remote", player.isCast)
                if (pageInformation) {
                    val page = Arguments.createMap()
                    // A configuration without a context sends an empty pageInformation map.
                    configuration.context?.forEach { (key, value) -> page.putString(key, value) }
                    putMap("pageInformation", page)
                }
            }
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(EVENT_NAME, args)
        }
    }

    companion object {
        /**
         * The name JS listens for on the device event emitter.
         */
        const val EVENT_NAME = "progress"
        /** Seconds of playback between two reports. */
        const val PROGRESS_INTERVAL = 10.0
    }
}
