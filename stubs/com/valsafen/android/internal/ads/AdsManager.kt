// Stand-in for the SDK's ads manager (the ad services are not rebuilt here): it keeps the ad
// integrations added to the player and their listeners; no ad ever plays.
package com.valsafen.android.internal.ads

import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.internal.InternalIntegration
import com.valsafen.android.internal.dispatcher.BaseEventTarget

class AdsManager : BaseEventTarget<AdsEvent<*>>(), Ads {
    private val integrations = ArrayList<InternalIntegration>()

    fun addIntegration(integration: InternalIntegration) {
        integrations.add(integration)
    }

    fun removeIntegration(integration: InternalIntegration) {
        integrations.remove(integration)
    }

    override fun isPlaying(): Boolean = false
}
