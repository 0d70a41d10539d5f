package com.wellerel.audio

/** The device events RNVrtAudioPlayer sends to JS, by the name JS listens to. */
enum class RNVrtAudioPlayerEvent(val reactNativeEvent: String) {
    EMPTY_STATE("onEmptyState"),
    PLAY("onPlay"),
    PAUSE("onPause"),
    END("onEnd"),
    STOP("onStop"),
    LOADING("onLoading"),
    LOADED("onLoaded"),
    NEXT_TRACK("onNextTrack"),
    PREVIOUS_TRACK("onPreviousTrack"),
    BUFFERING("onBuffering"),
    TIME_UPDATE("onTimeUpdate"),
    PLAYLIST_UPDATE("onPlaylistUpdate"),
    ERROR("onError")
}
