package be.zaltator.player

import android.media.AudioTrack
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's audio track has played all that it is written at once, so a track ends before a
 * test can pause or seek it: here what is written plays in real time while the track plays.
 */
@Implements(AudioTrack::class)
class ShadowRealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedNanos = 0L
    private var playingSince: Long? = null

    private fun playedFrames() = (playedNanos + (playingSince?.let { System.nanoTime() - it } ?: 0)) * track.sampleRate / 1_000_000_000

    @Implementation
    override fun getPlaybackHeadPosition(): Int = minOf(super.getPlaybackHeadPosition().toLong(), playedFrames()).toInt()

    @Implementation
    override fun play() {
        super.play()
        if (playingSince == null) playingSince = System.nanoTime()
    }

    @Implementation
    protected fun pause() {
        playedNanos += playingSince?.let { System.nanoTime() - it } ?: 0
        playingSince = null
        Shadow.directlyOn<Any?, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation
    override fun flush() {
        super.flush()
        playedNanos = 0
        playingSince?.let { playingSince = System.nanoTime() }
    }
}
