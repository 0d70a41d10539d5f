/*
 * Defines a text track list's change event, which carries the affected track, and its event type.
 */
package com.valsafen.android.api.event.track.texttrack.list

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.texttrack.TextTrack

interface TextTrackListEvent<E : TextTrackListEvent<E>> : Event<E>
interface TrackListChangeEvent : TextTrackListEvent<TrackListChangeEvent> { val track: TextTrack }

object TextTrackListEventTypes {
    @JvmField val TRACKLISTCHANGE = EventType<TrackListChangeEvent>("change")
}
