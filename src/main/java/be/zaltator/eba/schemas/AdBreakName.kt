package be.zaltator.eba.schemas

/**
 * Sent as the constant name.
 */
enum class AdBreakName {
    preroll,
    midroll,
    postroll,
}
