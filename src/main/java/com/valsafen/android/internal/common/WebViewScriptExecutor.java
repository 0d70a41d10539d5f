/*
 * Runs JavaScript in the player's WebView on the main thread and holds back each script until the
 * page is ready. Two flags, set by listeners registered in the constructor, record whether the
 * page has stopped loading and whether user scripts have run. execute waits on the first flag and
 * executeUserScript on the second, and each adds a listener while its flag is still false. The
 * class also registers JavaScript interfaces, builds quoted map keys and fetches the advertising
 * id on a background task with a process-wide cache.
 */
package com.valsafen.android.internal.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.api.player.RequestCallback;
import com.valsafen.android.internal.exceptions.ViewUnavailableException;
import com.valsafen.android.internal.web.PlayerWebView;
import com.valsafen.android.internal.webview.OnLoadStoppedListener;

public class WebViewScriptExecutor {

    /**
     * This callback ignores the script result and serves callers that need no answer.
     */
    public static final ValueCallback<String> NOOP_HANDLER = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
        }
    };

    private final PlayerWebView webview;

    private boolean valsafenReadyInJS = false;

    private boolean userScriptsExecutedInJS = false;

    public WebViewScriptExecutor(PlayerWebView webview) {
        this.webview = webview;

        webview.getWebViewHelper().addOnLoadStoppedListener(new OnLoadStoppedListener() {
            @Override
            public void handleEvent() {
                valsafenReadyInJS = true;
            }
        });

        webview.getWebViewHelper().addOnUserScriptExecutedListener(new OnLoadStoppedListener() {
            @Override
            public void handleEvent() {
                userScriptsExecutedInJS = true;
            }
        });
    }

    /**
     * Registration is moved to the main thread, where WebView calls belong.
     */
    public void addJavaScriptInterface(final Object object, final String name) {
        MainThreadUtil.runOrPostToMainThread(new Runnable() {
            @Override
            public void run() {
                webview.addJavascriptInterface(object, name);
            }
        });
    }

    public void execute(String jsCode) {
        execute(jsCode, NOOP_HANDLER);
    }

    /**
     * Adapts the string callback to DoneCallback and drops the script's return value; with a null
     * callback the script still runs.
     */
    public void execute(@NonNull final String jsCode, @Nullable final DoneCallback callback) {
        execute(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (callback == null) {
                    return;
                }
                callback.handleResult();
            }
        });
    }

    /**
     * Once the page has stopped loading, the script is dispatched right away. Before that, each
     * call adds its own load-stopped listener, which dispatches the script later.
     */
    public void execute(final String jsCode, final ValueCallback<String> callback) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.evaluateJavascript(jsCode, callback);
                }
            }
        };
        if (valsafenReadyInJS) {
            MainThreadUtil.runOrPostToMainThread(runnable);
        } else {
            webview.getWebViewHelper().addOnLoadStoppedListener(new OnLoadStoppedListener() {
                @Override
                public void handleEvent() {
                    MainThreadUtil.runOrPostToMainThread(runnable);
                }
            });
        }
    }

    /**
     * Uses the same deferral as execute, but waits for the user-scripts-executed event instead of
     * load stop.
     */
    public void executeUserScript(String jsCode, final ValueCallback<String> callback) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (webview != null) {
                    webview.evaluateJavascript(jsCode, callback);
                }
            }
        };
        if (userScriptsExecutedInJS) {
            MainThreadUtil.runOrPostToMainThread(runnable);
        } else {
            webview.getWebViewHelper().addOnUserScriptExecutedListener(new OnLoadStoppedListener() {
                @Override
                public void handleEvent() {
                    MainThreadUtil.runOrPostToMainThread(runnable);
                }
            });
        }

    }
    public String getUserAgentString() {
        return webview.getUserAgentString();
    }

    private static String sanitizeForJsIdentifier(String in) {
        return in.replaceAll("[^A-Za-z0-9]", "_");
    }

    /**
     * Every character outside A-Z, a-z and 0-9 becomes an underscore and the result is
     * single-quoted, so "my-track 1" gives "'my_track_1'"; null stays null.
     */
    public static String toValidQuotedJsMapKey(@Nullable String in) {
        return (in == null ? null : "'" + sanitizeForJsIdentifier(in) + "'");
    }

    /**
     * A recorded failure answers null at once, and a cached id answers with that id, both
     * synchronously; a background fetch starts only when neither applies.
     */
    public void getAdvertisingId(RequestCallback<String> callback) {
        if (AdvertisingIdTask.isFetchFailed()) {
            callback.handleResult(null);
            return;
        }

        if (AdvertisingIdTask.getAdvertisingID() != null) {
            callback.handleResult(AdvertisingIdTask.getAdvertisingID());
            return;
        }

        try {
            AsyncTask<Void, Void, String> advertisingIdTask = new AdvertisingIdTask(
                webview.getAsView().getContext(),
                callback
            );
            // The result arrives later through onPostExecute. Requests made before the first fetch
            // finishes each start their own task. If the view is unavailable, no task starts and
            // the callback gets null.
            advertisingIdTask.execute();
        } catch (ViewUnavailableException e) {
            callback.handleResult(null);
        }
    }

    private static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

        /**
         * These fields are static, so the id or the failure outcome is shared by all executors for
         * the life of the process; neither is reset in this class.
         */
        private static String advertisingID = null;
        private static boolean advertisingIdFetchFailed = false;

        private Context context;
        private RequestCallback callback;

        public AdvertisingIdTask(Context context, RequestCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        static boolean isFetchFailed() {
            return advertisingIdFetchFailed;
        }

        public static String getAdvertisingID() {
            return advertisingID;
        }

        /**
         * NoClassDefFoundError is caught as well, so a missing Play services ads library counts as
         * a failure. Any failure sets the flag, after which later requests return null without
         * retrying.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                advertisingID = AdvertisingIdClient.getAdvertisingIdInfo(this.context).getId();
                return advertisingID;
            } catch (Exception | NoClassDefFoundError e1) {
                Log.d("","Error retrieving advertising id");
            }
            advertisingIdFetchFailed = true;
            return null;
        }

        /**
         * AsyncTask runs this on the main thread and hands the callback the id or null.
         */
        @Override
        protected void onPostExecute(String result) {
            callback.handleResult(result);
        }
    }
}
