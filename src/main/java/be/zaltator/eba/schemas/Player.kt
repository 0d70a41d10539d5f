/*
 * Player context: application, version and id are required strings, and the environment enum is
 * sent by its constant name, so Environment.prod becomes playerenv prod.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Player(
    val application: String,
    val version: String,
    val id: String,
    val env: Environment,
    override val schema: String = playerContextSchema,
) : Schema {
    companion object {
        private const val playerContextSchema =
            "iglu:be.zaltator/context_player/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "playerapplication" to this.application,
        "playerversion" to this.version,
        "playerid" to this.id,
        "playerenv" to this.env.name,
    )
}
