package be.zaltator.eba

/**
 * A schema given as its URI and ready data, e.g. a context handed in by the caller.
 */
data class SelfDescribingSchema(
    override val schema: String,
    val data: Map<String, Any?>,
) : Schema {
    override fun toMap(): Map<String, Any?> = data
}
