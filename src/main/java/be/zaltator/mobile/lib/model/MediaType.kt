/*
 * Two kinds of media, audio and video, with no data.
 */
package be.zaltator.mobile.lib.model

enum class MediaType { Audio, Video }
