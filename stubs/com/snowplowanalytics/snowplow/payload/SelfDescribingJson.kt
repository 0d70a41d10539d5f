// Stand-in for the Snowplow Android tracker's self-describing JSON payload.
package com.snowplowanalytics.snowplow.payload

import org.json.JSONObject

class SelfDescribingJson(val schema: String, val data: Any?) {
    fun toJson(): JSONObject = JSONObject().put("schema", schema).put("data", JSONObject.wrap(data) ?: JSONObject.NULL)
}
