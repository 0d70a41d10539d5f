/*
 * Defines player event interfaces and their EventType constants. Each interface extends
 * PlayerEvent with itself as the type argument, so a listener added for PAUSE receives a
 * PauseEvent and can read currentTime without a cast. Positions, volume and duration are Doubles.
 * The error event carries the ValsaFenException together with its ErrorCode.
 */
package com.valsafen.android.api.event.player

import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.PresentationMode

interface PlayEvent : PlayerEvent<PlayEvent>
interface PlayingEvent : PlayerEvent<PlayingEvent>
interface PauseEvent : PlayerEvent<PauseEvent> { val currentTime: Double }
interface TimeUpdateEvent : PlayerEvent<TimeUpdateEvent> { val currentTime: Double }
interface SeekingEvent : PlayerEvent<SeekingEvent> { val currentTime: Double }
interface SeekedEvent : PlayerEvent<SeekedEvent> { val currentTime: Double }
interface EndedEvent : PlayerEvent<EndedEvent>
/**
 * errorObject is non-null, so its code can be read directly.
 */
interface ErrorEvent : PlayerEvent<ErrorEvent> { val errorObject: ValsaFenException }
interface VolumeChangeEvent : PlayerEvent<VolumeChangeEvent> { val volume: Double }
interface WaitingEvent : PlayerEvent<WaitingEvent>
interface DurationChangeEvent : PlayerEvent<DurationChangeEvent> { val duration: Double }
interface SourceChangeEvent : PlayerEvent<SourceChangeEvent>
interface LoadStartEvent : PlayerEvent<LoadStartEvent>
interface LoadedDataEvent : PlayerEvent<LoadedDataEvent>
/**
 * The one interface without the Event suffix; it is reported under PRESENTATIONMODECHANGE.
 */
interface PresentationModeChange : PlayerEvent<PresentationModeChange> { val presentationMode: PresentationMode }

/**
 * Lowercase names only label the types; matching is by instance identity.
 */
object PlayerEventTypes {
    @JvmField val PLAY = EventType<PlayEvent>("play")
    @JvmField val PLAYING = EventType<PlayingEvent>("playing")
    @JvmField val PAUSE = EventType<PauseEvent>("pause")
    @JvmField val TIMEUPDATE = EventType<TimeUpdateEvent>("timeupdate")
    @JvmField val SEEKING = EventType<SeekingEvent>("seeking")
    @JvmField val SEEKED = EventType<SeekedEvent>("seeked")
    @JvmField val ENDED = EventType<EndedEvent>("ended")
    @JvmField val ERROR = EventType<ErrorEvent>("error")
    @JvmField val VOLUMECHANGE = EventType<VolumeChangeEvent>("volumechange")
    @JvmField val WAITING = EventType<WaitingEvent>("waiting")
    @JvmField val DURATIONCHANGE = EventType<DurationChangeEvent>("durationchange")
    @JvmField val SOURCECHANGE = EventType<SourceChangeEvent>("sourcechange")
    @JvmField val LOADSTART = EventType<LoadStartEvent>("loadstart")
    @JvmField val LOADEDDATA = EventType<LoadedDataEvent>("loadeddata")
    @JvmField val PRESENTATIONMODECHANGE = EventType<PresentationModeChange>("presentationmodechange")
    /**
     * Typed with the base PlayerEvent, so its listeners get no narrower event interface.
     */
    @JvmField val DESTROY = EventType<PlayerEvent<*>>("destroy")
}
