/*
 * An ad may have no break; a break lists its ads.
 */
package com.valsafen.android.api.ads

interface Ad {
    val id: String
    val adBreak: AdBreak?
}

interface AdBreak {
    val maxDuration: Int
    val ads: List<Ad>
}
