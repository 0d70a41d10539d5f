package be.zaltator.player.ui.elements

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A clickable container: its children draw the button, clicks reach the listener set on it.
 */
internal class Button(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        isClickable = true
        isFocusable = true
    }
}
