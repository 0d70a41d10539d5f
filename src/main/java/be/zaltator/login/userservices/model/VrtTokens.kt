/*
 * Keeps only the token strings and decodes the id token's payload again on each call through
 * claims(). If the token will not decode, userInfo is null, scopes uses only the scope field, and
 * isExpired is true. Only the four strings are parceled, in field order.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

/**
 * OpenID Connect tokens; the user info and the expiry come from the id token's claims.
 */
data class VrtTokens(
    val idToken: String,
    val refreshToken: String?,
    val accessToken: String?,
    val scope: String?
) : KParcelable {
    /** True once the id token's exp claim has passed, or when it cannot be read. */
    val isExpired: Boolean
        get() = claims()?.get("exp")?.asLong?.let { it * 1000 <= System.currentTimeMillis() } ?: true

    /**
     * The scope field wins over the claim. Splitting "openid  email" gives openid and email, with
     * the empty piece from the double space dropped.
     */
    fun scopes(): List<String> =
        (scope ?: claims()?.get("scope")?.asString).orEmpty().split(' ').filter { it.isNotEmpty() }

    fun userInfo(): UserInfo? = claims()?.let { gson.fromJson(it, UserInfo::class.java) }

    private fun claims(): JsonObject? = try {
        // The payload is the second dot-separated part. A token without a dot throws here, which
        // ends in null.
        val payload = idToken.split('.')[1]
        // Decodes URL-safe Base64 without padding or line wraps, then parses the text as a JSON
        // object.
        gson.fromJson(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)), JsonObject::class.java)
    } catch (e: Exception) {
        null
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(idToken)
        dest.writeString(refreshToken)
        dest.writeString(accessToken)
        dest.writeString(scope)
    }

    companion object {
        private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

        @JvmField
        val CREATOR: Parcelable.Creator<VrtTokens> = parcelableCreator(::fromParcel)

        /**
         * idToken is written non-null, so its first string read back is expected to be present.
         */
        internal fun fromParcel(parcel: Parcel): VrtTokens =
            VrtTokens(parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readString())
    }
}
