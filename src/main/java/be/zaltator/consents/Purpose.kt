package be.zaltator.consents

/**
 * Identifies a consent purpose (category) by its id string. As a data class, two instances built
 * from the same string are equal.
 */
data class Purpose(val id: String)
