/*
 * Registers a single RNVrtAudioPlayer module, built with the React context, and no view managers,
 * so JS sees the player only as a native module.
 */
package com.wellerel.audio

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** Gives JS the audio player module. */
class RNVrtAudioPlayerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNVrtAudioPlayer(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
