/*
 * Carries a debugger code as a schema-tagged record that flattens to one map entry under the
 * debuggercode key.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

internal data class Debugger(
        val code: String,
        override val schema: String = debuggerContextSchema,
) : Schema {
    override fun toMap(): Map<String, Any?> = mapOf("debuggercode" to code)

    companion object {
        private const val debuggerContextSchema = "iglu:be.zaltator/context_debugger/jsonschema/1-1-0"
    }
}
