package be.zaltator.player.video

import android.os.Handler
import android.os.Looper

import be.zaltator.player.core.VrtPlayerEvent
import be.zaltator.player.video.model.VideoConfiguration

import com.valsafen.android.api.ads.Ads

/**
 * Sets up the ads of a source. The ads themselves are scheduled by the SDK's ad integration and
 * reported through the ads' events; a configured ad without a tag URL can't play and is reported
 * as an error, once the caller's listeners are in place (the next main-loop turn).
 */
object VideoAds {
    fun configureSource(ads: Ads, config: VideoConfiguration, send: (VrtPlayerEvent) -> Unit) {
        if (config.ad?.url.isNullOrBlank()) {
            Handler(Looper.getMainLooper()).post { send(VrtPlayerEvent.Error("Ad configured without a tag URL", config)) }
        }
    }
}
