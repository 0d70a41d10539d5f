package be.zaltator.ketnet.ketnet

import com.facebook.react.ReactActivity

/**
 * The launcher activity and the one a tapped notification opens: it shows the JS app registered
 * under this name.
 */
class MainActivity : ReactActivity() {
    override fun getMainComponentName(): String = "ketnet"
}
