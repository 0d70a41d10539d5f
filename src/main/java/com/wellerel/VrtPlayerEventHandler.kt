/*
 * Splits the player's single event stream into one plain callback per state, track action, time
 * update, playlist change or error, so an implementer never matches event types. onVrtPlayerEvent
 * is the only dispatcher, and the abstract methods are the hooks it calls. Event kinds it does not
 * match reach the else branch and are dropped.
 */
package com.wellerel

import be.zaltator.player.core.Configuration
import be.zaltator.player.core.PlayerAction
import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.core.VrtPlayerState

/**
 * Player events as plain callbacks; onVrtPlayerEvent sorts each event into them. Events without a
 * callback are ignored.
 */
interface VrtPlayerEventHandler {
    fun onEmptyState(config: Configuration)
    fun onPlay(config: Configuration)
    fun onPause(config: Configuration)
    fun onEnded(config: Configuration)
    fun onClosed(config: Configuration)
    fun onLoading(config: Configuration)
    fun onLoaded(config: Configuration)
    fun onBuffering(config: Configuration)
    fun onNextTrack()
    fun onPreviousTrack()
    fun onTimeUpdate(time: Double, duration: Double?)
    /**
     * The event's count, index and neighbour flags are passed on as they are, with no range check
     * here.
     */
    fun onPlaylistUpdate(count: Int, index: Int, hasNext: Boolean, hasPrevious: Boolean)
    fun onError(error: String?, exception: Exception?)

    fun onVrtPlayerEvent(event: VrtPlayerEvent) {
        // Read once, because every state callback gets the configuration of the event that
        // triggered it.
        val config = event.configuration
        // Stop and Closed both go to onClosed, so a handler cannot tell them apart. A MediaError
        // reaches onError with its exception's message as the text, and that message may be null.
        when (event) {
            is VrtPlayerEvent.StateUpdated -> when (event.state) {
                is VrtPlayerState.None -> onEmptyState(config)
                is VrtPlayerState.Loading -> onLoading(config)
                is VrtPlayerState.Loaded -> onLoaded(config)
                is VrtPlayerState.Play -> onPlay(config)
                is VrtPlayerState.Pause -> onPause(config)
                is VrtPlayerState.Buffering -> onBuffering(config)
                is VrtPlayerState.Ended -> onEnded(config)
                is VrtPlayerState.Stop, is VrtPlayerState.Closed -> onClosed(config)
            }
            is VrtPlayerEvent.TimeUpdate -> onTimeUpdate(event.currentTime, event.duration)
            is VrtPlayerEvent.PlaylistUpdate -> onPlaylistUpdate(event.count, event.index, event.hasNext, event.hasPrevious)
            is VrtPlayerEvent.Action -> when (event.action) {
                is PlayerAction.NextTrack -> onNextTrack()
                is PlayerAction.PreviousTrack -> onPreviousTrack()
            }
            is VrtPlayerEvent.Error -> onError(event.error, event.exception)
            is VrtPlayerEvent.MediaError -> onError(event.exception.message, event.exception)
            else -> {}
        }
    }
}
