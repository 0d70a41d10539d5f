/*
 * Stacks a local video player and a control overlay in one frame layout, and moves the overlay
 * between the local player and a cast controller as cast sessions start, resume and end. Cast
 * events reach handle(), and host lifecycle events reach onResume and onDestroy. Both paths switch
 * controllers through switchToCastController and switchToVideoController. playerController always
 * resolves to the cast controller while one exists. destroy unregisters from the cast manager and
 * the lifecycle, and clears the shared popout hook only if this instance still owns it.
 */
package be.zaltator.player.videowithui

import android.content.Context
import android.view.ContextThemeWrapper
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import be.zaltator.player.casting.VrtCastEvent
import be.zaltator.player.casting.VrtCastEventHandler
import be.zaltator.player.casting.VrtCastManager
import be.zaltator.player.casting.VrtRemoteMediaClientState
import be.zaltator.player.casting.controllers.VrtCastPlayerController
import be.zaltator.player.core.EventHandler
import be.zaltator.player.core.UiController
import be.zaltator.player.core.UiEnabled
import be.zaltator.player.core.VrtControllerPlayState
import be.zaltator.player.core.VrtPlayerController
import be.zaltator.player.ui.PlayerUiCastButton
import be.zaltator.player.ui.VrtPlayerUiController
import be.zaltator.player.video.VrtVideoPlayer
import be.zaltator.player.video.ext.getLifecycleOwnerOrFail
import be.zaltator.player.video.model.VideoConfiguration

import com.google.android.gms.cast.framework.CastButtonFactory

class VrtVideoPlayerWithUi(
  context: Context,
  configuration: VideoConfiguration,
  castButton: UiCastButton? = UiCastButton.Default
) : FrameLayout(ContextThemeWrapper(context, R.style.VideoTheme_Inline), null, 0),
  DefaultLifecycleObserver,
  VrtCastEventHandler {

  /**
   * Kept apart from the theme-wrapped context given to super, for the cast button setup and for
   * lifecycle lookups in destroy.
   */
  private val hostContext = context
  /**
   * Held so destroy can compare it by identity with the shared static hook.
   */
  private var popoutHook: ((PopoutPlayerActivityWithUi) -> Unit)? = null
  /**
   * The third argument is false when a cast session is already connected at construction.
   */
  private val videoPlayer = VrtVideoPlayer(
    context,
    configuration,
    !VrtCastManager.instance.isConnected
  ).also {
    // Static hook shared by all instances: the last player created supplies the popout UI, and
    // its destroy() clears it.
    popoutHook = { activity ->
      activity.addPlayerUi(
        it,
        configuration,
        null
      )
    }
    PopoutPlayerActivityWithUi.onActivityCreated = popoutHook
    it.setFullScreenActivity(PopoutPlayerActivityWithUi::class.java)
  }

  /**
   * The init block reads this before any cast switch, while castController is still null, so the
   * overlay starts on the local player.
   */
  val playerController: VrtPlayerController
    get() = castController ?: videoPlayer

  private var castController: VrtCastPlayerController? = null
  val uiController: UiController

  init {
    // A null castButton gives the overlay no cast button.
    val button = when (castButton) {
      is UiCastButton.Custom -> PlayerUiCastButton.Custom(castButton.view)
      is UiCastButton.Default -> {
        PlayerUiCastButton.Default({ btn ->
          CastButtonFactory.setUpMediaRouteButton(hostContext, btn)
          btn.setAlwaysVisible(true)
        })
      }
      null -> null
    }

    uiController = VrtPlayerUiController(
      context,
      playerController,
      context.getLifecycleOwnerOrFail().lifecycleScope,
      configuration.uiConfiguration,
      button
    )

    // The overlay is added after the video, so FrameLayout draws it on top.
    addView(videoPlayer)
    addView(uiController.view)

    // Registers for cast events first, then catches a session that was already connected before
    // this view existed.
    VrtCastManager.instance.addEventHandler(this)
    if (VrtCastManager.instance.isConnected) {
      switchToCastController()
    }

    context.getLifecycleOwnerOrFail().lifecycle.addObserver(this)

    if (configuration.uiConfiguration.enabled == UiEnabled.ShowUiOnlyInFullscreen ||
        configuration.uiConfiguration.enabled == UiEnabled.Disabled
    ) {
      // The overlay stays hidden unless it is enabled outside fullscreen.
      uiController.hideAndLock(false)
    }
  }

  private fun switchToCastController() {
    // Both guards make repeat calls, such as SessionStarted followed by SessionResumed, do
    // nothing.
    if (!VrtCastManager.instance.isConnected) return
    if (castController != null) return
    videoPlayer.playerController.stop()
    // castController is still null here, so this reads the local player's configuration. The !!
    // throws if nothing has been loaded yet.
    val configuration = playerController.configuration!!
    val controller = VrtCastPlayerController(configuration)
    uiController.updatePlayer(controller)
    controller.loadSource(configuration)
    // Assigned last, so playerController still points to the local player until the cast load has
    // been issued.
    castController = controller
  }

  private fun switchToVideoController(autoPlayOverride: Boolean? = null) {
    castController?.let {
      it.stop()
      it.destroy()
    }
    castController = null
    // castController is now null, so this reloads the local player with its own configuration. A
    // null autoPlayOverride leaves autoplay to that configuration.
    playerController.configuration?.let { playerController.loadSource(it, autoPlayOverride) }

    uiController.updatePlayer(videoPlayer)
  }

  fun destroy() {
    VrtCastManager.instance.removeEventHandler(this)
    uiController.destroy()
    castController?.destroy()
    videoPlayer.destroy()
    // A newer instance may have replaced the hook, and this check leaves that one in place.
    if (PopoutPlayerActivityWithUi.onActivityCreated === popoutHook) {
      PopoutPlayerActivityWithUi.onActivityCreated = null
    }

    hostContext.getLifecycleOwnerOrFail().lifecycle.removeObserver(this)
  }

  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)

    // Covers a session that ended while the host was paused. Local playback resumes without
    // autoplay.
    if (!VrtCastManager.instance.isConnected && playerController is VrtCastPlayerController) {
      switchToVideoController(autoPlayOverride = false)
    }
  }

  override fun onDestroy(owner: LifecycleOwner) {
    destroy()
    super.onDestroy(owner)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    uiController.refreshState()
  }

  /**
   * Handlers attach only to the local player's controller, never to the cast controller.
   */
  fun addEventHandler(handler: EventHandler) {
    videoPlayer.playerController.addEventHandler(handler)
  }

  fun removeEventHandler(handler: EventHandler) {
    videoPlayer.playerController.removeEventHandler(handler)
  }

  override fun handle(event: VrtCastEvent) {
    // Every event refreshes the overlay before any type-specific handling.
    uiController.refreshState()
    uiController.checkHideControlsForAds()

    if (event is VrtCastEvent.RemoteMediaClientMediaInfoUpdated) {
      playerController.configuration?.ebaMediaSessionIds?.setCurrentMediaSessionId(event.mediaInfo.ucrMediaSessionId)
    } else if (event is VrtCastEvent.RemoteMediaClientStateUpdated) {
      playerController.configuration?.ebaMediaSessionIds?.setCurrentMediaSessionId(event.mediaInfo.ucrMediaSessionId)

      // Any state other than Playing or Paused, including idle or buffering, shows as loading.
      when (event.state) {
        VrtRemoteMediaClientState.Playing -> uiController.setPlayState(VrtControllerPlayState.PLAYING)
        VrtRemoteMediaClientState.Paused -> uiController.setPlayState(VrtControllerPlayState.PAUSED)
        else -> uiController.setPlayState(VrtControllerPlayState.LOADING)
      }
    } else if (event is VrtCastEvent.SessionStarted) {
      switchToCastController()
    } else if (event is VrtCastEvent.SessionResumed) {
      switchToCastController()
    } else if (event == VrtCastEvent.SessionEnded) {
      // Stops and destroys the cast controller, then hands the overlay back to the local player.
      switchToVideoController()
    } else if (event is VrtCastEvent.ProgressUpdate) {
      // Ignore, handled by refreshState()
    } else if (event == VrtCastEvent.SessionStarting || event == VrtCastEvent.SessionStartFailed) {
      // Ignore
    } else if (event == VrtCastEvent.SessionResuming || event == VrtCastEvent.SessionResumeFailed) {
      // Ignore
    } else if (event == VrtCastEvent.SessionSuspended) {
      // Ignore as we don't do anything special for this case
    } else if (event == VrtCastEvent.SessionEnding) {
      // Ignore as we don't do anything special for this case
    } else {
      // Ignore (handled by refreshState)
    }
  }
}
