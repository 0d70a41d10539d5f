package com.valsafen.android.internal.format

/**
 * The media format of a track's samples; samples are compared by their format instance.
 */
interface TrackFormat
