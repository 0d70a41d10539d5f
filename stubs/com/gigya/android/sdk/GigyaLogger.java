// Stand-in for the Gigya (SAP Customer Data Cloud) Android SDK, a sign-in service not served by Maven
// Central: its debug log switch.
package com.gigya.android.sdk;

import android.util.Log;

public final class GigyaLogger {
    private static boolean debugMode;

    private GigyaLogger() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    static void debug(String message) {
        if (debugMode) {
            Log.d("Gigya", message);
        }
    }
}
