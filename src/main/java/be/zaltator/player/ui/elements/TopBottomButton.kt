/*
 * Compound button that shows an Icon with an optional top or bottom indicator. The icon name and
 * the indicator side come from XML attributes. Setting active toggles the view's activated state
 * and shows or hides the indicator. It also swaps in the icon's Active variant when one exists and
 * switches the tint between two color resources.
 */
package be.zaltator.player.ui.elements

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import be.zaltator.player.ui.R
import be.zaltator.player.ui.databinding.ViewTopBottomButtonBinding

internal class TopBottomButton(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val viewBinding: ViewTopBottomButtonBinding = ViewTopBottomButtonBinding.inflate(LayoutInflater.from(context), this, true)

    private val typedArray: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TopBottomButton, 0, 0)

    private val align: String? = this.typedArray.getString(R.styleable.TopBottomButton_align_indicator)

    /**
     * Replaces the shown icon without applying the active variant, which happens only on the next
     * active change.
     */
    var icon: DSIcon? = this.typedArray.getString(R.styleable.TopBottomButton_icon_name).orEmpty().getIconByName()
        set(value) {
            field = value
            if (value != null) {
                viewBinding.atomControlsButtonIcon.icon = value
            }
        }

    var active: Boolean = false
        set(value) {
            field = value
            refreshActiveState(value)
        }

    init {
        viewBinding.atomControlsButtonIcon.icon = icon
        refreshActiveState(active)
        // Recycled after align and icon have been read by the initializers above.
        typedArray.recycle()
    }

    private fun refreshActiveState(active: Boolean) {
        isActivated = active

        // Only "top" or "bottom" picks an indicator; any other or missing align leaves both
        // indicators untouched.
        val indicatorView = when (align) {
            "top" -> viewBinding.atomControlsButtonIndicatorTop
            "bottom" -> viewBinding.atomControlsButtonIndicatorBottom
            else -> null
        }
        indicatorView?.alpha = if (active) 1F else 0F

        // Prefer the "Active" variant of the icon while active, if one exists
        val activeIcon = "${icon}Active".getIconByName()
        viewBinding.atomControlsButtonIcon.icon = if (active && activeIcon != null) activeIcon else icon
        viewBinding.atomControlsButtonIcon.color =
            if (active) {
                R.color.player_video_controls_button_icon_color_active
            } else {
                R.color.player_video_controls_button_icon_color_default
            }
    }
}
