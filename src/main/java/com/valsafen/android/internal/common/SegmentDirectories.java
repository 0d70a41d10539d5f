package com.valsafen.android.internal.common;

import android.content.Context;

import java.io.File;

/**
 * Utility class to create/provide directory-file objects for persisted segments.
 * All directories are located below the app's files directory.
 */
public final class SegmentDirectories {

    private static final String THEO_DIRECTORY_PATH = "theostorage/";
    private static final String SEGMENTS_DIRECTORY_PATH = THEO_DIRECTORY_PATH + "segments/";
    /**
     * Both directories sit under filesDir/theostorage/segments/, as cache/ and online/.
     */
    static final String CACHED_SEGMENTS_DIRECTORY_PATH = SEGMENTS_DIRECTORY_PATH + "cache/";
    static final String ONLINE_SEGMENTS_DIRECTORY_PATH = SEGMENTS_DIRECTORY_PATH + "online/";

    /**
     * Static flag, so cleanup runs at most once per process.
     */
    private static boolean cleanAllWasCalled = false;

    /**
     * Provides the files directory to use in the current Context.
     *
     * @param context Operation is done in this Context
     * @return the app's files directory
     */
    private static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Provides the cache directory to use in the current Context.
     *
     * @param context Operation is done in this Context
     * @return the cached segments directory
     */
    public static File getCacheDir(Context context) {
        // Only builds the File; nothing is created on disk here.
        return new File(getFilesDirectory(context), CACHED_SEGMENTS_DIRECTORY_PATH);
    }

    /**
     * Provides the online directory to use in the current Context.
     *
     * @param context Operation is done in this Context
     * @return the online segments directory
     */
    public static File getOnlineDir(Context context) {
        return new File(getFilesDirectory(context), ONLINE_SEGMENTS_DIRECTORY_PATH);
    }

    /**
     * Clean the online directory from the segments saved while online, only on the first call.
     *
     * @param context Operation is done in this Context
     */
    public static void maybeCleanupOnlineDir(Context context) {
        if (!cleanAllWasCalled) {
            // The flag is set before deleting, so a failed deletion is not retried later.
            cleanAllWasCalled = true;
            // Only files are removed; the online directory and its subdirectories stay.
            FileUtil.silentlyDeleteDirRec(getOnlineDir(context));
        }
    }
}
