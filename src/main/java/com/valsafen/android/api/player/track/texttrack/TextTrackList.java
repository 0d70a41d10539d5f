/*
 * The player's text tracks; listeners learn of changes through TextTrackListEvent.
 */
package com.valsafen.android.api.player.track.texttrack;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEvent;

public interface TextTrackList extends EventDispatcher<TextTrackListEvent> {
}
