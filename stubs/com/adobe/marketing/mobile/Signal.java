// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Signal extension,
// which here only registers itself with MobileCore.
package com.adobe.marketing.mobile;

public final class Signal {
    private Signal() {
    }

    public static void registerExtension() {
        MobileCore.register("Signal");
    }
}
