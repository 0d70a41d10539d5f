package be.zaltator.login.core.model

import android.os.Parcel
import android.os.Parcelable
import be.zaltator.login.userservices.ext.KParcelable
import be.zaltator.login.userservices.ext.parcelableCreator
import be.zaltator.login.userservices.model.UserInfo
import be.zaltator.login.userservices.model.VrtLoginResult
import be.zaltator.login.userservices.model.VrtTokens

/**
 * Outcome of a login library call.
 */
sealed class Result : KParcelable {
    /** Logged in: the VRT tokens and the user info read from the id token. */
    data class LoginComplete(val tokens: VrtTokens, val userInfo: UserInfo?) : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(tokens, flags)
            dest.writeParcelable(userInfo, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LoginComplete> = parcelableCreator {
                LoginComplete(
                    it.readParcelable(VrtTokens::class.java.classLoader)!!,
                    it.readParcelable(UserInfo::class.java.classLoader)
                )
            }
        }
    }

    /** A failure; [causedLogout] tells that the stored login was refused and is dropped. */
    data class GeneralFailure(val exception: Exception, val causedLogout: Boolean = false) : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(exception)
            dest.writeInt(if (causedLogout) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GeneralFailure> =
                parcelableCreator { GeneralFailure(it.readSerializable() as Exception, it.readInt() != 0) }
        }
    }

    /** Signed in at Gigya; the finish screen still has to turn this into VRT tokens. */
    data class GigyaLoginSuccess(val gigyaTokens: GigyaTokens) : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) = gigyaTokens.writeToParcel(dest, flags)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GigyaLoginSuccess> =
                parcelableCreator { GigyaLoginSuccess(GigyaTokens.fromParcel(it)) }
        }
    }

    /** The address already has an account with other providers; it has to be linked with [regToken]. */
    data class GigyaAccountsConflict(val regToken: String, val email: String?, val loginProviders: List<String>) : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(regToken)
            dest.writeString(email)
            dest.writeStringList(loginProviders)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GigyaAccountsConflict> = parcelableCreator {
                GigyaAccountsConflict(it.readString()!!, it.readString(), it.createStringArrayList()!!)
            }
        }
    }

    data class GigyaFailure(val details: GigyaErrorDetails) : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(details.errorCode)
            dest.writeString(details.errorMessage)
            dest.writeInt(details.validationErrors?.size ?: -1)
            details.validationErrors?.forEach {
                dest.writeInt(it.errorCode)
                dest.writeString(it.message)
                dest.writeString(it.fieldName)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GigyaFailure> = parcelableCreator { parcel ->
                val code = parcel.readInt()
                val message = parcel.readString()
                val size = parcel.readInt()
                val errors = if (size < 0) null else (0 until size).map {
                    GigyaValidationError(parcel.readInt(), parcel.readString(), parcel.readString())
                }
                GigyaFailure(GigyaErrorDetails(code, message, errors))
            }
        }
    }

    object UserCanceled : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<UserCanceled> = parcelableCreator { UserCanceled }
    }

    /** A call that succeeds without a session, e.g. a password reset mail sent. */
    object Success : Result() {
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        @JvmField
        val CREATOR: Parcelable.Creator<Success> = parcelableCreator { Success }
    }

    companion object {
        /**
         * Turns an answer of the back end into LoginComplete, or into a GeneralFailure that is a
         * logout when the back end refused (success false).
         */
        fun LoginComplete(result: VrtLoginResult): Result {
            val tokens = result.tokens
            return if (result.success == true && tokens != null) {
                LoginComplete(tokens, tokens.userInfo())
            } else {
                GeneralFailure(
                    IllegalStateException(result.error ?: "Login was success but data is missing"),
                    causedLogout = result.success == false
                )
            }
        }
    }
}
