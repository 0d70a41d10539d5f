/*
 * Models the user-services environment as three fixed singletons plus a Local variant that carries
 * its own URLs, and makes it Parcelable. writeToParcel writes the type tag, login URL and profile
 * URL in that order. fromParcel reads them back in the same order and maps the tag to the matching
 * singleton, or else builds a Local from the two URLs.
 */
package be.zaltator.login.userservices.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator

/**
 * User services environment
 */
sealed class Env(
    internal val type: String,
    val loginServices: String,
    val profilePage: String
) : KParcelable {
    /**
     * Field order must match the reads in fromParcel. The tag goes first so the reader can pick
     * the variant.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(loginServices)
        dest.writeString(profilePage)
    }

    /**
     * Production environment
     */
    object Production : Env("prod", "https://login.example/", "https://profiel.example")

    /**
     * Staging (pre-production) environment
     */
    object Staging : Env("stag", "https://login-stag.example/", "https://profiel-stag.example")

    /**
     * Development (pre-staging) environment
     */
    object Development : Env("dev", "https://login-dev.example/", "https://profiel-dev.example")

    /**
     * Local environment
     * @param localLoginServices base URL of the local login services
     * @param localProfilePage base URL of the local profile page
     */
    data class Local(
        private val localLoginServices: String,
        private val localProfilePage: String
    ) : Env("local", localLoginServices, localProfilePage)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Env> = parcelableCreator(::fromParcel)

        /**
         * Both URLs are read even when a singleton is returned, so the parcel position moves past
         * them. The !! makes a null URL throw.
         */
        internal fun fromParcel(parcel: Parcel): Env {
            val type = parcel.readString()
            val loginServices = parcel.readString()!!
            val profilePage = parcel.readString()!!
            // Any tag other than the three fixed ones, such as "local", yields a new Local, which
            // equals the written one by data-class equality.
            return when (type) {
                Production.type -> Production
                Staging.type -> Staging
                Development.type -> Development
                else -> Local(loginServices, profilePage)
            }
        }
    }
}
