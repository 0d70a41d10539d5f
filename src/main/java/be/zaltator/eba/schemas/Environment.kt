package be.zaltator.eba.schemas

/**
 * Sent as the constant name.
 */
enum class Environment {
    stag,
    prod,
    local,
}
