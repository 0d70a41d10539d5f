package be.zaltator.login.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import be.zaltator.login.userservices.model.SocialProvider

/**
 * Button of one social sign-in provider.
 */
class SocialIconButton(context: Context) : AppCompatButton(context) {
    companion object {
        /** Adds the provider's button to [container]; a click hands the provider name to [onClick]. */
        fun addToList(container: ViewGroup, provider: SocialProvider, onClick: (String) -> Unit) {
            val button = SocialIconButton(container.context).apply {
                text = provider.displayName ?: provider.name
                tag = provider.name
                isEnabled = provider.enabled
                setOnClickListener { onClick(provider.name) }
            }
            container.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
