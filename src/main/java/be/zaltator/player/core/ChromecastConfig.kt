/*
 * Carries cast settings that can go through kotlinx.serialization or an Android Parcel.
 * writeToParcel writes fields in a fixed order, putting an int flag of 1 or 0 before each nullable
 * value, and the nested Creator reads them back in that order.
 */
package be.zaltator.player.core

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/** Chromecast dedicated configuration. */
@Serializable
data class ChromecastConfig(
	val productSpecificId: String? = null,
	val startTime: Long? = null,
	val streamType: StreamType = StreamType.BUFFERED,
	val senderInfo: ChromecastSenderInfo? = null,
	val skin: ChromecastSkin? = ChromecastSkin.VRTNWS,
) : Parcelable {
	enum class StreamType(val value: Int) { NONE(0), BUFFERED(1), LIVE(2) }

	override fun describeContents(): Int { return 0 }
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(productSpecificId)
		// A flag of 0 stands for null, and createFromParcel then reads no long.
		startTime?.run { parcel.writeInt(1); parcel.writeLong(startTime) } ?: parcel.writeInt(0)
		// The name is read back with valueOf, so it must match a constant.
		parcel.writeString(streamType.name)
		senderInfo?.run { parcel.writeInt(1); senderInfo.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)
		skin?.run { parcel.writeInt(1); skin.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)
	}

	class Creator : Parcelable.Creator<ChromecastConfig> {
		override fun createFromParcel(parcel: Parcel): ChromecastConfig {
			// Reads must follow the write order exactly, or every later field is misread.
			return ChromecastConfig(
				parcel.readString(),
				if (parcel.readInt() == 0) null else parcel.readLong(),
				StreamType.valueOf(parcel.readString()!!),
				if (parcel.readInt() == 0) null else ChromecastSenderInfo.CREATOR.createFromParcel(parcel),
				if (parcel.readInt() == 0) null else ChromecastSkin.CREATOR.createFromParcel(parcel)
			)
		}

		override fun newArray(size: Int): Array<ChromecastConfig?> {
			return arrayOfNulls(size)
		}
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<ChromecastConfig> = Creator()
	}
}
