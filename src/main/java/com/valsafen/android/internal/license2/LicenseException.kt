/*
 * Carries an error code, a readable reason and, when one exists, the license involved;
 * buildFromErrorCode picks the reason text from the code.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException

/**
 * license is null when none could be parsed, as in the decode failure path of
 * License.createFromEncoded.
 */
class LicenseException(errorCode: ErrorCode, reason: String, val license: License?) : ValsaFenException(errorCode, reason) {
    companion object {
        const val INVALID_LICENSE_ERROR = "The license for this player is invalid."
        const val EXPIRED_LICENSE_ERROR = "The usage license for this video player has expired."
        const val INVALID_SOURCE_ERROR = "The provided video source is incompatible with the license for this player."
        const val INVALID_LICENSE_FEATURE_ERROR = "The current feature is incompatible with the license for this player."
        const val DECODE_ERROR = "The provided license could not be decoded correctly."

        /**
         * Maps the invalid-source, expired and invalid-feature codes to their matching messages;
         * any other code, LICENSE_ERROR included, gets INVALID_LICENSE_ERROR, and DECODE_ERROR is
         * never chosen here.
         */
        fun buildFromErrorCode(errorCode: ErrorCode, license: License?): LicenseException {
            return when (errorCode) {
                ErrorCode.LICENSE_INVALID_SOURCE -> LicenseException(
                        errorCode,
                        INVALID_SOURCE_ERROR,
                        license
                )
                ErrorCode.LICENSE_EXPIRED -> LicenseException(errorCode, EXPIRED_LICENSE_ERROR, license)
                ErrorCode.LICENSE_INVALID_FEATURE -> LicenseException(
                        errorCode,
                        INVALID_LICENSE_FEATURE_ERROR,
                        license
                )
                else -> LicenseException(errorCode, INVALID_LICENSE_ERROR, license)
            }
        }
    }

}
