/*
 * Maps each player icon to a string name and a drawable resource. Icon and TopBottomButton read a
 * name from a layout attribute and turn it into a constant through getIconByName. They then draw
 * the constant's resourceId with a tint. TopBottomButton also looks for a highlighted variant by
 * appending "Active" to the constant's name.
 */
package be.zaltator.player.ui.elements

import androidx.annotation.DrawableRes

import be.zaltator.player.ui.R

/**
 * Each iconName is the constant name with a lowercase first letter, so PlayPauseActive carries
 * "playPauseActive". The resourceId must be a drawable because Icon loads it with
 * ResourcesCompat.getDrawable.
 */
internal enum class DSIcon(val iconName: String, @DrawableRes val resourceId: Int) {
    /**
     * Most entries come in base and Active pairs. A button shows the Active one while active, so a
     * new pair must keep the exact base name plus the Active suffix.
     */
    Airplay(iconName = "airplay", resourceId = R.drawable.ic_v2_airplay),
    AirplayActive(iconName = "airplayActive", resourceId = R.drawable.ic_v2_airplay_active),
    ArrowDown(iconName = "arrowDown", resourceId = R.drawable.ic_v2_arrow_down),
    ArrowLeft(iconName = "arrowLeft", resourceId = R.drawable.ic_v2_arrow_left),
    ArrowRight(iconName = "arrowRight", resourceId = R.drawable.ic_v2_arrow_right),
    ArrowUp(iconName = "arrowUp", resourceId = R.drawable.ic_v2_arrow_up),
    AudioDescription(iconName = "audioDescription", resourceId = R.drawable.ic_v2_audio_description),
    AudioDescriptionActive(iconName = "audioDescriptionActive", resourceId = R.drawable.ic_v2_audio_description_active),
    Backward(iconName = "backward", resourceId = R.drawable.ic_v2_backward),
    /**
     * Cast1 to Cast3 share the single CastActive entry, and no constant is named Cast1Active, so
     * appending the suffix to these names builds no pair.
     */
    Cast1(iconName = "cast1", resourceId = R.drawable.ic_v2_cast_1),
    Cast2(iconName = "cast2", resourceId = R.drawable.ic_v2_cast_2),
    Cast3(iconName = "cast3", resourceId = R.drawable.ic_v2_cast_3),
    CastActive(iconName = "castActive", resourceId = R.drawable.ic_v2_cast_active),
    Forward(iconName = "forward", resourceId = R.drawable.ic_v2_forward),
    Fullscreen(iconName = "fullscreen", resourceId = R.drawable.ic_v2_fullscreen),
    FullscreenActive(iconName = "fullscreenActive", resourceId = R.drawable.ic_v2_fullscreen_active),
    PictureInPicture(iconName = "pictureInPicture", resourceId = R.drawable.ic_v2_picture_in_picture),
    PictureInPictureActive(iconName = "pictureInPictureActive", resourceId = R.drawable.ic_v2_picture_in_picture_active),
    PlayPause(iconName = "playPause", resourceId = R.drawable.ic_v2_play_pause),
    PlayPauseActive(iconName = "playPauseActive", resourceId = R.drawable.ic_v2_play_pause_active),
    Restart(iconName = "restart", resourceId = R.drawable.ic_v2_restart),
    Settings(iconName = "settings", resourceId = R.drawable.ic_v2_settings),
    SettingsActive(iconName = "settingsActive", resourceId = R.drawable.ic_v2_settings_active),
    /**
     * The skip icons have no Active variants, and neither do the arrows, Backward, Forward,
     * Restart, StepBackward, StepForward and Stop.
     */
    SkipBackward15(iconName = "skipBackward15", resourceId = R.drawable.ic_v2_skip_backward_15),
    SkipBackward30(iconName = "skipBackward30", resourceId = R.drawable.ic_v2_skip_backward_30),
    SkipForward15(iconName = "skipForward15", resourceId = R.drawable.ic_v2_skip_forward_15),
    SkipForward30(iconName = "skipForward30", resourceId = R.drawable.ic_v2_skip_forward_30),
    StepBackward(iconName = "stepBackward", resourceId = R.drawable.ic_v2_step_backward),
    StepForward(iconName = "stepForward", resourceId = R.drawable.ic_v2_step_forward),
    Stop(iconName = "stop", resourceId = R.drawable.ic_v2_stop),
    Subtitles(iconName = "subtitles", resourceId = R.drawable.ic_v2_subtitles),
    SubtitlesActive(iconName = "subtitlesActive", resourceId = R.drawable.ic_v2_subtitles_active),
    Transcript(iconName = "transcript", resourceId = R.drawable.ic_v2_transcript),
    TranscriptActive(iconName = "transcriptActive", resourceId = R.drawable.ic_v2_transcript_active),
    Volume(iconName = "volume", resourceId = R.drawable.ic_v2_volume),
    VolumeActive(iconName = "volumeActive", resourceId = R.drawable.ic_v2_volume_active);
}
