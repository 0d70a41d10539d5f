package be.zaltator.eba.schemas

/**
 * Sent as the constant name.
 */
enum class ConsentChoice {
    acceptall,
    rejectall,
    custom,
}
