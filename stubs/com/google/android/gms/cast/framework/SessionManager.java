// Stand-in (part of the Cast framework stand-in, see CastContext): starts and ends the session with
// the cast device and tells the registered listeners.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.media.MediaRouter;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final Context context;
    private final CopyOnWriteArrayList<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager(Context context) {
        this.context = context;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (!listeners.contains(listener)) listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Called when the cast route is selected. */
    void startSession() {
        // A session here starts at once and never fails, so onSessionStartFailed and the resume
        // and suspend callbacks are never called, unlike the real framework, which first connects
        // to the device.
        if (currentSession != null) return;
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarting(session);
        currentSession = session;
        session.connected = true;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionStarted(session, sessionId);
    }

    /** Ends the session; stopCasting also stops what the device plays. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnding(session);
        if (stopCasting) session.getRemoteMediaClient().stop();
        session.getRemoteMediaClient().release();
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> l : listeners) l.onSessionEnded(session, 0);
        MediaRouter router = MediaRouter.getInstance(context);
        if (router.getSelectedRoute().getId().endsWith(CastRouteProvider.ROUTE_ID)) {
            router.getDefaultRoute().select();
        }
    }
}
