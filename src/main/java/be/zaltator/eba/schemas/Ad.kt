/*
 * Ad context for an event: the ad's fields are flattened into one map under ad-prefixed keys, with
 * enums sent by their constant name.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class Ad(
    val title: String?,
    val id: String,
    val duration: Int,
    val mediaType: MediaType?,
    val breakName: AdBreakName,
    val creator: String?,
    val format: String?,
    val adBreakId: String?,
    val position: Int?,
    override val schema: String = adContextSchema,
) : Schema {
    companion object {
        private const val adContextSchema =
            "iglu:be.zaltator/context_ad/jsonschema/1-0-0"
    }

    /**
     * A null mediaType gives a null admediatype, while breakName is required, so adbreakname
     * always holds a name such as midroll.
     */
    override fun toMap(): Map<String, Any?> = mapOf(
        "adtitle" to this.title,
        "adid" to this.id,
        "adduration" to this.duration,
        "admediatype" to this.mediaType?.name,
        "adbreakname" to this.breakName.name,
        "adcreator" to this.creator,
        "adformat" to this.format,
        "adbreakid" to this.adBreakId,
        "adposition" to this.position,
    )
}
