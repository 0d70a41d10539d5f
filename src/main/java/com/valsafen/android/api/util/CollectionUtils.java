package com.valsafen.android.api.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /**
     * The element at the given position in iteration order, or null when the index is out of range.
     */
    public static <T> T getFromCollectionByIndex(Collection<T> collection, int index) {
        if (index < 0 || index >= collection.size()) {
            return null;
        }
        int i = 0;
        for (T item : collection) {
            if (i++ == index) {
                return item;
            }
        }
        return null;
    }
}
