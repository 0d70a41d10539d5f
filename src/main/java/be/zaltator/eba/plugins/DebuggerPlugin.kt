package be.zaltator.eba.plugins

import be.zaltator.eba.EbaPlugin
import be.zaltator.eba.PluginChain
import be.zaltator.eba.persistence.PersistentDebugCode
import be.zaltator.eba.schemas.Debugger

/**
 * Adds the debugger context while a debugger code is stored; otherwise leaves the chain as it is.
 */
class DebuggerPlugin(private val debugCode: PersistentDebugCode) : EbaPlugin() {
    override fun provide(chain: PluginChain): PluginChain =
        debugCode.code?.let { chain.extend(listOf(Debugger(it))) } ?: chain
}
