/*
 * Connects player events to the analytics reporter. Every player error is reported with the
 * current playback time. After a source change, the first PLAYING event reports a new impression
 * for the first listed source. The isListeningToPlayEvent flag keeps at most one PLAYING listener
 * registered, so several source changes before playback give one impression.
 */
package com.valsafen.android.internal.report

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.player.Player

internal class ImpressionTracker(private val player: Player, private val reporter: AnalyticsReporter) {
    private var isListeningToPlayEvent = false

    private val trackFirstPlaying: EventListener<PlayingEvent> =
        EventListener<PlayingEvent> {
            val source = player.source
            // With no source or an empty source list, the impression goes out with an empty src
            // and a null type.
            val sourceDescription = source?.sources?.getOrNull(0)

            reporter.reportNewImpression(
                sourceDescription?.src ?: "",
                sourceDescription?.type,
                null
            )

            // The listener removes itself, so later PLAYING events add nothing until the next
            // source change re-registers it.
            player.removeEventListener(PlayerEventTypes.PLAYING, trackFirstPlaying)
            isListeningToPlayEvent = false
        }

    init {
        listenForErrors()
        listenForSourceChanges()
    }

    private fun listenForErrors() {
        player.addEventListener(PlayerEventTypes.ERROR) { event -> onPlayerError(event) }
    }

    private fun listenForSourceChanges() {
        player.addEventListener(PlayerEventTypes.SOURCECHANGE) { event -> onSourceChanged(event) }
    }

    private fun onPlayerError(event: ErrorEvent) {
        val currentTime = player.currentTime
        // Playback time is scaled by 1,000 and truncated, e.g. 12.3456 becomes 12345; a null
        // message is sent as an empty string.
        reporter.reportError(event.errorObject.message ?: "", (currentTime * 1_000).toLong(), null)
    }

    private fun onSourceChanged(event: SourceChangeEvent) {
        if (!isListeningToPlayEvent) {
            player.addEventListener(PlayerEventTypes.PLAYING, trackFirstPlaying)
            isListeningToPlayEvent = true
        }
    }
}
