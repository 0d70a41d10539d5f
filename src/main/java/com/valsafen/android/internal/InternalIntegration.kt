package com.valsafen.android.internal

import com.valsafen.android.api.Integration
import com.valsafen.android.api.player.RequestCallback
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.lifecycle.LifecycleListener

/**
 * What the player asks an integration. A getter answers -1 (or null) to leave the answer to the
 * next integration; an action returns true when the integration handled it.
 */
interface InternalIntegration : Integration, LifecycleListener {
    fun getCurrentTime(): Double
    fun getDuration(): Double
    fun isPaused(): Boolean?
    fun pause(): Boolean
    fun play(): Boolean
    fun setCurrentTime(currentTime: Double): Boolean
    fun setMuted(muted: Boolean)
    fun setVolume(volume: Double)
    fun reset()
    fun setSource(source: SourceDescription?, callback: RequestCallback<SourceDescription?>)
    fun setup()
    fun destroy()
}
