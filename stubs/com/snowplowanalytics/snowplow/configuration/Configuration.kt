// Stand-in for the Snowplow Android tracker's configuration classes (only the members Eba calls).
package com.snowplowanalytics.snowplow.configuration

interface Configuration

/** The collector: every tracked event is posted to this URL (https:// is assumed without a scheme). */
class NetworkConfiguration(val endpoint: String) : Configuration

class TrackerConfiguration(val appId: String) : Configuration {
    var platformContext = true
        private set
    var screenViewAutotracking = true
        private set
    var applicationContext = true
        private set

    fun platformContext(enabled: Boolean): TrackerConfiguration = apply { platformContext = enabled }

    fun screenViewAutotracking(enabled: Boolean): TrackerConfiguration = apply { screenViewAutotracking = enabled }

    fun applicationContext(enabled: Boolean): TrackerConfiguration = apply { applicationContext = enabled }
}
