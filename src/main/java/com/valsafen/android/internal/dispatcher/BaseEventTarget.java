package com.valsafen.android.internal.dispatcher;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners per event type and delivers each dispatched event to the listeners of its type,
 * in the order they were added. A listener is kept once per type. Delivery runs over a snapshot,
 * so a listener may add or remove listeners while an event is delivered.
 */
public class BaseEventTarget<E extends Event> implements EventDispatcher<E> {

    private final Map<EventType, List<EventListener>> listeners = new ConcurrentHashMap<>();

    @Override
    public <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @Override
    public <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    @SuppressWarnings("unchecked")
    public void dispatchEvent(E event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener listener : list) {
                listener.handleEvent(event);
            }
        }
    }
}
