/*
 * Deletes files named by file URLs or File objects, swallowing errors so callers get a boolean or
 * nothing. The recursive helper empties a directory tree by sending each regular file to
 * deleteFile.
 */
package com.valsafen.android.internal.common;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class FileUtil {

    private static final String TAG = "FileUtil";

    private static void logDeleteFailure() {
        Log.d(TAG, "Failed to remove persisted segment.");
    }

    public static boolean deleteFile(@NonNull String url) {
        return deleteFile(parseFileUrl(url));
    }

    /**
     * Only the URI path is kept, so the scheme and query are dropped. A null path or a parse error
     * yields null, which deleteFile then reports as false.
     */
    @Nullable
    public static File parseFileUrl(@NonNull String url) {
        try {
            return new File(Uri.parse(url).getPath());
        } catch (Exception e) {
            return null;
        }
    }

    // Removes all files below the given directory; the directories themselves are kept.
    public static void silentlyDeleteDirRec(@Nullable File dirOrFile) {
        // A null argument, or a directory whose listing fails, throws inside the try and ends the
        // walk at this level.
        try {
            if (!dirOrFile.exists()) {
                return;
            }

            if (dirOrFile.isDirectory()) {
                File[] files = dirOrFile.listFiles();
                for (File file : files) {
                    silentlyDeleteDirRec(file);
                }
            } else {
                deleteFile(dirOrFile, false);
            }

        } catch (Exception e) {
            // deletion is best effort
        }
    }

    public static boolean deleteFile(@Nullable File file) {
        return deleteFile(file, true);
    }

    /**
     * A file that is already gone counts as success; otherwise File.delete decides, and only a
     * thrown exception is logged.
     */
    public static boolean deleteFile(@Nullable File file, boolean mightLogFailure) {
        if (file == null) {
            return false;
        }

        try {
            if (!file.exists()) {
                return true;
            } else {
                return file.delete();
            }
        } catch (Exception e) {
            logDeleteFailure();
            return false;
        }
    }
}
