package com.valsafen.android.api.event;

/**
 * Names a kind of event. Types are compared by identity: each constant is a single instance.
 */
public final class EventType<E extends Event> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
