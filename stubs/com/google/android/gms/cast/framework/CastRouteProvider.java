// Stand-in (part of the Cast framework stand-in, see CastContext): the cast device as a MediaRouter
// route. Selecting the route starts a cast session, unselecting it ends the session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

class CastRouteProvider extends MediaRouteProvider {
    static final String ROUTE_ID = "cast-device";
    static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private final SessionManager sessionManager;

    CastRouteProvider(Context context, SessionManager sessionManager) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        filter.addCategory(CATEGORY_CAST);
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        // The real framework lists the cast devices it finds on the network, but this stub always
        // offers just this one route, starting disconnected with volume 100 of 100.
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, "Cast device")
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_VARIABLE)
                .setVolumeMax(100)
                .setVolume(100)
                .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId)) return null;
        return new RouteController() {
            @Override
            public void onSelect() {
                sessionManager.startSession();
            }

            @Override
            public void onUnselect(int reason) {
                sessionManager.endCurrentSession(true);
            }
        };
    }
}
