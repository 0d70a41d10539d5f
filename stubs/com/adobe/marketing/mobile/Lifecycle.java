// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Lifecycle extension,
// which here only registers itself with MobileCore.
package com.adobe.marketing.mobile;

public final class Lifecycle {
    private Lifecycle() {
    }

    public static void registerExtension() {
        MobileCore.register("Lifecycle");
    }
}
