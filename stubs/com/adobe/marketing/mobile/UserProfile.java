// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): the UserProfile extension,
// which here only registers itself with MobileCore.
package com.adobe.marketing.mobile;

public final class UserProfile {
    private UserProfile() {
    }

    public static void registerExtension() {
        MobileCore.register("UserProfile");
    }
}
