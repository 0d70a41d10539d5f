package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.internal.dispatcher.PlayerEventDispatcher;

/**
 * A dispatcher that mirrors an object living in the web player.
 */
public interface InternalEventDispatcher<E extends Event> extends EventDispatcher<E> {
    String getJsRef();

    PlayerEventDispatcher getPlayerEventDispatcher();
}
