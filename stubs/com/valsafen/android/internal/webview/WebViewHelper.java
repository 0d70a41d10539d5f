// Stand-in for the web player engine's page helper: when a page finishes loading it fires the
// load-stopped listeners, then the user-script listeners (user scripts run at page load).
package com.valsafen.android.internal.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebViewHelper extends WebViewClient {
    private final List<OnLoadStoppedListener> loadStoppedListeners = new ArrayList<>();
    private final List<OnLoadStoppedListener> userScriptListeners = new ArrayList<>();

    public void addOnLoadStoppedListener(OnLoadStoppedListener listener) {
        loadStoppedListeners.add(listener);
    }

    public void addOnUserScriptExecutedListener(OnLoadStoppedListener listener) {
        userScriptListeners.add(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (OnLoadStoppedListener listener : new ArrayList<>(loadStoppedListeners)) {
            listener.handleEvent();
        }
        for (OnLoadStoppedListener listener : new ArrayList<>(userScriptListeners)) {
            listener.handleEvent();
        }
    }
}
