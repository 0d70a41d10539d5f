/*
 * Holds one sub-profile's fields and makes them Parcelable by writing the five nullable strings in
 * declaration order and reading them back by position.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator

data class SubProfileInfo(
    val sub: String?,
    val givenName: String?,
    val birthdate: String?,
    val picture: String?,
    val marketingId: String?
) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sub)
        dest.writeString(givenName)
        dest.writeString(birthdate)
        dest.writeString(picture)
        dest.writeString(marketingId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SubProfileInfo> = parcelableCreator(::fromParcel)

        /**
         * Constructor arguments are evaluated left to right, so each readString lines up with the
         * field written at the same position in writeToParcel.
         */
        internal fun fromParcel(parcel: Parcel): SubProfileInfo = SubProfileInfo(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
    }
}
