package be.zaltator.player.ui.elements

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView

/**
 * Applies a typography by name: "title", "body", "label" or "caption". Other names keep the
 * view's current size and face.
 */
internal fun setFontStyle(view: TextView, style: String) {
    val (sizeSp, typefaceStyle) = when (style.lowercase()) {
        "title" -> 16f to Typeface.BOLD
        "body" -> 14f to Typeface.NORMAL
        "label" -> 12f to Typeface.BOLD
        "caption" -> 12f to Typeface.NORMAL
        else -> return
    }
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    view.setTypeface(Typeface.DEFAULT, typefaceStyle)
}
