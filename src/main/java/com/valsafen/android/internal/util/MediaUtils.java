package com.valsafen.android.internal.util;

import java.util.Locale;

public final class MediaUtils {
    private static final long MAX_VIDEO_BUFFER_SIZE = 50L * 1024 * 1024;
    private static final long MAX_AUDIO_BUFFER_SIZE = 5L * 1024 * 1024;

    private MediaUtils() {
    }

    /**
     * Stream ids and mime types name their kind first, e.g. "video/avc" or "video_1".
     */
    public static boolean isVideo(String streamId) {
        return streamId != null && streamId.toLowerCase(Locale.ROOT).startsWith("video");
    }

    public static boolean isAudio(String streamId) {
        return streamId != null && streamId.toLowerCase(Locale.ROOT).startsWith("audio");
    }

    /**
     * Byte cap of a video sample queue.
     */
    public static long getMaxVideoBufferSize() {
        return MAX_VIDEO_BUFFER_SIZE;
    }

    public static long getMaxAudioBufferSize() {
        return MAX_AUDIO_BUFFER_SIZE;
    }
}
