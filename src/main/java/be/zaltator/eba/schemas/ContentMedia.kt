/*
 * Content media context describing the played item: title, id, type, stream type and brand are
 * required, while reference, duration and subtype may be null.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

data class ContentMedia(
    val title: String,
    val id: String,
    val mediaReference: String?,
    val duration: Int?,
    val mediaType: MediaType,
    val mediaSubtype: MediaSubtype?,
    val streamType: StreamType,
    val contentBrand: ContentBrand,
    override val schema: String = contentMediaContextSchema,
) : Schema {
    companion object {
        private const val contentMediaContextSchema =
            "iglu:be.zaltator/context_content_media/jsonschema/1-0-0"
    }

    /**
     * Enums go by constant name, but the brand is sent as its ebaName instead, and a null subtype
     * gives a null mediasubtype.
     */
    override fun toMap(): Map<String, Any?> = mapOf(
        "mediatitle" to this.title,
        "mediaid" to this.id,
        "mediareference" to this.mediaReference,
        "mediaduration" to this.duration,
        "mediatype" to this.mediaType.name,
        "mediasubtype" to this.mediaSubtype?.name,
        "streamtype" to this.streamType.name,
        "contentbrand" to this.contentBrand.ebaName,
    )
}
