// Stand-in for the Snowplow Android tracker's controller interface (only the member Eba calls).
package com.snowplowanalytics.snowplow.controller

import com.snowplowanalytics.snowplow.event.Event
import java.util.UUID

interface TrackerController {
    /** Sends the event with its entities and returns the id given to it. */
    fun track(event: Event): UUID?
}
