package be.zaltator.eba

/**
 * The contexts of one event, in sending order, as they pass from plugin to plugin.
 */
data class PluginChain(val contexts: List<Schema>) {
    fun extend(schemas: List<Schema>): PluginChain = PluginChain(contexts + schemas)
}
