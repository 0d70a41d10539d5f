package com.valsafen.android.api.event;

import java.util.Date;

/**
 * An event of the player API, typed by its own class so listeners get the concrete event.
 */
public interface Event<E extends Event<E>> {
    EventType<E> getType();

    Date getDate();
}
