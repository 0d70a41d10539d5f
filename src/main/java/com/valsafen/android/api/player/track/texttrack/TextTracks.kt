package com.valsafen.android.api.player.track.texttrack

/** A text track of the player; setting its mode shows, hides or disables it. */
interface TextTrack { var mode: TextTrackMode }

enum class TextTrackMode { DISABLED, HIDDEN, SHOWING }

interface TextTrackStyle
