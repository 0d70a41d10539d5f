/*
 * Carries a user's profile, address, consents, nationality and string-keyed sub-profiles, and
 * makes them Parcelable. writeToParcel and fromParcel must visit the fields in exactly the same
 * order. Strings are written directly, while the address and each consent are nested parcelables.
 * The consent list sits behind a null flag and a count, the nationality check is a generic value,
 * and the sub-profile map goes through the bundle helpers.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator
import be.zaltator.login.userservices.ext.readMapFromBundle
import be.zaltator.login.userservices.ext.writeMapAsBundle

/**
 * User info
 */
data class UserInfo(
    val sub: String?,
    val givenName: String?,
    val familyName: String?,
    val gender: String?,
    val birthdate: String?,
    val picture: String?,
    val email: String?,
    val address: UserAddress?,
    val marketingId: String?,
    val consents: List<UserConsent>?,
    val nationality: String?,
    val nationalityVerified: Boolean?,
    val subprofiles: Map<String, SubProfileInfo>?
) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sub)
        dest.writeString(givenName)
        dest.writeString(familyName)
        dest.writeString(gender)
        dest.writeString(birthdate)
        dest.writeString(picture)
        dest.writeString(email)
        dest.writeParcelable(address, flags)
        dest.writeString(marketingId)
        // A 1 marks a null list and 0 a present one; for example, two consents write 0, 2 and two
        // parcelables, while null writes only 1.
        dest.writeInt(if (consents == null) 1 else 0) // null indicator
        consents?.let {
            dest.writeInt(it.size) // size
            it.forEach { consent ->
                dest.writeParcelable(consent, flags)
            }
        }
        dest.writeString(nationality)
        // Written as a value, so null, false and true each read back as themselves.
        dest.writeValue(nationalityVerified)
        dest.writeMapAsBundle(subprofiles)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfo> = parcelableCreator(::fromParcel)

        /**
         * Arguments are read left to right to mirror the writes. In the consents argument, the
         * null flag is read before the size.
         */
        internal fun fromParcel(parcel: Parcel): UserInfo = UserInfo(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(UserAddress::class.java.classLoader),
            parcel.readString(),
            if (parcel.readInt() != 0) null else (0 until parcel.readInt()).map {
                // The !! makes a consent that reads back as null throw instead of entering the
                // list.
                parcel.readParcelable<UserConsent>(UserConsent::class.java.classLoader)!!
            },
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readMapFromBundle()
        )
    }
}
