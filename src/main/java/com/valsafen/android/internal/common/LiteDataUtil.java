/*
 * Reads typed values out of the "liteData" object nested in player event JSON and wraps the
 * results in the exception-printing JSON types. The track helpers combine these reads, and the JS
 * reference builders turn a numeric jsObjectRefId into a lookup expression for one of the
 * JavaScript mirroring maps.
 */
package com.valsafen.android.internal.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONArray;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import org.json.JSONObject;

public class LiteDataUtil {
    /**
     * Every event-taking reader goes through here, so each one expects the event to contain a
     * liteData object.
     */
    private static ExceptionPrintingJSONObject getLiteData(ExceptionPrintingJSONObject json) {
        return new ExceptionPrintingJSONObject(json.getJSONObject("liteData"));
    }

    public static boolean extractBooleanFromLiteData(ExceptionPrintingJSONObject event, String objectName) {
        return getLiteData(event).getBoolean(objectName);
    }

    /**
     * Enums are stored as a bare string and other types as a nested object turned back into text;
     * in both cases Gson maps that text onto clazz.
     */
    public static <E> E parseObjectFromLiteData(ExceptionPrintingJSONObject event, String objectName, Class<E> clazz) {
        String objectJSONString = (clazz.isEnum()
                ? getLiteData(event).getString(objectName)
                : getLiteData(event).getJSONObject(objectName).toString());

        Gson gson = new Gson();
        return gson.fromJson(objectJSONString, clazz);
    }

    public static ExceptionPrintingJSONArray extractJSONArrayFromLiteData(ExceptionPrintingJSONObject event, String objectName) {
        return new ExceptionPrintingJSONArray(getLiteData(event).getJSONArray(objectName));
    }

    public static ExceptionPrintingJSONObject extractJSONObjectFromLiteData(ExceptionPrintingJSONObject event, String objectName) {
        return new ExceptionPrintingJSONObject(getLiteData(event).getJSONObject(objectName));
    }

    /**
     * Unlike the overload above, this returns the plain JSONObject from the wrapper without
     * wrapping it again.
     */
    @NonNull
    public static JSONObject extractJSONObjectFromLiteData(@NonNull JSONObject event, @NonNull String objectName) {
        return getLiteData(new ExceptionPrintingJSONObject(event)).getJSONObject(objectName);
    }

    @Nullable
    public static String extractJsCueObjectRef(@NonNull ExceptionPrintingJSONObject liteData) {
        // The caller passes the liteData object itself, not the event. An id of -1 means there is
        // no mirrored object and gives null; otherwise the result is a JavaScript lookup, e.g. id
        // 7 gives "valsafenEventProcessors.cueMirroringMap.get(7)".
        int id = liteData.getInt("jsObjectRefId");
        return (id == -1
                ? null
                : "valsafenEventProcessors.cueMirroringMap.get(" + id + ")");
    }

    /**
     * The argument is passed on unchanged, so it must itself carry jsObjectRefId at its top level,
     * as the liteData overload expects.
     */
    @Nullable
    public static String extractJsCueObjectRef(@NonNull JSONObject event) {
        return extractJsCueObjectRef(new ExceptionPrintingJSONObject(event));
    }

    /**
     * Follows the same -1 rule as the cue variant, but the lookup targets trackMirroringMap.
     */
    @Nullable
    public static String extractJsTrackObjectRef(@NonNull ExceptionPrintingJSONObject liteData) {
        int id = liteData.getInt("jsObjectRefId");
        return (id == -1
                ? null
                : "valsafenEventProcessors.trackMirroringMap.get(" + id + ")");
    }

    @NonNull
    public static ExceptionPrintingJSONObject extractLiteEventTrack(@NonNull ExceptionPrintingJSONObject event) {
        return extractJSONObjectFromLiteData(event, "track");
    }

    /**
     * Reads liteData.track.uid from a raw event; for example, {"liteData":{"track":{"uid":3}}}
     * gives 3.
     */
    public static int extractLiteEventTrackUid(@NonNull JSONObject event) {
        return extractLiteEventTrack(new ExceptionPrintingJSONObject(event)).getInt("uid");
    }

}
