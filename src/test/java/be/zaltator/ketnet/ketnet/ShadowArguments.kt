/*
 * A Robolectric replacement for the two static factories in Arguments. Code that calls createMap
 * or createArray gets Java-only objects, so JVM tests need no native library.
 */
package be.zaltator.ketnet.ketnet

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The native-backed maps need React Native's JNI libraries; tests use the Java-only ones. */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        /**
         * JvmStatic puts these on the class as static methods, matching the static methods being
         * replaced.
         */
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()

        @JvmStatic
        @Implementation
        fun createArray(): WritableArray = JavaOnlyArray()
    }
}
