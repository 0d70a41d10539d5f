/*
 * Why a caching task failed: an error code and readable text.
 */
package com.valsafen.android.api.cache

import com.valsafen.android.api.error.ErrorCode

class CachingTaskError(val code: ErrorCode, val description: String)
