/*
 * Registers one native module, a VrtEbaModule built on the React context, with React Native, and
 * no view managers.
 */
package com.reactnativevrteba

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Gives JS the event analytics module. */
class VrtEbaPackage : ReactPackage {
    /**
     * Each call builds a new module for the context React Native passes in.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(VrtEbaModule(reactContext))

    /**
     * Supplies no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
