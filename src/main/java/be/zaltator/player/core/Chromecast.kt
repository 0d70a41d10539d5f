/*
 * Defines the cast receiver skin and the sender info as Parcelable types with hand-written parcel
 * code. They are also serializable for kotlinx and Gson. Each type writes its fields as strings,
 * and its CREATOR reads them back in the same order.
 */
package be.zaltator.player.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/** Look of the cast receiver; skinName is what the receiver is sent. */
@Serializable
enum class ChromecastSkin(val skinName: String) : Parcelable {
    /**
     * SerializedName makes Gson's JSON value equal to skinName.
     */
    @SerializedName("vrtnws") VRTNWS("vrtnws"),
    @SerializedName("vrtmax") VRTMAX("vrtmax");

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The constant's name is written, not skinName, because createFromParcel looks it up with
        // valueOf.
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChromecastSkin> {
            // Throws when the string is null or names no constant.
            override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<ChromecastSkin>(size)
        }
    }
}

/** The sending app, told to the cast receiver. */
@Serializable
data class ChromecastSenderInfo(val name: String? = null, val version: String? = null) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(version)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChromecastSenderInfo> {
            // The read order must match writeToParcel: name first, then version.
            override fun createFromParcel(parcel: Parcel) = ChromecastSenderInfo(parcel.readString(), parcel.readString())
            override fun newArray(size: Int) = arrayOfNulls<ChromecastSenderInfo>(size)
        }
    }
}
