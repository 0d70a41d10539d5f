package be.zaltator.consents

/**
 * Snapshot of the stored consents: the granted vendors, the accepted purposes and the purposes
 * accepted on legitimate interest.
 */
data class Consents(
    val vendors: List<VendorId>,
    val purposes: List<Purpose>,
    val purposesWithLegitimateInterest: List<Purpose>
)
