// Stand-in for the SDK's cast API (the cast service is not rebuilt here): the Cast the player hands
// out for its cast integration.
package com.valsafen.android.internal.castapi

import com.valsafen.android.api.cast.Cast
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration

class CastManager(val integration: InternalCastIntegration) : Cast
