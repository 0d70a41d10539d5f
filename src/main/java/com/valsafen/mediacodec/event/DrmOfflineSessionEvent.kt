package com.valsafen.mediacodec.event

import com.valsafen.android.api.cache.CachingTaskError
import java.util.UUID

/**
 * The outcome of creating an offline licence: the key ids saved, or the error.
 */
class DrmOfflineSessionEvent(val keyIds: List<UUID>?, val error: CachingTaskError?)
