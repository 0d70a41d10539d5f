package be.zaltator.eba.schemas

/**
 * Sent as the constant name.
 */
enum class ProfileType {
    main,
    child,
}
