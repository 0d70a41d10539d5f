/*
 * Base of player events; the type parameter is the event itself.
 */
package com.valsafen.android.api.event.player;

import com.valsafen.android.api.event.Event;

public interface PlayerEvent<E extends PlayerEvent<E>> extends Event<E> {
}
