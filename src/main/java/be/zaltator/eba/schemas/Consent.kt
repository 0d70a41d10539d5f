/*
 * Captures a consent choice with its consent string and five per-category flags, and flattens them
 * into a map with lowercase keys, keeping the schema id outside the map.
 */
package be.zaltator.eba.schemas

import be.zaltator.eba.Schema

internal data class Consent(
        val consentString: String,
        val consentChoice: ConsentChoice,
        val consentNecessary: Boolean = false,
        val consentFunctional: Boolean = false,
        val consentAnalytics: Boolean = false,
        val consentSocial: Boolean = false,
        val consentPersonalisation: Boolean = false,
        override val schema: String = consentContextSchema,
) : Schema {
    /**
     * The choice goes in as its name property rather than the object itself, and any category flag
     * not passed at construction goes in as false.
     */
    override fun toMap(): Map<String, Any?> =
            mapOf(
                    "consentstring" to consentString,
                    "consentchoice" to consentChoice.name,
                    "consentnecessary" to consentNecessary,
                    "consentfunctional" to consentFunctional,
                    "consentanalytics" to consentAnalytics,
                    "consentsocial" to consentSocial,
                    "consentpersonalisation" to consentPersonalisation)

    companion object {
        const val consentContextSchema = "iglu:be.zaltator/context_consent/jsonschema/1-1-0"
    }
}
