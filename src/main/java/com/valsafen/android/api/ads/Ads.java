/*
 * The player's ads API, giving ad events and whether an ad plays.
 */
package com.valsafen.android.api.ads;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.ads.AdsEvent;

public interface Ads extends EventDispatcher<AdsEvent> {
    boolean isPlaying();
}
