/*
 * Makes the address claim parcelable. The six optional strings are written in constructor order,
 * and fromParcel reads them back in that same order, behind CREATOR.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator

/**
 * OpenID Connect address claim
 */
data class UserAddress(
    val formatted: String?,
    val streetAddress: String?,
    val locality: String?,
    val region: String?,
    val postalCode: String?,
    val country: String?
) : KParcelable {
    /**
     * The order must match fromParcel. writeString accepts null, so absent parts survive the round
     * trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(formatted, streetAddress, locality, region, postalCode, country).forEach(dest::writeString)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the platform looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UserAddress> = parcelableCreator(::fromParcel)

        internal fun fromParcel(parcel: Parcel): UserAddress = UserAddress(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
    }
}
