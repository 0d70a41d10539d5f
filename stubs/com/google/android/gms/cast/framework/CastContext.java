// Stand-in for the Cast framework's CastContext (play-services-cast-framework needs a Play services
// module that only a device has). It plays the cast device: it publishes one cast route to
// MediaRouter, and selecting that route starts a CastSession (see CastRouteProvider).
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {
    private static CastContext sharedInstance;
    private final SessionManager sessionManager;

    private CastContext(Context context) {
        sessionManager = new SessionManager(context);
        MediaRouter.getInstance(context).addProvider(new CastRouteProvider(context, sessionManager));
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
