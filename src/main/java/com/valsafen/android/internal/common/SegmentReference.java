/*
 * Identifies one persisted media segment by a URI string, optionally backed by a local file, and
 * converts to and from JSON. The URI, File and id fields are transient, so Gson skips them in
 * fromJson, and the getters rebuild them lazily from reference.
 */
package com.valsafen.android.internal.common;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valsafen.android.internal.util.gson.ValsaFenSerializer;

import java.io.File;
import java.util.UUID;

public class SegmentReference {

    private transient String cachedId;

    private transient Uri cachedUri;

    private transient File file;

    /**
     * A value of -1 means the length has not been set yet.
     */
    private int byteLength = -1;

    private final String reference;

    private SegmentReference(@NonNull Uri uri) {
        this.cachedUri = uri;
        this.reference = uri.toString();
    }

    private SegmentReference(@NonNull File file) {
        this.file = file;
        this.cachedUri = Uri.fromFile(file);
        this.reference = this.cachedUri.toString();
    }

    @NonNull
    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Names the file with a random UUID, so getId later returns that UUID as the last path
     * segment.
     */
    @NonNull
    public static SegmentReference createReference(@NonNull File directory) {
        return new SegmentReference(new File(directory, generateUuid()));
    }

    @Nullable
    public static String extractIdFromUri(@NonNull Uri uri) {
        return uri.getLastPathSegment();
    }

    @NonNull
    public static SegmentReference fromJson(@NonNull String json) {
        return new Gson().fromJson(json, SegmentReference.class);
    }

    @NonNull
    public static SegmentReference fromUri(@NonNull Uri uri) {
        return new SegmentReference(uri);
    }

    public int getByteLength() {
        return byteLength;
    }

    /**
     * For a reference made from a non-file URI, this is simply a File over the URI's path.
     */
    @NonNull
    public File getFile() {
        if (file == null) {
            file = new File(getUri().getPath());
        }
        return file;
    }

    @Nullable
    public String getId() {
        if (cachedId == null) {
            cachedId = extractIdFromUri(getUri());
        }
        return cachedId;
    }

    @NonNull
    public String getReference() {
        return reference;
    }

    @NonNull
    public Uri getUri() {
        if (cachedUri == null) {
            cachedUri = Uri.parse(reference);
        }
        return cachedUri;
    }

    public void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    @NonNull
    public String toJson() {
        return ValsaFenSerializer.toJson(this);
    }
}
