/*
 * Wraps consent-vendor identifiers in a typed value and offers a fixed set of named instances for
 * callers to use.
 */
package be.zaltator.consents

/**
 * Because this is a data class, two instances are equal whenever their id strings match, so a
 * newly built VendorId equals the matching named constant.
 */
data class VendorId(val id: String) {
    
    companion object {
        
        /**
         * Each constant wraps one fixed id string, and nothing here checks or parses that string's
         * format.
         */
        val adobeAnalytics     = VendorId("5ed7a9a9e0e22001da9d52ad")
        val adsAndData         = VendorId("619637f572633506861542bb")
        val facebook           = VendorId("5e716fc09a0b5040d575080f")
        val gemius             = VendorId("5e7ced57b8e05c485246ccec")
        val gemiusNonIab       = VendorId("5f1b2fbeb8e05c30686fd6f5")
        val gigya              = VendorId("6203cc9c293cdf6b685fdbb8")
        val googleAdvertising  = VendorId("5f1aada6b8e05c306c0597d7")
        val instagram          = VendorId("5e717c8e69966540e4554f05")
        val qualifio           = VendorId("5f32c8fa89534d15fe308ebb")
        val qualtrics          = VendorId("622237b99e59f0067e85221e")
        val soundcloud         = VendorId("602e80f9a228631b7043546e")
        val spotify            = VendorId("5e7ad2ef1affb21bd098ccef")
        val twitter            = VendorId("5fab0c31a22863611c5f8764")
        val tiktok             = VendorId("5e7f6927b8e05c4e491e7380")
        val xandr              = VendorId("5e7ced57b8e05c4854221bba")
        val youtube            = VendorId("5e7ac3fae30e7d1bc1ebf5e8")
    }
}
