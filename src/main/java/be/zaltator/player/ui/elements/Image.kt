package be.zaltator.player.ui.elements

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import java.net.URL

/**
 * An image view that shows the picture at a URL: http(s) pictures are fetched off the main thread,
 * other URIs (file, content, android.resource) are set directly.
 */
internal class Image(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    var currentUri: Uri? = null
        private set

    fun load(url: String?) {
        val uri = url?.let { Uri.parse(it) }
        currentUri = uri
        if (uri == null) {
            setImageDrawable(null)
        } else if (uri.scheme == "http" || uri.scheme == "https") {
            Thread {
                val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                // A later load replaces this one; its result is dropped.
                post { if (currentUri == uri) setImageBitmap(bitmap) }
            }.start()
        } else {
            setImageURI(uri)
        }
    }
}
