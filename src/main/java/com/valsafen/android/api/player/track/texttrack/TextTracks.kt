package com.valsafen.android.api.player.track.texttrack

interface TextTrack { val mode: TextTrackMode }

enum class TextTrackMode { DISABLED, HIDDEN, SHOWING }

interface TextTrackStyle
