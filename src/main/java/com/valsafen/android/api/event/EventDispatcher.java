package com.valsafen.android.api.event;

/**
 * Something listeners can subscribe to, per event type.
 */
public interface EventDispatcher<E extends Event> {
    <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> listener);

    <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> listener);
}
