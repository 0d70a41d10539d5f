package be.zaltator.consents.internal

import be.zaltator.consents.VrtConsents
import com.sourcepoint.cmplibrary.model.exposed.SPConsents

/**
 * Publishes the consents to VrtConsents, whose reads and change events all come from this flow.
 * Kept in memory only; the consent library keeps its own copy.
 */
internal suspend fun saveConsent(consent: SPConsents) {
    VrtConsents.sourcePointConsentChangesFlow.emit(consent)
}

/** Saves the result of a custom consent request; a missing result changes nothing. */
internal suspend fun handleConsents(consents: SPConsents?) {
    if (consents != null) saveConsent(consents)
}
