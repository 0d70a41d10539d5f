// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves. It holds
// only the members this project calls, written from its callers. It plays the consent service of one
// property: what the property offers (its vendors, their purposes, its privacy managers) is this
// file's own data, as a consent server holds it. loadMessage and loadPrivacyManager show a plain view
// built in code whose "accept all" / "reject all" buttons give the client consents computed from that
// choice; customConsentGDPR grants the vendors and purposes it is given. Consents are kept in the
// activity's SharedPreferences; euconsent encodes the grants (it is not a TCF string).
package com.sourcepoint.cmplibrary.creation

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import java.util.Base64
import org.json.JSONObject

/** Builder of `config { }`. */
class SpConfigDataBuilder {
    var accountId: Int = 0
    var propertyName: String = ""
    var campaignsEnv: CampaignsEnv = CampaignsEnv.PUBLIC
    var messLanguage: MessageLanguage = MessageLanguage.DUTCH
    private val campaigns = mutableListOf<CampaignType>()

    operator fun CampaignType.unaryPlus() {
        campaigns += this
    }

    internal fun build() = SpConfig(accountId, propertyName, campaignsEnv, messLanguage, campaigns.toList())
}

fun config(dsl: SpConfigDataBuilder.() -> Unit): SpConfig = SpConfigDataBuilder().apply(dsl).build()

fun makeConsentLib(spConfig: SpConfig, activity: Activity, spClient: SpClient): SpConsentLib =
    StandInConsentLib(spConfig, activity, spClient)

// What the property offers: its privacy managers, and each vendor with the purposes it asks for.
private val PRIVACY_MANAGERS = setOf("100100")
private val MEASURING = listOf("store-access-device", "measure-content", "market-research", "improve-products")
private val ADVERTISING = listOf("store-access-device", "basic-ads", "ads-profile", "personalised-ads",
    "content-profile", "personalised-content", "measure-ads", "measure-content", "market-research", "improve-products")
private val EMBEDDING = listOf("store-access-device", "content-profile", "personalised-content", "measure-content")
private val VENDORS = mapOf(
    "5ed7a9a9e0e22001da9d52ad" to MEASURING, "5e7ced57b8e05c485246ccec" to MEASURING,
    "5f1b2fbeb8e05c30686fd6f5" to MEASURING, "622237b99e59f0067e85221e" to MEASURING,
    "6203cc9c293cdf6b685fdbb8" to MEASURING, "5f32c8fa89534d15fe308ebb" to MEASURING,
    "619637f572633506861542bb" to ADVERTISING, "5f1aada6b8e05c306c0597d7" to ADVERTISING,
    "5e7ced57b8e05c4854221bba" to ADVERTISING,
    "5e716fc09a0b5040d575080f" to EMBEDDING, "5e717c8e69966540e4554f05" to EMBEDDING,
    "5fab0c31a22863611c5f8764" to EMBEDDING, "5e7f6927b8e05c4e491e7380" to EMBEDDING,
    "5e7ac3fae30e7d1bc1ebf5e8" to EMBEDDING, "5e7ad2ef1affb21bd098ccef" to EMBEDDING,
    "602e80f9a228631b7043546e" to EMBEDDING
)

private class Choice(val acceptAll: Boolean) : ConsentAction

private class StandInConsentLib(
    private val config: SpConfig,
    private val activity: Activity,
    private val client: SpClient
) : SpConsentLib {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Consents are kept in a private "sp_consents" file, under one key for each environment,
     * account and property. The real SDK, as a TCF consent library, writes IABTCF_ keys to the
     * default SharedPreferences for other code to read. This stub never sets those keys.
     */
    private val prefs = activity.getSharedPreferences("sp_consents", Context.MODE_PRIVATE)
    private val key = "${config.campaignsEnv}/${config.accountId}/${config.propertyName}"
    private var disposed = false

    // Answers arrive later on the main thread, and not at all once disposed.
    private fun post(answer: () -> Unit) {
        handler.post { if (!disposed) answer() }
    }

    override fun loadMessage() = post {
        val stored = storedGrants()
        if (stored != null) {
            val consent = consentOf(stored)
            client.onConsentReady(consent)
            client.onSpFinished(consent)
        } else {
            client.onUIReady(choiceView("Wij vragen je toestemming voor ${VENDORS.size} partners", "message"))
        }
    }

    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) = post {
        if (pmId in PRIVACY_MANAGERS) {
            client.onUIReady(choiceView("Privacy-instellingen: ${VENDORS.size} partners", "pm:$pmId"))
        } else {
            client.onError(IllegalArgumentException("Unknown privacy manager $pmId"))
        }
    }

    override fun customConsentGDPR(
        vendors: List<String>,
        categories: List<String>,
        legIntCategories: List<String>,
        success: (SPConsents?) -> Unit
    ) = post {
        val grants = (storedGrants() ?: allGrants(false)).toMutableMap()
        for (vendor in vendors) {
            val purposes = grants[vendor]?.purposeGrants.orEmpty() + categories.associateWith { true }
            grants[vendor] = GDPRPurposeGrants(true, purposes)
        }
        success(store(grants))
    }

    override fun showView(view: View) {
        activity.addContentView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    override fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    override fun dispose() {
        disposed = true
        handler.removeCallbacksAndMessages(null)
    }

    private fun choiceView(title: String, tag: String): View {
        val view = LinearLayout(activity)
        view.orientation = LinearLayout.VERTICAL
        view.setBackgroundColor(Color.WHITE)
        view.tag = tag
        view.addView(TextView(activity).apply { text = title; setTextColor(Color.BLACK) })
        for ((buttonTag, label, acceptAll) in listOf(
            Triple("accept_all_btn", "Alles accepteren", true),
            Triple("reject_all_btn", "Alles weigeren", false))) {
            view.addView(Button(activity).apply {
                this.tag = buttonTag
                text = label
                setOnClickListener { choose(view, acceptAll) }
            })
        }
        return view
    }

    // The client may replace the action; its choice is then applied to every vendor and purpose.
    private fun choose(view: View, acceptAll: Boolean) {
        val action = client.onAction(view, Choice(acceptAll)) as? Choice ?: Choice(acceptAll)
        client.onUIFinished(view)
        val consent = store(allGrants(action.acceptAll))
        client.onConsentReady(consent)
        client.onSpFinished(consent)
    }

    private fun allGrants(granted: Boolean) =
        VENDORS.mapValues { (_, purposes) -> GDPRPurposeGrants(granted, purposes.associateWith { granted }) }

    private fun store(grants: Map<String, GDPRPurposeGrants>): SPConsents {
        prefs.edit().putString(key, encode(grants)).apply()
        return consentOf(grants)
    }

    private fun storedGrants(): Map<String, GDPRPurposeGrants>? {
        val json = JSONObject(prefs.getString(key, null) ?: return null)
        return json.keys().asSequence().associateWith { vendor ->
            val grant = json.getJSONObject(vendor)
            val purposes = grant.getJSONObject("purposes")
            GDPRPurposeGrants(grant.getBoolean("granted"),
                purposes.keys().asSequence().associateWith { purposes.getBoolean(it) })
        }
    }

    private fun encode(grants: Map<String, GDPRPurposeGrants>): String {
        val json = JSONObject()
        for ((vendor, grant) in grants.toSortedMap()) {
            json.put(vendor, JSONObject().put("granted", grant.granted)
                .put("purposes", JSONObject(grant.purposeGrants.toSortedMap())))
        }
        return json.toString()
    }

    private fun consentOf(grants: Map<String, GDPRPurposeGrants>) = SPConsents(SPGDPRConsent(GDPRConsent(
        "CP" + Base64.getUrlEncoder().withoutPadding().encodeToString(encode(grants).toByteArray()),
        grants,
        grants.values.flatMap { grant -> grant.purposeGrants.filterValues { it }.keys }.distinct().sorted()
    )))
}
