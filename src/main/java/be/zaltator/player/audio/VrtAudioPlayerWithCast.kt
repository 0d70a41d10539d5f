/*
 * Keeps one current VrtPlayerController and switches it between the VrtAudioPlayer object for
 * local playback and a VrtCastPlayerController, depending on whether VrtCastManager reports a
 * connection. Every load goes through updatePlayerController. It reuses the current controller
 * when that controller already suits the connection state. Otherwise it stops and destroys the old
 * controller and loads the config into a new one. The instance registers itself as a cast event
 * handler when it is built, and reruns that switch on session start, resume and end so playback
 * carries on from the current position. destroy unregisters the handler and releases the
 * controller.
 */
package be.zaltator.player.audio

import android.content.Context

import be.zaltator.player.audio.model.AudioConfiguration
import be.zaltator.player.casting.VrtCastEvent
import be.zaltator.player.casting.VrtCastEventHandler
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.casting.controllers.VrtCastPlayerController
import be.zaltator.player.core.VrtPlayerController

/**
 * A proxy for VrtAudioPlayer and VrtCastPlayerController
 * to allow application to switch easily between local and
 * remote playback
 */
class VrtAudioPlayerWithCast(
    private val context: Context
) : VrtCastEventHandler {

    /**
     * Starts as the local VrtAudioPlayer object, and only updatePlayerController replaces it.
     */
    var playerController: VrtPlayerController = VrtAudioPlayer
        private set

    /**
     * Null when the current controller's configuration is not an AudioConfiguration, and then cast
     * session changes do nothing.
     */
    val configuration: AudioConfiguration?
        get() = playerController.configuration as? AudioConfiguration
    
    init {
        // The cast manager keeps this instance as a handler until destroy removes it.
        VrtCastManager.getInstance().addEventHandler(this)
    }

    fun loadSourceWithContext(context: Context,
                              config: AudioConfiguration): VrtPlayerController {

        updatePlayerController(
            context = context,
            config = config,
            overrideResumeTime = null
        )
        // Returned after any swap, so the caller gets whichever controller now plays the source.
        return playerController
    }

    private fun updatePlayerController(
        context: Context,
        config: AudioConfiguration,
        overrideResumeTime: Double?
    ) {
        val isConnected = VrtCastManager.getInstance().isConnected

        // The controller already matches the connection state, so the source loads into it without
        // recreating it.
        if (!isConnected && playerController is VrtAudioPlayer) {
            (playerController as VrtAudioPlayer).loadSourceWithContext(context, config)
            return

        } else if (isConnected && playerController is VrtCastPlayerController) {
            (playerController as VrtCastPlayerController).apply {
                loadSource(config)
            }
            return
        }

        // recreate instance
        val newController: VrtPlayerController =
            if (isConnected) VrtCastPlayerController(config)
            else VrtAudioPlayer
        
        // The old controller is stopped and destroyed before the swap, so the outgoing player does
        // not keep playing next to the new one.
        playerController.stop()
        playerController.destroy()

        playerController = newController
        
        when (newController) {
            is VrtAudioPlayer -> newController.loadSourceWithContext(context, config) {
                // Locally, the resume position is not put in the config; it is applied through the
                // load callback on the controller just assigned.
                overrideResumeTime?.let {
                    playerController.setCurrentTime(it)
                }
            }
            is VrtCastPlayerController -> {
                // For cast, the resume time becomes chromecastConfig.startTime in milliseconds and
                // is truncated to whole seconds first, so 12.7 becomes 12 and then 12000. With no
                // chromecastConfig, the copy keeps it null.
                newController.loadSource(
                    config = overrideResumeTime?.let {
                        config.copy(
                            chromecastConfig = config.chromecastConfig?.copy(
                                startTime = overrideResumeTime.toLong() * 1000
                            )
                        )
                    } ?: run {
                        config
                    }
                )
            }
        }
    }

    fun destroy() {
        VrtCastManager.getInstance()
            .removeEventHandler(this)
        
        playerController.destroy()
    }

    private fun updatePlayerOnCastSessionChange() {
        // Read from the old controller before the swap so that the new controller resumes at the
        // same point.
        val position = playerController.currentTime()

        configuration?.let {
            updatePlayerController(
                context,
                it,
                overrideResumeTime = position
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // VrtCastEventHandler impl
    ///////////////////////////////////////////////////////////////////////////

    override fun handle(event: VrtCastEvent) {
        // Only a started, resumed or ended session changes which controller is needed. Every other
        // event leaves playback as it is.
        when(event) {
            is VrtCastEvent.SessionStarted -> {
                updatePlayerOnCastSessionChange()
            }
            is VrtCastEvent.SessionEnded -> {
                updatePlayerOnCastSessionChange()
            }
            is VrtCastEvent.SessionResumed -> {
                updatePlayerOnCastSessionChange()
            }
            VrtCastEvent.SessionStarting,
            VrtCastEvent.SessionStartFailed,
            VrtCastEvent.SessionResuming,
            VrtCastEvent.SessionResumeFailed,
            VrtCastEvent.SessionSuspended,
            VrtCastEvent.SessionEnding,
            is VrtCastEvent.RemoteMediaClientStateUpdated,
            is VrtCastEvent.ProgressUpdate,
            is VrtCastEvent.RemoteMediaClientMediaInfoUpdated -> {
                // no-ops
            }
        }
    }

    /**
     * Track skipping is forwarded only during local playback. With a cast controller, these calls
     * do nothing.
     */
    fun previousTrack() {
        (playerController as? VrtAudioPlayer)?.previousTrack()
    }

    fun nextTrack() {
        (playerController as? VrtAudioPlayer)?.nextTrack()
    }
}
