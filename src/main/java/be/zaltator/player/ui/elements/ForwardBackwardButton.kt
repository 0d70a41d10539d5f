package be.zaltator.player.ui.elements

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import be.zaltator.player.ui.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A seek button: its icon (attribute icon_name) and, over it, a label with the seconds sought,
 * shown by fadeInLabel and hidden again by the job of getFadeOutJobLabel.
 */
internal class ForwardBackwardButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val iconView = Icon(context, null)
    private val labelView = Text(context).apply {
        style = "label"
        setTextColor(resources.getColor(R.color.color_text_default, null))
        gravity = Gravity.CENTER
        // A dark plate keeps the light label readable over the light icon.
        setBackgroundColor(0x99000000.toInt())
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        alpha = 0f
    }

    var label: CharSequence
        get() = labelView.text
        set(value) {
            labelView.text = value
        }

    init {
        isClickable = true
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TopBottomButton, 0, 0)
        iconView.icon = typedArray.getString(R.styleable.TopBottomButton_icon_name).orEmpty().getIconByName()
        typedArray.recycle()
        addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(labelView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun fadeInLabel(duration: Long) {
        labelView.animate().cancel()
        labelView.animate().alpha(1f).setDuration(duration).start()
    }

    /**
     * Cancels the previous fade-out job and starts one that hides the label after delay. Null when
     * the view has no lifecycle owner (not attached).
     */
    fun getFadeOutJobLabel(duration: Long, delay: Long, previous: Job?): Job? {
        previous?.cancel()
        return findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            delay(delay)
            labelView.animate().alpha(0f).setDuration(duration).start()
        }
    }
}
