package com.valsafen.android.internal.caching;

import com.valsafen.android.api.cache.CachingTaskLicense;

/**
 * The offline licence side of a ManagedCachingTask.
 */
class CachingTaskLicenseImpl implements CachingTaskLicense {
    private final ManagedCachingTask task;

    CachingTaskLicenseImpl(ManagedCachingTask task) {
        this.task = task;
    }
}
