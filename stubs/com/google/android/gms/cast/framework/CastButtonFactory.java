// Stand-in (part of the Cast framework stand-in, see CastContext): makes a MediaRouteButton look
// for the cast route.
package com.google.android.gms.cast.framework;

import android.content.Context;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {
    private CastButtonFactory() {}

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext.getSharedInstance(context);
        button.setRouteSelector(new MediaRouteSelector.Builder().addControlCategory(CastRouteProvider.CATEGORY_CAST).build());
    }
}
