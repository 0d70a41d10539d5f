// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Identity
// extension. The Experience Cloud id is one random 38-digit number per process; synced identifiers are
// kept in memory and reported to android.util.Log (tag "AdobeMobileCore"). Callbacks answer at once.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Identity {
    private static final Map<String, String> identifiers = new HashMap<>();
    private static final Map<String, VisitorID.AuthenticationState> states = new HashMap<>();
    private static final String ecid;

    static {
        SecureRandom random = new SecureRandom();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 38; i++) {
            digits.append(i == 0 ? 1 + random.nextInt(9) : random.nextInt(10));
        }
        ecid = digits.toString();
    }

    private Identity() {
    }

    public static void registerExtension() {
        MobileCore.register("Identity");
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(ecid);
    }

    public static void syncIdentifier(String type, String id, VisitorID.AuthenticationState state) {
        identifiers.put(type, id);
        states.put(type, state);
        Log.d(MobileCore.TAG, "syncIdentifier " + type + "=" + id + " " + state);
    }

    public static void syncIdentifiers(Map<String, String> ids, VisitorID.AuthenticationState state) {
        if (ids == null) {
            return;
        }
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            syncIdentifier(entry.getKey(), entry.getValue(), state);
        }
    }

    public static void appendVisitorInfoForURL(String url, AdobeCallback<String> callback) {
        if (url == null || url.isEmpty()) {
            callback.call(url);
            return;
        }
        String info = "adobe_mc=MCMID%3D" + ecid + "%7CTS%3D" + (System.currentTimeMillis() / 1000);
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        callback.call(base + (base.contains("?") ? "&" : "?") + info + fragment);
    }
}
