// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage

/** Settings of one property, built with `config { }`. */
data class SpConfig(
    val accountId: Int,
    val propertyName: String,
    val campaignsEnv: CampaignsEnv,
    val messageLanguage: MessageLanguage,
    val campaigns: List<CampaignType>
)

/** The consents of every campaign; `gdpr` is null until a GDPR consent exists. */
data class SPConsents(val gdpr: SPGDPRConsent? = null)

data class SPGDPRConsent(val consent: GDPRConsent)

/**
 * A GDPR consent: `grants` maps each vendor id to its grant, `acceptedCategories` lists the purposes
 * granted to any vendor, `euconsent` encodes the grants.
 */
data class GDPRConsent(
    val euconsent: String,
    val grants: Map<String, GDPRPurposeGrants>,
    val acceptedCategories: List<String>
)

/** Whether a vendor is granted, and which of its purposes are. */
data class GDPRPurposeGrants(val granted: Boolean, val purposeGrants: Map<String, Boolean>)
