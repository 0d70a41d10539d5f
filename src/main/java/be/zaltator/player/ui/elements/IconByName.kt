package be.zaltator.player.ui.elements

/**
 * Finds the icon whose name matches ignoring case, so both "playPauseActive" and the enum name
 * "PlayPauseActive" give DSIcon.PlayPauseActive. Unknown names give null.
 */
internal fun String.getIconByName(): DSIcon? =
    DSIcon.values().firstOrNull { it.iconName.equals(this, ignoreCase = true) }
