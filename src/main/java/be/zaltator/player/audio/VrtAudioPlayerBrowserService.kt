/*
 * Exposes the audio player to media browser clients such as cars and watches. onCreate sets the
 * player up before it reads the player's session token. Browse requests go to the player's browser
 * delegate. Child lists load in a main-thread scope, and onDestroy cancels that scope.
 */
package be.zaltator.player.audio

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The audio player's media browser service (cars, watches): the browsing is answered by the
 * player's MediaBrowserDelegate; playing goes through the player's media session.
 */
class VrtAudioPlayerBrowserService : MediaBrowserServiceCompat() {
    private val scope = MainScope()

    override fun onCreate() {
        super.onCreate()
        VrtAudioPlayer.setup(this)
        sessionToken = VrtAudioPlayer.mediaSession?.sessionToken
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? =
        VrtAudioPlayer.browserDelegate?.onGetRoot(clientPackageName, clientUid, rootHints)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        val delegate = VrtAudioPlayer.browserDelegate ?: return result.sendResult(mutableListOf())
        // Detaching lets sendResult be called later from the coroutine. Without a delegate, an
        // empty list is sent at once instead.
        result.detach()
        scope.launch { result.sendResult(delegate.onLoadChildren(parentId).toMutableList()) }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
