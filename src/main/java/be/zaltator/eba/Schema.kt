package be.zaltator.eba

import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

/**
 * A self-describing analytics payload: the schema URI plus the data toMap gives. Used both as an
 * event and as a context attached to an event.
 */
interface Schema {
    val schema: String

    fun toMap(): Map<String, Any?>

    fun selfDescribingContext(): SelfDescribing = SelfDescribing(SelfDescribingJson(schema, toMap()))
}
