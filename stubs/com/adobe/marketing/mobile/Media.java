// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Media
// extension. Its trackers keep the session state and report each call to android.util.Log
// (tag "AdobeMediaTracker"); nothing is sent anywhere.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Media {
    static final String TAG = "AdobeMediaTracker";

    public enum MediaType {
        Audio, Video
    }

    /**
     * Only the two seek events exist here; the Adobe Media extension's Event enum also has ad,
     * chapter, buffer and other events.
     */
    public enum Event {
        SeekStart, SeekComplete
    }

    private Media() {
    }

    public static void registerExtension() {
        MobileCore.register("Media");
    }

    public static HashMap<String, Object> createMediaObject(String name, String id, double length,
            String streamType, MediaType mediaType) {
        HashMap<String, Object> media = new HashMap<>();
        media.put("media.name", name);
        media.put("media.id", id);
        media.put("media.length", length);
        media.put("media.streamType", streamType);
        media.put("media.type", mediaType == MediaType.Audio ? "audio" : "video");
        return media;
    }

    public static MediaTracker createTracker() {
        return new MediaTracker() {
            private Map<String, Object> session;
            private double playhead;

            private void log(String what) {
                Log.d(TAG, what + (session == null ? "" : " " + session.get("media.id")) + " @" + playhead);
            }

            @Override
            public void trackSessionStart(Map<String, Object> mediaInfo, Map<String, String> contextData) {
                session = mediaInfo;
                playhead = 0;
                log("sessionStart");
            }

            @Override
            public void trackPlay() {
                log("play");
            }

            @Override
            public void trackPause() {
                log("pause");
            }

            @Override
            public void trackComplete() {
                log("complete");
            }

            @Override
            public void trackSessionEnd() {
                log("sessionEnd");
                session = null;
            }

            @Override
            public void trackError(String errorId) {
                log("error " + errorId);
            }

            @Override
            public void trackEvent(Event event, Map<String, Object> info, Map<String, String> contextData) {
                log("event " + event);
            }

            @Override
            public void updateCurrentPlayhead(double time) {
                playhead = time;
            }
        };
    }
}
