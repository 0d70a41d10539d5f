package com.valsafen.android.internal.format;

/**
 * Format of a track's samples. Queues compare formats by reference only, so a change of format
 * object marks a quality switch.
 */
public interface TrackFormat {
}
