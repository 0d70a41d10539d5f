// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary.exception

/** Consent legislation a campaign is run for. */
enum class CampaignType { GDPR }
