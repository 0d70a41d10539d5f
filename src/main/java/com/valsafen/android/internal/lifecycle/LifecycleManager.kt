package com.valsafen.android.internal.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the host's lifecycle through the player's LifecycleManager.
 */
interface LifecycleListener

/**
 * Keeps the parts of a player that follow the host's lifecycle.
 */
class LifecycleManager {
    private val listeners = CopyOnWriteArrayList<LifecycleListener>()

    fun addListener(listener: LifecycleListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: LifecycleListener) {
        listeners.remove(listener)
    }

    fun removeAllListeners() {
        listeners.clear()
    }
}
