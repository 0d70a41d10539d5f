/*
 * A track list typed by its quality kind; it declares no members.
 */
package com.valsafen.android.api.player.track.mediatrack

interface MediaTrackList<Q>
