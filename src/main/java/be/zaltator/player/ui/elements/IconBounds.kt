/*
 * Holds an icon's width, height, and horizontal and vertical padding.
 */
package be.zaltator.player.ui.elements

internal data class IconBounds(val width: Int, val height: Int, val padHorizontal: Int, val padVertical: Int)
