/*
 * Robolectric shadow that replaces MediaDrm in tests, so key exchange runs without a DRM device.
 * The calls go in order: openSession hands out a one-byte id, getKeyRequest needs that session
 * open and records the key type, provideKeyResponse needs some earlier request and a non-empty
 * response, and queryKeyStatus then reports the licence type. Open and licensed sessions are kept
 * as string keys, while one key-type flag serves every session.
 */
package com.valsafen.android.internal.drm;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the device's media DRM (a device, not rebuilt): opens sessions, answers a key
 * request with the init data it was given, and holds the keys of a session once it takes a
 * response; an offline response gives a key set id.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private final Set<String> licensed = new HashSet<>();
    private final Set<String> open = new HashSet<>();
    private int sessions;
    private int offline = -1;

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected byte[] openSession() {
        // Ids come from a counter cast to one byte, so the first session is [1], the 128th is
        // [-128] and the 256th wraps to [0].
        byte[] id = {(byte) ++sessions};
        open.add(key(id));
        return id;
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        open.remove(key(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                HashMap<String, String> parameters) {
        if (!open.contains(key(scope))) {
            throw new IllegalStateException("session not open");
        }
        // Stays -1 until the first request; after that the last request's type decides, so a
        // streaming request on one session turns another session's status from Offline to
        // Streaming.
        offline = keyType == MediaDrm.KEY_TYPE_OFFLINE ? 1 : 0;
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        if (offline < 0 || response.length == 0) {
            throw new IllegalStateException("no key request");
        }
        licensed.add(key(scope));
        // Session [1] after an offline request gets the bytes of "keyset-[1]"; after a streaming
        // request it gets an empty array.
        return offline == 1 ? ("keyset-" + key(scope)).getBytes() : new byte[0];
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        status.put("LicenseType", licensed.contains(key(sessionId)) ? (offline == 1 ? "Offline" : "Streaming") : "None");
        return status;
    }

    @Implementation
    protected void removeKeys(byte[] sessionId) {
        licensed.remove(key(sessionId));
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        licensed.add(key(sessionId));
    }

    /**
     * Arrays compare by identity, so ids are keyed by their text form, such as "[1]", to match the
     * same bytes passed again later.
     */
    private static String key(byte[] id) {
        return java.util.Arrays.toString(id);
    }
}
