package be.zaltator.ketnet.ketnet

import android.content.Context
import com.facebook.soloader.SoLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Robolectric's class loader is no dex loader and there are no native libraries: SoLoader runs in test mode. */
@Implements(SoLoader::class)
class ShadowSoLoader {
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, exoPackage: Boolean) {
            SoLoader.setInTestMode()
        }
    }
}
