package com.valsafen.android.api

/**
 * Player settings. license is an encoded licence string; licenseUrl the server it is renewed from.
 * With neither set the player runs on its default licence.
 */
class ValsaFenConfig @JvmOverloads constructor(
    val license: String? = null,
    val licenseUrl: String? = null
)
