/*
 * Builds a video player's control overlay as a ConstraintLayout: it inflates the control views,
 * forwards each button's click to a nullable callback set by the host, and redraws the views from
 * property setters. Each setter stores its value and calls the render method that reads it.
 * Several render methods combine more than one property (PiP reads isPipAllowed, isCasting and
 * isInPip), so renderState redraws everything from the current fields at once. Visibility of the
 * controls is driven by fades: a touch fades the container in and schedules a delayed fade-out as
 * a coroutine in lifecycleScope. Background taps feed a click counter that turns two quick taps
 * into a left- or right-side double tap.
 */
package be.zaltator.player.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import be.zaltator.player.core.VrtControllerPlayState
import be.zaltator.player.ui.databinding.PlayerUiBinding
import be.zaltator.player.ui.elements.DSIcon
import be.zaltator.player.ui.ext.fadeIn
import be.zaltator.player.ui.ext.fadeOut
import be.zaltator.player.ui.utils.ChainedClickCounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlayerUi(
    context: Context,
    private val lifecycleScope: CoroutineScope
) : ConstraintLayout(context), PlayerUIListener {
    /**
     * Written by onInterceptTouchEvent on every event while the UI is enabled, and read by
     * onBackgroundClick to pick the side of a double tap.
     */
    private var lastTouchedPositionX = 0f

    override var onPlayPauseClick: (() -> Unit)? = null
    override var onFullScreenClick: (() -> Unit)? = null
    override var onRestartClick: (() -> Unit)? = null
    override var onSubtitlesClick: (() -> Unit)? = null
    override var onLiveIndicatorClick: (() -> Unit)? = null
    override var onForwardClick: (() -> Unit)? = null
    override var onBackwardClick: (() -> Unit)? = null
    /**
     * Receives true when the second tap landed left of the background's horizontal middle, false
     * otherwise.
     */
    override var onDoubleTap: ((Boolean) -> Unit)? = null
    override var onSeekBarProgressChanged: ((SeekBar, Int, Boolean) -> Unit)? = null
    override var onSeekBarStop: ((SeekBar) -> Unit)? = null
    override var onPipClick: (() -> Unit)? = null
    override var onMuteUnMuteClick: (() -> Unit)? = null
    override var onAdSkipButtonClick: (() -> Unit)? = null

    /**
     * Holds the single pending delayed fade-out; every fadeOutControls and fadeInControls cancels
     * it first, so only the most recent schedule can hide the controls.
     */
    private var fadeJob: Job? = null
    /**
     * The previous job is handed back into getFadeOutJobLabel on each label fade-in, and the
     * returned job replaces it; cleanUp cancels both label jobs.
     */
    private var forwardTextFadeJob: Job? = null
    private var backwardTextFadeJob: Job? = null

    private val viewBinding = PlayerUiBinding.inflate(LayoutInflater.from(context), this)

    /**
     * click() returns a count that onBackgroundClick treats as a double tap once it exceeds 1; the
     * counter is built with the same 250 ms DOUBLE_TAP_DELAY used for the single-tap fade-out.
     */
    private val doubleTapClickCounter = ChainedClickCounter(DOUBLE_TAP_DELAY)
    /**
     * Built with SEEK_TEXT_FADE_DELAY, the same 1000 ms the seek labels wait before fading out.
     */
    val backwardSeekClickCounter = ChainedClickCounter(delay = SEEK_TEXT_FADE_DELAY)
    val forwardSeekClickCounter = ChainedClickCounter(delay = SEEK_TEXT_FADE_DELAY)

    /**
     * Set to false by hideAndLockControls and back to true by fadeInControls;
     * onInterceptTouchEvent reveals the controls on touch only while it is true.
     */
    var isUiEnabled = true
    var playState: VrtControllerPlayState = VrtControllerPlayState.LOADING
        set(value) {
            field = value
            renderPlayPauseState(value)
        }
    var isPipAllowed: Boolean = true
        set(value) {
            field = value
            renderPipState(isInPip)
        }
    var isFullScreenAllowed: Boolean = true
        set(value) {
            field = value
            renderFullScreenState(isFullScreen)
        }
    /**
     * Defaults to true, so the seek bar and bottom controls stay hidden until the host sets this
     * to false.
     */
    var hideControlsForAds: Boolean = true
        set(value) {
            field = value
            renderControlsVisibility(hideControlsForAds)
        }
    /**
     * Only a real change does anything: starting to cast shows the controls without a scheduled
     * fade-out, and stopping casting shows them and schedules the usual fade-out. renderState
     * follows because the cast text, background image, PiP button and full-screen button all
     * depend on casting.
     */
    var isCasting: Boolean = false
        set(value) {
            val wasCasting = field
            field = value
            if (wasCasting != value) {
                fadeInControls(fadeOutAfter = !value)
                renderState()
            }
        }

    init {
        viewBinding.playPauseLarge.setOnClickListener { onPlayPauseClick?.invoke() }
        viewBinding.fullScreenButton.setOnClickListener { onFullScreenClick?.invoke() }
        viewBinding.restartButton.setOnClickListener { onRestartClick?.invoke() }
        viewBinding.subtitlesButton.setOnClickListener { onSubtitlesClick?.invoke() }
        viewBinding.liveIndicator.setOnClickListener { onLiveIndicatorClick?.invoke() }
        viewBinding.forward.setOnClickListener { onForwardClick?.invoke() }
        viewBinding.backward.setOnClickListener { onBackwardClick?.invoke() }
        viewBinding.adSkipButton.setOnClickListener { onAdSkipButtonClick?.invoke() }
        viewBinding.background.setOnClickListener { onBackgroundClick() }
        viewBinding.pipButton.setOnClickListener { onPipClick?.invoke() }
        viewBinding.muteUnmuteButton.setOnClickListener { onMuteUnMuteClick?.invoke() }

        if (isCasting) {
            viewBinding.container.isVisible = true
            viewBinding.container.alpha = 1f
        }

        // renderState here reads properties declared below this init block, whose initializers
        // have not run yet; it draws correctly only because their JVM default of false matches
        // their declared initial value.
        initSeekBar()
        renderState()
    }

    var seekBarMax: Int
        get() = viewBinding.seekBar.max
        set(value) {
            viewBinding.seekBar.max = value
        }

    var seekBarProgress: Int
        get() = viewBinding.seekBar.progress
        set(value) {
            viewBinding.seekBar.progress = value
        }

    var seekBarBuffer: Int
        get() = viewBinding.seekBar.secondaryProgress
        set(value) {
            viewBinding.seekBar.secondaryProgress = value
        }

    var currentTimeLabel: CharSequence
        get() = viewBinding.currentTimeText.text
        set(value) {
            viewBinding.currentTimeText.text = value
        }

    var durationLabel: CharSequence
        get() = viewBinding.durationTimeText.text
        set(value) {
            viewBinding.durationTimeText.text = value
        }

    var mutedState: Boolean = false
        set(value) {
            field = value
            renderMuteUnMuteButton(value)
        }

    /**
     * Starting a drag cancels the pending fade-out so the controls stay on screen; the fade is
     * rescheduled when tracking stops.
     */
    var isSeekBarDragging: Boolean = false
        set(value) {
            field = value
            if (value) {
                fadeJob?.cancel()
            }
        }

    var isLive: Boolean = false
        set(value) {
            field = value
            viewBinding.liveIndicatorDot.isEnabled = value
        }

    var isLiveStream: Boolean = false
        set(value) {
            field = value
            viewBinding.liveIndicator.isVisible = value
        }

    var isInPip: Boolean = false
        set(value) {
            field = value
            renderPipState(value)
        }

    var isFullScreen: Boolean = false
        set(value) {
            field = value
            renderFullScreenState(value)
        }

    var hasTextTracks: Boolean = false
        set(value) {
            field = value
            renderSubtitlesButton(value, hasVisibleTextTracks)
        }

    var hasVisibleTextTracks: Boolean = false
        set(value) {
            field = value
            renderSubtitlesButton(hasTextTracks, value)
        }

    /**
     * The getter always returns the view's current text as a String, and the setter turns null
     * into an empty string.
     */
    var title: String?
        get() = viewBinding.videoTitle.text.toString()
        set(value) {
            viewBinding.videoTitle.text = value.orEmpty()
        }

    /**
     * Neither title flag has a render call in a setter; they take effect at the next
     * renderFullScreenState, reached through isFullScreen, isFullScreenAllowed, a casting change
     * or renderState.
     */
    var showVideoTitleInline = false

    var showVideoTitleFullscreen = false

    /**
     * A null or empty value hides both the skip button and its text; any other value sets the text
     * and its accessibility description and shows both.
     */
    var adSkipText: String? = null
        set(value) {
            field = value
            if (value.isNullOrEmpty()) {
                viewBinding.adSkipButton.isVisible = false
                viewBinding.adSkipText.isVisible = false
            } else {
                viewBinding.adSkipText.text = value
                viewBinding.adSkipText.contentDescription = value
                viewBinding.adSkipButton.isVisible = true
                viewBinding.adSkipText.isVisible = true
            }
        }

    var forwardLabel: CharSequence
        get() = viewBinding.forward.label
        set(value) { viewBinding.forward.label = value }

    var backwardLabel: CharSequence
        get() = viewBinding.backward.label
        set(value) { viewBinding.backward.label = value }

    /**
     * Only sets what backgroundImg loads; whether the image is shown is decided by
     * renderBackgroundImage, which shows it only while casting.
     */
    var backgroundImage: String?
        get() = viewBinding.backgroundImg.currentUri?.toString()
        set(value) {
            viewBinding.backgroundImg.load(value)
        }

    /**
     * Default shows the route button and passes it to the caller's setup; Custom hides it and adds
     * the caller's view to the top-right slot. Android's addView throws if that view already has a
     * parent, so a given Custom view can be handed in only once.
     */
    fun initCastButton(castButton: PlayerUiCastButton) {
        when (castButton) {
            is PlayerUiCastButton.Default -> {
                // The layout hides the route button until a cast button is handed in.
                viewBinding.mediaRouteButton.isVisible = true
                castButton.setup.invoke(viewBinding.mediaRouteButton)
            }
            is PlayerUiCastButton.Custom -> {
                viewBinding.mediaRouteButton.isVisible = false
                viewBinding.topRightUiSlot.addView(castButton.view)
            }
        }
    }

    private fun renderCastTextOverlay() {
        viewBinding.castText.isVisible = isCasting
    }

    private fun initSeekBar() {
        val padding =
            resources.getDimensionPixelSize(R.dimen.player_video_controls_progressbar_space_horizontal)
        viewBinding.seekBar.setPadding(padding, 0, padding, 0)
        viewBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                onSeekBarProgressChanged?.invoke(seekBar!!, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeekBarDragging = true
            }

            // Order matters: the host gets the final position first, then dragging ends and the
            // controls are scheduled to fade out after the default 3000 ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onSeekBarStop?.invoke(seekBar!!)
                isSeekBarDragging = false
                fadeOutControls()
            }
        })
    }

    /**
     * Public so the host can re-sync the views after changing the title, the title flags or
     * several properties at once.
     */
    fun renderState() {
        renderCastTextOverlay()
        renderPlayPauseState(playState)
        renderControlsVisibility(hideControlsForAds)
        renderSubtitlesButton(hasTextTracks, hasVisibleTextTracks)
        renderFullScreenState(isFullScreen)
        renderBackgroundImage()
        renderMuteUnMuteButton(mutedState)
        renderPipState(isInPip)
    }

    private fun renderMuteUnMuteButton(muted: Boolean) {
        viewBinding.muteUnmuteButton.icon = if (muted) DSIcon.Volume else DSIcon.VolumeActive
    }

    /**
     * The visible branch goes through renderSubtitlesButton rather than showing the button
     * outright, so subtitles appear only when text tracks exist.
     */
    private fun renderControlsVisibility(hideControlsForAds: Boolean) {
        if (hideControlsForAds) {
            viewBinding.seekBar.isVisible = false
            viewBinding.backward.isVisible = false
            viewBinding.forward.isVisible = false
            viewBinding.bottomControlsVisibilityGroup.isVisible = false
            viewBinding.restartButton.isVisible = false
            viewBinding.subtitlesButton.isVisible = false
        } else {
            viewBinding.seekBar.isVisible = true
            viewBinding.backward.isVisible = true
            viewBinding.forward.isVisible = true
            viewBinding.bottomControlsVisibilityGroup.isVisible = true
            viewBinding.restartButton.isVisible = true
            renderSubtitlesButton(hasTextTracks, hasVisibleTextTracks)
        }
    }

    /**
     * LOADING hides the large button with isInvisible, which keeps its layout space. PLAYING shows
     * the pause icon and description because a tap would pause, and PAUSED shows play. Any other
     * state leaves the views as they were.
     */
    private fun renderPlayPauseState(value: VrtControllerPlayState) {
        when (value) {
            VrtControllerPlayState.LOADING -> {
                viewBinding.playPauseLarge.isInvisible = true
                viewBinding.loadingIndicator.isVisible = true
            }
            VrtControllerPlayState.PLAYING -> {
                viewBinding.loadingIndicator.isInvisible = true
                viewBinding.playPauseLarge.isVisible = true
                viewBinding.playPauseLarge.contentDescription =
                    resources.getString(R.string.accessibility_pause)
                viewBinding.playPauseLargeIcon.icon = DSIcon.PlayPauseActive
            }
            VrtControllerPlayState.PAUSED -> {
                viewBinding.loadingIndicator.isInvisible = true
                viewBinding.playPauseLarge.isVisible = true
                viewBinding.playPauseLarge.contentDescription =
                    resources.getString(R.string.accessibility_play)
                viewBinding.playPauseLargeIcon.icon = DSIcon.PlayPause
            }
            else -> {
                // noop
            }
        }
    }

    private fun renderBackgroundImage() {
        viewBinding.backgroundImg.isVisible = isCasting
    }

    private fun renderSubtitlesButton(hasTextTracks: Boolean, hasVisibleTextTracks: Boolean) {
        viewBinding.subtitlesButton.active = hasVisibleTextTracks
        // Hidden with the other bottom controls while they are hidden for an ad.
        viewBinding.subtitlesButton.isVisible = hasTextTracks && !hideControlsForAds
        viewBinding.subtitlesButton.contentDescription = resources.getString(
            if (hasVisibleTextTracks) R.string.accessibility_subtitles_active else R.string.accessibility_subtitles
        )
    }

    /**
     * The parameter shadows the property of the same name; isPipAllowed and isCasting are still
     * read from the fields, and casting always hides the button.
     */
    private fun renderPipState(isInPip: Boolean) {
        if (isPipAllowed && !isCasting) {
            viewBinding.pipButton.isVisible = true
            viewBinding.pipButton.active = isInPip
            viewBinding.pipButton.contentDescription = resources.getString(
                if (isInPip) R.string.accessibility_pip_active else R.string.accessibility_pip
            )
            viewBinding.pipButton.icon =
                if (isInPip) DSIcon.PictureInPictureActive else DSIcon.PictureInPicture
        } else {
            viewBinding.pipButton.isVisible = false
        }
    }

    /**
     * Full-screen disallowed or casting hides the button and both title views. In full screen the
     * title depends only on showVideoTitleFullscreen, while inline it also needs a non-empty
     * title: for example, showVideoTitleInline true with title "" keeps it hidden.
     */
    private fun renderFullScreenState(isFullScreen: Boolean) {
        if (!isFullScreenAllowed || isCasting) {
            viewBinding.fullScreenButton.isVisible = false
            viewBinding.videoTitleAccent.isVisible = false
            viewBinding.videoTitle.isVisible = false
        } else {
            viewBinding.fullScreenButton.isVisible = true
            viewBinding.fullScreenButton.active = isFullScreen
            viewBinding.fullScreenButton.contentDescription = resources.getString(
                if (isFullScreen) R.string.accessibility_fullscreen_active else R.string.accessibility_fullscreen
            )

            if (isFullScreen) {
                viewBinding.videoTitle.isVisible = showVideoTitleFullscreen
                viewBinding.videoTitleAccent.isVisible = showVideoTitleFullscreen
            } else {
                val titleAvailable =
                    title != null && title != ""
                viewBinding.videoTitle.isVisible = showVideoTitleInline && titleAvailable
                viewBinding.videoTitleAccent.isVisible = showVideoTitleInline && titleAvailable
            }
        }
    }

    /**
     * Locks as well as hides: with isUiEnabled false, touches no longer bring the controls back
     * until fadeInControls is called.
     */
    fun hideAndLockControls(fade: Boolean) {
        isUiEnabled = false
        if (fade) {
            viewBinding.container.fadeOut(FADE_DURATION, fromUser = true)
        } else {
            viewBinding.container.isVisible = false
        }
    }

    /**
     * Cancels any pending fade-out before fading in, so an earlier schedule cannot hide the
     * controls just after they reappear.
     */
    fun fadeInControls(fadeOutAfter: Boolean) {
        isUiEnabled = true
        fadeJob?.cancel()
        viewBinding.container.fadeIn(FADE_DURATION)
        if (fadeOutAfter) {
            fadeOutControls()
        }
    }

    /**
     * Casting is checked when the job starts, before the delay. If casting begins during the
     * delay, the isCasting setter calls fadeInControls, which cancels this job. While casting, the
     * job ends without fading, so the controls stay visible.
     */
    fun fadeOutControls(fadeOutDelay: Long = FADE_OUT_DELAY) {
        fadeJob?.cancel()
        fadeJob = lifecycleScope.launch {
            if (!isCasting) {
                delay(fadeOutDelay)
                viewBinding.container.fadeOut(FADE_DURATION)
            }
        }
    }

    /**
     * Shows the forward label and replaces its fade-out job, passing the old job in so each
     * repeated tap gets a fresh 1000 ms wait.
     */
    fun fadeInForwardLabel() {
        viewBinding.forward.fadeInLabel(FADE_DURATION)
        forwardTextFadeJob =
            viewBinding.forward.getFadeOutJobLabel(
                FADE_DURATION,
                SEEK_TEXT_FADE_DELAY,
                forwardTextFadeJob
            )
    }

    fun fadeInBackwardLabel() {
        viewBinding.backward.fadeInLabel(FADE_DURATION)
        backwardTextFadeJob =
            viewBinding.backward.getFadeOutJobLabel(
                FADE_DURATION,
                delay = SEEK_TEXT_FADE_DELAY,
                backwardTextFadeJob
            )
    }

    /**
     * Width is halved with integer division and compared to the float touch X; for example, width
     * 1080 and X 300 gives 300 < 540, so isBackward is true. A single tap schedules the fade-out
     * after only 250 ms instead of 3000 ms.
     */
    private fun onBackgroundClick() {
        val clickCount = doubleTapClickCounter.click()
        if (clickCount > 1) {
            doubleTapClickCounter.reset()
            val isBackward =
                lastTouchedPositionX < viewBinding.background.width / 2

            onDoubleTap?.invoke(isBackward)
        } else {
            fadeOutControls(DOUBLE_TAP_DELAY)
        }
    }

    /**
     * Called for each touch event, not only ACTION_DOWN, so every event while enabled restarts the
     * 3000 ms fade-out timer. Visibility is judged by alpha above zero. While the controls are
     * hidden, returning true keeps the revealing touch away from the child buttons, and the down
     * event is counted so it can be the first tap of a double tap. When locked, the touch is
     * intercepted only while the container is still visible, for example mid-fade, and passes
     * through once it is fully hidden.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val isUiVisible = viewBinding.container.alpha > 0f
        return if (isUiEnabled) {
            lastTouchedPositionX = ev.x
            if (ev.action == MotionEvent.ACTION_DOWN && !isUiVisible) {
                doubleTapClickCounter.click()
            }
            viewBinding.container.fadeIn(FADE_DURATION)
            fadeOutControls()
            !isUiVisible
        } else {
            isUiVisible
        }
    }

    /**
     * Cancels the three coroutine jobs this view keeps; the click counters are not reset.
     */
    fun cleanUp() {
        fadeJob?.cancel()
        forwardTextFadeJob?.cancel()
        backwardTextFadeJob?.cancel()
    }

    /**
     * The delays are in milliseconds, as kotlinx.coroutines delay() takes them.
     */
    companion object {
        const val FADE_DURATION = 200L
        const val FADE_OUT_DELAY = 3000L
        const val SEEK_TEXT_FADE_DELAY = 1000L
        const val DOUBLE_TAP_DELAY = 250L
    }
}
