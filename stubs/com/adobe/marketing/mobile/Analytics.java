// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Analytics
// extension; the visitor identifier is made once per process.
package com.adobe.marketing.mobile;

import java.util.UUID;

public final class Analytics {
    private static final String visitorIdentifier = UUID.randomUUID().toString().replace("-", "").toUpperCase();

    private Analytics() {
    }

    public static void registerExtension() {
        MobileCore.register("Analytics");
    }

    public static void getVisitorIdentifier(AdobeCallback<String> callback) {
        callback.call(visitorIdentifier);
    }
}
