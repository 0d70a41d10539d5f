/*
 * Small enums for UI options, control play state, presentation mode and cast media type.
 */
package be.zaltator.player.core

enum class UiEnabled { Enabled, ShowUiOnlyInFullscreen, Disabled }

enum class VrtControllerPlayState { LOADING, PLAYING, PAUSED }

enum class VrtVideoPresentationMode { Inline, FullScreen, PiP }

enum class ChromecastMediaType { VIDEO, AUDIO }
