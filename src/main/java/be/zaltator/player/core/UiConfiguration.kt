/*
 * Holds the player's UI options as an immutable data class and carries them between Android
 * components as a Parcelable. writeToParcel flattens every field in a fixed order, storing
 * booleans as the ints 1 or 0 and the UiEnabled value by its constant name. The CREATOR companion
 * reads the fields back in that same order to rebuild an equal instance.
 */
package be.zaltator.player.core

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

/**
 * Options that relate to customizing the UI functionality.
 */
@Suppress("unused")
data class UiConfiguration(
    val enabled: UiEnabled = UiEnabled.Enabled,
    val allowFullscreen: Boolean = true,
    val showPipButton: Boolean = true,
    val showVideoTitleInline: Boolean = true,
    val showVideoTitleFullscreen: Boolean = true,
    val seekForward: Double = 15.0,
    val seekBackward: Double = 15.0,
    val customChromecastModal: Boolean = false,
    val exitFullscreenOnEnd: Boolean = true,
    val fullscreenOrientationCouping: Boolean = false,
    val fullscreenActivityOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes must match the reads in createFromParcel one for one. Adding, removing
     * or reordering a write without the matching read shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(enabled.name)
            writeInt(if (allowFullscreen) 1 else 0)
            writeInt(if (showPipButton) 1 else 0)
            writeInt(if (showVideoTitleInline) 1 else 0)
            writeInt(if (showVideoTitleFullscreen) 1 else 0)
            writeDouble(seekForward)
            writeDouble(seekBackward)
            writeInt(if (customChromecastModal) 1 else 0)
            writeInt(if (exitFullscreenOnEnd) 1 else 0)
            writeInt(if (fullscreenOrientationCouping) 1 else 0)
            writeInt(fullscreenActivityOrientation)
        }
    }

    companion object CREATOR: Parcelable.Creator<UiConfiguration> {
        /**
         * Any nonzero int reads as true. valueOf throws if the stored name matches no UiEnabled
         * constant, and the !! throws if the string is null.
         */
        override fun createFromParcel(parcel: Parcel) = UiConfiguration(
            enabled = UiEnabled.valueOf(parcel.readString()!!),
            allowFullscreen = parcel.readInt() != 0,
            showPipButton = parcel.readInt() != 0,
            showVideoTitleInline = parcel.readInt() != 0,
            showVideoTitleFullscreen = parcel.readInt() != 0,
            seekForward = parcel.readDouble(),
            seekBackward = parcel.readDouble(),
            customChromecastModal = parcel.readInt() != 0,
            exitFullscreenOnEnd = parcel.readInt() != 0,
            fullscreenOrientationCouping = parcel.readInt() != 0,
            fullscreenActivityOrientation = parcel.readInt(),
        )

        override fun newArray(size: Int) = arrayOfNulls<UiConfiguration>(size)
    }
}
