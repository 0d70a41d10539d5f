/*
 * Image view that loads a DSIcon drawable and tints it with a color resource. Both come from XML
 * attributes and can be changed later through setters that redraw.
 */
package be.zaltator.player.ui.elements

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import be.zaltator.player.ui.R

internal class Icon(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    /**
     * Read by the property initializers below and recycled at the end of init, so any new
     * attribute read must come before that.
     */
    private val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.Icon, 0, 0)

    var color: Int = typedArray.getResourceId(R.styleable.Icon_android_color, R.color.color_text_default)
        set(value) {
            field = value
            setDrawable()
        }

    var icon: DSIcon? = this.typedArray.getString(R.styleable.Icon_name).orEmpty().getIconByName()
        set(value) {
            field = value
            if (value != null) {
                setDrawable()
            }
        }

    /**
     * Property initializers do not run the setters, so the first draw happens here.
     */
    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setDrawable()
        typedArray.recycle()
    }

    private fun setDrawable() {
        icon?.let {
            val drawable = ResourcesCompat.getDrawable(resources, it.resourceId, null)
            if (drawable != null) {
                // Mutating gives this view its own drawable state, so the tint does not reach
                // other users of the same resource; color is a resource id resolved on every draw.
                val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()
                DrawableCompat.setTint(wrappedDrawable, ResourcesCompat.getColor(resources, color, null))
                setImageDrawable(wrappedDrawable)
            }
        }
    }
}
