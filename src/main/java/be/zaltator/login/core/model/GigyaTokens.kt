/*
 * Holds the Gigya UID, its signature and the signature timestamp; they are read from JSON under
 * the SerializedName keys and passed between components as a Parcelable.
 */
package be.zaltator.login.core.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator
import com.google.gson.annotations.SerializedName

/**
 * The Gigya session that the finish page turns into VRT tokens.
 */
data class GigyaTokens(
    @SerializedName("UID") val uid: String,
    @SerializedName("UIDSignature") val uidSignature: String,
    @SerializedName("signatureTimestamp") val signatureTimestamp: String
) : KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        dest.writeString(uidSignature)
        dest.writeString(signatureTimestamp)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GigyaTokens> = parcelableCreator(::fromParcel)

        /**
         * Reads the three strings in the order writeToParcel writes them; Result.GigyaLoginSuccess
         * reuses both, so changing that order breaks it too.
         */
        internal fun fromParcel(parcel: Parcel): GigyaTokens =
            GigyaTokens(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)
    }
}
