// Stand-in for the Snowplow Android tracker's event classes (only the members Eba calls).
package com.snowplowanalytics.snowplow.event

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson

interface Event {
    /** The contexts sent along with the event, in order. */
    val entities: MutableList<SelfDescribingJson>
}

abstract class AbstractEvent : Event {
    override val entities: MutableList<SelfDescribingJson> = mutableListOf()

    fun contexts(contexts: List<SelfDescribingJson>): AbstractEvent = apply { entities.addAll(contexts) }
}

class SelfDescribing(val eventData: SelfDescribingJson) : AbstractEvent()
