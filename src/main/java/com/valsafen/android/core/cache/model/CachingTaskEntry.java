package com.valsafen.android.core.cache.model;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.caching.CachingTaskProgressImpl;

/**
 * Stored form of a caching task: what it caches, its parameters and its last progress.
 */
public class CachingTaskEntry {
    private final String id;
    /**
     * Id of the task's files in the cache folder; tasks use their own id for it.
     */
    private final String cacheId;
    private final SourceDescription sourceDescription;
    private final CachingParameters parameters;
    private final CachingTaskProgressImpl progress;

    public CachingTaskEntry(String id, String cacheId, SourceDescription sourceDescription, CachingParameters parameters, CachingTaskProgressImpl progress) {
        this.id = id;
        this.cacheId = cacheId;
        this.sourceDescription = sourceDescription;
        this.parameters = parameters;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public SourceDescription getSourceDescription() {
        return sourceDescription;
    }

    public CachingParameters getParameters() {
        return parameters;
    }

    public CachingTaskProgressImpl getProgress() {
        return progress;
    }
}
