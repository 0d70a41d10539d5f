package be.zaltator.player.videowithui

import android.graphics.Color
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import be.zaltator.player.core.VrtVideoPlayerController
import be.zaltator.player.ui.PlayerUiCastButton
import be.zaltator.player.ui.VrtPlayerUiController
import be.zaltator.player.video.VrtVideoPlayer
import be.zaltator.player.video.model.VideoConfiguration

/**
 * The fullscreen player: on creation it asks onActivityCreated for the player, which it shows with
 * its own controls until it finishes; the player then goes back to where it was.
 */
class PopoutPlayerActivityWithUi : AppCompatActivity() {

    private lateinit var root: FrameLayout
    private var player: VrtVideoPlayer? = null
    private var uiController: VrtPlayerUiController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        setContentView(root)
        // Without a player to show (e.g. recreated after the process died) there is nothing to do.
        onActivityCreated?.invoke(this) ?: finish()
    }

    fun addPlayerUi(
        controller: VrtVideoPlayerController,
        configuration: VideoConfiguration,
        castButton: PlayerUiCastButton?,
    ) {
        player = (controller as? VrtVideoPlayer)?.also { it.showFullscreenIn(this, root) }
        requestedOrientation = configuration.uiConfiguration.fullscreenActivityOrientation
        uiController = VrtPlayerUiController(
            this,
            controller,
            lifecycleScope,
            configuration.uiConfiguration,
            castButton,
        ).also { root.addView(it.view) }
    }

    override fun onDestroy() {
        uiController?.destroy()
        player?.showInline()
        super.onDestroy()
    }

    companion object {
        /**
         * Set by the player that opens this activity; it hands the activity its player and UI.
         */
        var onActivityCreated: ((PopoutPlayerActivityWithUi) -> Unit)? = null
    }
}
