// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

/** Callbacks of the consent library, all called on the main thread. */
interface SpClient {
    fun onUIReady(view: View)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    fun onMessageReady(message: JSONObject)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onUIFinished(view: View)
    fun onConsentReady(consent: SPConsents)
    fun onError(error: Throwable)
    fun onSpFinished(sPConsents: SPConsents)
    fun onNoIntentActivitiesFound(url: String)
}

/** Answers a native message (this stand-in shows no native messages). */
interface NativeMessageController

/** The consent library of one activity, made by `makeConsentLib`. */
interface SpConsentLib {
    fun loadMessage()
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType)
    fun customConsentGDPR(
        vendors: List<String>,
        categories: List<String>,
        legIntCategories: List<String>,
        success: (SPConsents?) -> Unit
    )
    fun showView(view: View)
    fun removeView(view: View)
    fun dispose()
}
