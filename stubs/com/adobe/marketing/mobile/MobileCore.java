// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): core set-up and
// tracking. Keeps its state in the process and reports every call to android.util.Log (tag "AdobeMobileCore");
// nothing is sent anywhere.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    static final String TAG = "AdobeMobileCore";
    static final List<String> extensions = new ArrayList<>();
    private static Application application;
    private static String appId;
    private static LoggingMode logLevel = LoggingMode.ERROR;
    private static boolean started;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void configureWithAppID(String id) {
        appId = id;
        Log.d(TAG, "configure " + id + " extensions " + extensions);
    }

    public static void start(AdobeCallback<Object> callback) {
        started = application != null;
        Log.d(TAG, "start " + started);
        if (callback != null) {
            callback.call(null);
        }
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
        Log.d(TAG, "logLevel " + mode);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        Log.d(TAG, "trackAction " + action + " " + contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        Log.d(TAG, "trackState " + state + " " + contextData);
    }

    static void register(String extension) {
        if (!extensions.contains(extension)) {
            extensions.add(extension);
        }
    }
}
