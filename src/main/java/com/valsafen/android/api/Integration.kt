package com.valsafen.android.api

/**
 * An add-on (ads, cast) that the player offers its calls to before its own engine.
 */
interface Integration {
    val type: IntegrationType
}

enum class IntegrationType { GOOGLE_IMA, GOOGLE_DAI, CAST }
