/*
 * Checks that initialising the React Native module made by VrtEbaPackage adds one EbaMediaTracker
 * to the global EventHandlerFactoryRegistry.
 */
package com.reactnativevrteba

import be.zaltator.player.core.EventHandlerFactoryRegistry
import be.zaltator.player.eba.EbaMediaTracker
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VrtEbaModuleTest {

    @Test
    fun initCreatesEbaAndTheApplicationRegistersItsMediaTracker() {
        val module = VrtEbaPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication())).single() as VrtEbaModule
        // The registry is shared across the process, so the test counts trackers before init and
        // expects one more, not an absolute number.
        val before = EventHandlerFactoryRegistry.factories.filterIsInstance<EbaMediaTracker>().size
        // The endpoint is a loopback address, so no outside host is contacted.
        module.init(JavaOnlyMap.of("appId", "ketnet", "endPoint", "http://127.0.0.1:9/collector", "appVersion", "1.0"))
        assertEquals(before + 1, EventHandlerFactoryRegistry.factories.filterIsInstance<EbaMediaTracker>().size)
    }
}
