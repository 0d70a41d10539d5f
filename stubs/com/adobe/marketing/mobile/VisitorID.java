// Stand-in for the Adobe Experience Platform mobile SDK (not served by Maven Central): visitor id states.
package com.adobe.marketing.mobile;

public final class VisitorID {
    public enum AuthenticationState {
        UNKNOWN, AUTHENTICATED, LOGGED_OUT
    }

    private VisitorID() {
    }
}
