package be.zaltator.ketnet.ketnet;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping what the app last set for web contents debugging. */
@Implements(WebView.class)
public class ShadowDebuggingWebView extends ShadowWebView {
    static Boolean debuggingEnabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debuggingEnabled = enabled;
    }
}
