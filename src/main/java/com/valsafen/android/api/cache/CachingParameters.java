package com.valsafen.android.api.cache;

import java.util.Date;

/**
 * Settings of a caching task. Stored with the task, so the expiry is kept as epoch milliseconds.
 */
public class CachingParameters {
    /**
     * Cached content is kept for 30 days.
     */
    private static final long DEFAULT_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private final long expirationDate;

    private CachingParameters(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Date getExpirationDate() {
        return new Date(expirationDate);
    }

    public static class Builder {
        public CachingParameters build() {
            return new CachingParameters(System.currentTimeMillis() + DEFAULT_LIFETIME_MS);
        }
    }
}
