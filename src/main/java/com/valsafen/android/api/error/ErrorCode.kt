/*
 * Error kinds: licence problems, network failures and cache content protection.
 */
package com.valsafen.android.api.error

enum class ErrorCode {
    LICENSE_ERROR,
    LICENSE_INVALID_SOURCE,
    LICENSE_EXPIRED,
    LICENSE_INVALID_FEATURE,
    NETWORK_ERROR,
    CACHE_CONTENT_PROTECTION_ERROR
}
