/*
 * Text view that applies a named typography through setFontStyle, taken from the style setter or
 * from the typography XML attribute.
 */
package be.zaltator.player.ui.elements

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import be.zaltator.player.ui.R

internal open class Text : AppCompatTextView {

    var style: String? = null
        set(value) {
            setTextStyle(value)
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setTextStyle(null, attrs)
    }

    /**
     * An explicit style wins over the attribute, and if neither exists the font is left as it is,
     * but font padding is turned off on every call.
     */
    private fun setTextStyle(style: String?, attrs: AttributeSet? = null) {
        val styleArray = context.theme.obtainStyledAttributes(attrs, R.styleable.Text, 0, 0)
        val styleAttribute = styleArray.getString(R.styleable.Text_typography)
        styleArray.recycle()

        if (style != null || styleAttribute != null) {
            setFontStyle(this, style ?: styleAttribute!!)
        }

        includeFontPadding = false
    }
}
