/*
 * Concrete player events, each passing its PlayerEventTypes constant and the date to
 * InternalPlayerEvent and implementing the matching API interface. Play, playing and source change
 * carry only the date. Pause, seeking and seeked add the playback position, volume change adds the
 * volume and error adds the exception.
 */
package com.valsafen.android.internal.playerevents

import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.event.player.VolumeChangeEvent
import java.util.Date

// The player events the engine dispatches, each carrying its own type.

class InternalPlayEvent(date: Date) : InternalPlayerEvent<PlayEvent>(PlayerEventTypes.PLAY, date), PlayEvent

class InternalPlayingEvent(date: Date) : InternalPlayerEvent<PlayingEvent>(PlayerEventTypes.PLAYING, date), PlayingEvent

/**
 * currentTime overrides PauseEvent's property, so reading it through the API interface returns
 * this constructor value.
 */
class InternalPauseEvent(date: Date, override val currentTime: Double) :
    InternalPlayerEvent<PauseEvent>(PlayerEventTypes.PAUSE, date), PauseEvent

class InternalSeekingEvent(date: Date, override val currentTime: Double) :
    InternalPlayerEvent<SeekingEvent>(PlayerEventTypes.SEEKING, date), SeekingEvent

class InternalSeekedEvent(date: Date, override val currentTime: Double) :
    InternalPlayerEvent<SeekedEvent>(PlayerEventTypes.SEEKED, date), SeekedEvent

class InternalVolumeChangeEvent(date: Date, override val volume: Double) :
    InternalPlayerEvent<VolumeChangeEvent>(PlayerEventTypes.VOLUMECHANGE, date), VolumeChangeEvent

class InternalSourceChangeEvent(date: Date) :
    InternalPlayerEvent<SourceChangeEvent>(PlayerEventTypes.SOURCECHANGE, date), SourceChangeEvent

/**
 * The ErrorEvent type argument makes getType return PlayerEventTypes.ERROR, typed for ErrorEvent
 * listeners.
 */
class InternalErrorEvent(date: Date, override val errorObject: ValsaFenException) :
    InternalPlayerEvent<ErrorEvent>(PlayerEventTypes.ERROR, date), ErrorEvent
