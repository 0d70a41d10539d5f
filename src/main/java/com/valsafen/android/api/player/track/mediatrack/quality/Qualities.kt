/*
 * Empty marker types naming audio and video track qualities.
 */
package com.valsafen.android.api.player.track.mediatrack.quality

interface AudioQuality

interface VideoQuality
