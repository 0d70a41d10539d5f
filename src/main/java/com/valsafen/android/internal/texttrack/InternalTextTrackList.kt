package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackList

/**
 * The player's own text track list.
 */
interface InternalTextTrackList : TextTrackList
