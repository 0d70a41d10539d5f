package be.zaltator.mobile.lib.model

/**
 * Back-end environment of the player. mediaServices is the base URL of the media services that
 * turn a media reference into a stream and that the cast receiver is told to use.
 */
sealed class Env(val mediaServices: String) {
    object Development : Env("https://media-services.dev.zaltator.be/")
    object Staging : Env("https://media-services.staging.zaltator.be/")
    object Production : Env("https://media-services.zaltator.be/")

    /** A media services instance at a given URL, for example one on this machine. */
    class Local(mediaServices: String) : Env(mediaServices)
}
