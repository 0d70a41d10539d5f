// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the Assurance extension,
// which here only registers itself with MobileCore.
package com.adobe.marketing.mobile;

public final class Assurance {
    private Assurance() {
    }

    public static void registerExtension() {
        MobileCore.register("Assurance");
    }
}
