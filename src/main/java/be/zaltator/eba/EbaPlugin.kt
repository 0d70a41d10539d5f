package be.zaltator.eba

/**
 * Runs before each event is sent and returns the chain of contexts to send, usually extended.
 */
abstract class EbaPlugin {
    abstract fun provide(chain: PluginChain): PluginChain
}
