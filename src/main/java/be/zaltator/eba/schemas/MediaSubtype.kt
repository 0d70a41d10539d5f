package be.zaltator.eba.schemas

/**
 * Sent as the constant name.
 */
enum class MediaSubtype {
    episode,
    trailer,
    clip,
    live,
    podcast,
    radio,
}
