/*
 * A player event that holds a type and a date, both set once at construction. The type parameter
 * ties the event to its own EventType, so getType returns the matching typed constant.
 */
package com.valsafen.android.internal.playerevents;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;

import java.util.Date;

public class InternalPlayerEvent<E extends PlayerEvent<E>> implements PlayerEvent<E> {
    private final EventType<E> type;
    private final Date date;

    public InternalPlayerEvent(EventType<E> type, Date date) {
        this.type = type;
        this.date = date;
    }

    @Override
    public EventType<E> getType() {
        return type;
    }

    @Override
    public Date getDate() {
        return date;
    }
}
