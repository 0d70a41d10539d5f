package com.valsafen.android.internal.cast.chromecast

import com.valsafen.android.internal.InternalIntegration

/**
 * The cast integration; the player wraps it in its Cast API.
 */
interface InternalCastIntegration : InternalIntegration
