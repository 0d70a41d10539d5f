/*
 * Holds one ad's identity, duration and its part number within partCount.
 */
package be.zaltator.player.core

data class AdInfo(
	val adId: String,
	val duration: Double?,
	val part: Int,
	val partCount: Int,
	val info: String? = null,
	val advertiser: String? = null
) {
	/**
	 * Maps (duration, position, max, id) to the primary order, so AdInfo(15.0, 2, 3, "a") is part
	 * 2 of 3; info and advertiser stay null.
	 */
	constructor(durationSec: Double?, position: Int, max: Int, id: String) : this(id, durationSec, position, max)
}
