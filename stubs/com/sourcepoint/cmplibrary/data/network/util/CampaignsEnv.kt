// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary.data.network.util

/** Environment whose campaigns are served. */
enum class CampaignsEnv { STAGE, PUBLIC }
