/*
 * Holds the stored caching task collection, built once from the given context. AppContextHelper
 * creates this object when it is first needed and drops it when init runs again.
 */
package com.valsafen.android.core.cache;

import android.content.Context;

import com.valsafen.android.core.cache.model.collection.CachingTaskCollection;

/**
 * The SDK's data kept across app runs.
 */
public class PersistentStorage {
    private final CachingTaskCollection cachingTasks;

    public PersistentStorage(Context context) {
        cachingTasks = new CachingTaskCollection(context);
    }

    public CachingTaskCollection getCachingTasks() {
        return cachingTasks;
    }
}
