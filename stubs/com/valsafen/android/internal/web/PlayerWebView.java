// Stand-in for the SDK's player web view (the web/JS player engine is not rebuilt): a plain
// android WebView whose page-load end fires the helper's listeners.
package com.valsafen.android.internal.web;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsafen.android.internal.exceptions.ViewUnavailableException;
import com.valsafen.android.internal.webview.WebViewHelper;

public class PlayerWebView {
    private final WebView webView;
    private final WebViewHelper webViewHelper = new WebViewHelper();

    public PlayerWebView(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewHelper);
    }

    public WebViewHelper getWebViewHelper() {
        return webViewHelper;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    public View getAsView() throws ViewUnavailableException {
        return webView;
    }
}
