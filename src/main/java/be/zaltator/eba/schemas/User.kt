/*
 * User context with optional marketing, user and app set ids and a required profile type sent by
 * constant name, so ProfileType.child becomes profiletype child.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class User(
    val marketingId: String?,
    val profileType: ProfileType,
    val userId: String?,
    val appSetId: String?,
    override val schema: String = userContextSchema,
) : Schema {
    companion object {
        private const val userContextSchema =
            "iglu:be.zaltator/context_user/jsonschema/1-0-0"
    }

    override fun toMap(): Map<String, Any?> = mapOf(
        "marketingid" to this.marketingId,
        "profiletype" to this.profileType.name,
        "userid" to this.userId,
        "appsetid" to this.appSetId,
    )
}
