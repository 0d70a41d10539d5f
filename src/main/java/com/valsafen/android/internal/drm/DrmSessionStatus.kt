/*
 * Turns MediaDrm key status codes into the status names kept in DefaultDrmSession's key status
 * map. Both pending codes share "status-pending", and an unlisted code returns null, which
 * onKeyStatusChange skips.
 */
package com.valsafen.android.internal.drm

import android.media.MediaDrm.KeyStatus

internal object DrmSessionStatus {
    private val TAG = "DefaultDrmSession"

    fun getStatusName(code: Int): String? {
        return mapStatusCode(code)
    }

    private fun mapStatusCode(code: Int): String? {
        return when (code) {
            KeyStatus.STATUS_USABLE -> "usable"
            KeyStatus.STATUS_EXPIRED -> "expired"
            KeyStatus.STATUS_INTERNAL_ERROR -> "internal-error"
            KeyStatus.STATUS_OUTPUT_NOT_ALLOWED -> "output-restricted"
            KeyStatus.STATUS_PENDING -> "status-pending"
            KeyStatus.STATUS_USABLE_IN_FUTURE -> "status-pending"
            else -> null
        }
    }
}
