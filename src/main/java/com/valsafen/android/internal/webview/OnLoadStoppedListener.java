package com.valsafen.android.internal.webview;

/**
 * Called once a web view signal (page load stopped, user scripts executed) has fired.
 */
public interface OnLoadStoppedListener {
    void handleEvent();
}
