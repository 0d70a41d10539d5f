/*
 * Parcels a named consent whose grant may be unknown: the name goes as a string, and the Boolean?
 * goes through writeValue.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator

data class UserConsent(
    val name: String?,
    val granted: Boolean?
) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // writeValue tags the type, so readValue can return either null or a Boolean.
        dest.writeValue(granted)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserConsent> = parcelableCreator(::fromParcel)

        internal fun fromParcel(parcel: Parcel): UserConsent =
            UserConsent(parcel.readString(), parcel.readValue(Boolean::class.java.classLoader) as Boolean?)
    }
}
