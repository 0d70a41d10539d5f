package be.zaltator.consents

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import be.zaltator.consents.internal.ConsentsPopupActivity

import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map

object VrtConsents {
    private lateinit var app: Application
    private lateinit var prefs: SharedPreferences
    internal lateinit var sourcePointPrivacyManagerId: String
    internal lateinit var sourcePointConfig: SpConfig
    /**
     * Used as an identity marker: the filter compares with ===, so only this exact instance is
     * dropped, not other SPConsents equal to it.
     */
    private val initialFlowValue = SPConsents()

    // Holds the latest consents; starts with a placeholder value that is filtered out for listeners.
    internal val sourcePointConsentChangesFlow = MutableStateFlow(initialFlowValue)

    // Resumed with the outcome of the popup activity that is currently shown.
    internal var sourcePointPopupContinuation: Continuation<Boolean>? = null

    /**
     * Initializes the VrtConsents library.
     */
    fun init(
        app: Application,
        sourcePointAccountId: Int = 1824,
        sourcePointPropertyName: String,
        sourcePointPrivacyManagerId: String,
        sourcePointStaging: Boolean = false,
        showConsentsOnInit: Boolean = true
    ) {
        this.app = app
        prefs = app.getSharedPreferences("vrt_consents", Context.MODE_PRIVATE)
        this.sourcePointPrivacyManagerId = sourcePointPrivacyManagerId

        sourcePointConfig = config {
            accountId = sourcePointAccountId
            propertyName = sourcePointPropertyName
            // Staging selects the STAGE campaigns environment; otherwise PUBLIC.
            campaignsEnv = if(sourcePointStaging) CampaignsEnv.STAGE else CampaignsEnv.PUBLIC
            messLanguage = MessageLanguage.DUTCH
            +CampaignType.GDPR
        }

        if(showConsentsOnInit) {
            app.startActivity(ConsentsPopupActivity.firstLayerMessageIntent(app))
        }
    }

    /**
     * Returns the `euconsent` part of the most recent TCF tcString if a consent change was
     * registered since init.
     */
    fun getConsentsChangedEvents(): Flow<String?> {
        // Skip the initial placeholder value so only real consent changes are emitted.
        return sourcePointConsentChangesFlow
            .filterNot { it === initialFlowValue }
            .map { it.gdpr?.consent?.euconsent }
    }

    /** Provides us a notification that we should display the consents screen. */
    suspend fun showConsentsScreenIfNeeded(): Boolean = withTimeout(1000) {
        // The popup resumes with true once a message shows and with false when none is needed; if
        // it does neither within 1000 ms, withTimeout throws TimeoutCancellationException.
        suspendCancellableCoroutine<Boolean> {
            // Stored before the activity starts so the popup can resume this call; a later popup
            // call overwrites it and the earlier continuation is never resumed from here.
            sourcePointPopupContinuation = it
            app.startActivity(ConsentsPopupActivity.firstLayerMessageIntent(app))
        }
    }

    /** Shows the privacy manager screen. */
    suspend fun showConsentsScreen(): Boolean = withTimeout(1000) {
        suspendCancellableCoroutine<Boolean>() {
            sourcePointPopupContinuation = it
            app.startActivity(ConsentsPopupActivity.privacyManagerIntent(app))
        }
    }

    fun currentTcString() = sourcePointConsentChangesFlow.value.gdpr?.consent?.euconsent

    fun currentConsents(): Consents? {
        val consents = sourcePointConsentChangesFlow.value

        // Keeps the keys of granted vendors, e.g. grants {a: granted, b: not granted} gives [a].
        val consentedVendors = consents.gdpr?.consent?.grants?.mapNotNull {
            if(it.value.granted) it.key else null
        } ?: emptyList()

        val acceptedPurposes = consents.gdpr?.consent?.acceptedCategories ?: emptyList()
        // Always empty; no legitimate-interest data is read from the consents.
        val purposesWithLegitimateInterest = emptyList<Purpose>()

        return Consents(
            consentedVendors.map { VendorId(it) },
            acceptedPurposes.map { Purpose(it) },
            purposesWithLegitimateInterest
        )
    }

    /**
     * If no purposes are supplied, will only assert if _any_ consent has been given to that vendor
     * and does not take actual purposes into account.
     */
    fun checkConsent(vendorId: VendorId, purposes: List<Purpose>? = null): Boolean {
        val consentsGroup = sourcePointConsentChangesFlow.value

        // No consents or no grant entry for this vendor counts as not consented.
        val vendorConsent = consentsGroup.gdpr?.consent?.grants?.get(vendorId.id) ?: return false
        val allowedPurposesForVendor = vendorConsent.purposeGrants.filterValues { it }.keys

        return if (!vendorConsent.granted) {
            false
        } else if (purposes != null && !purposes.all { allowedPurposesForVendor.contains(it.id) }) {
            false
        } else {
            true
        }
    }

    /**
     * No timeout and not cancellable: suspends until the popup resumes the stored continuation.
     */
    suspend fun requestConsent(vendorId: VendorId, requiredPurposes: List<Purpose>) = suspendCoroutine<Boolean> {
        sourcePointPopupContinuation = it
        app.startActivity(ConsentsPopupActivity.requestConsentIntent(
            app,
            vendorId.id,
            requiredPurposes.map { purpose -> purpose.id },
        ))
    }
}
