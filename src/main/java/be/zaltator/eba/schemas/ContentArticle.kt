/*
 * Describes an article's type plus optional author, media counts and publish and update times, and
 * flattens them into a map whose keys carry an article prefix except the two timestamps.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

internal data class ContentArticle(
        val type: String,
        val author: String? = null,
        val wordcount: Int? = null,
        val videocount: Int? = null,
        val audiocount: Int? = null,
        val publishtimestamp: Long? = null,
        val updatetimestamp: Long? = null,
        override val schema: String = contentArticleContextSchema,
) : Schema {
    /**
     * Null optional fields stay in the map as null values rather than being dropped, so all seven
     * keys are always present.
     */
    override fun toMap(): Map<String, Any?> =
            mapOf(
                    "articletype" to type,
                    "articleauthor" to author,
                    "articlewordcount" to wordcount,
                    "articlevideocount" to videocount,
                    "articleaudiocount" to audiocount,
                    "publishtimestamp" to publishtimestamp,
                    "updatetimestamp" to updatetimestamp)

    companion object {
        private const val contentArticleContextSchema =
                "iglu:be.zaltator/context_content_article/jsonschema/1-2-0"
    }
}
