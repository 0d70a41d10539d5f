package com.valsafen.ext.org.mp4parser.tools

import java.util.UUID

/**
 * The SDK's name for mp4parser's UUID conversion; hands on to org.mp4parser (isoparser).
 */
object UUIDConverter {
    /** 16 bytes, most significant first, as a UUID. */
    @JvmStatic
    fun convert(bytes: ByteArray): UUID = org.mp4parser.tools.UUIDConverter.convert(bytes)
}
