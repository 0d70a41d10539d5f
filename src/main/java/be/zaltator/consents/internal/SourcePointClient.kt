/*
 * Receives the consent library's callbacks for one popup activity and turns them into Boolean
 * results for whichever coroutine is waiting. Two continuations can be pending:
 * internalContinuation, which the activity sets around a message load, and the shared one on
 * VrtConsents. resumeWith prefers the own continuation and clears the one it resumed, so each is
 * resumed at most once. When no own continuation is pending, consent-ready and error callbacks
 * also close the activity.
 */
package be.zaltator.consents.internal

import android.view.View
import be.zaltator.consents.VrtConsents
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.makeConsentLib
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class SourcePointClient(private val activity: ConsentsPopupActivity): SpClient {
    
    var internalContinuation: Continuation<Boolean>? = null
    
    // Initialize the library
    val lib = makeConsentLib(
        VrtConsents.sourcePointConfig,
        activity,
        this
    )
    
    override fun onConsentReady(consent: SPConsents) {
        // Saving runs in its own coroutine, so resuming the caller and finishing the activity do
        // not wait for it.
        MainScope().launch {
            saveConsent(consent)
        }

        // Without a pending consent request the popup is done (a call still waiting showed no
        // message and gets false), otherwise the pending request is resumed.
        if (internalContinuation == null) {
            resumeWith(false)
            activity.finish()
        } else {
            resumeWith(true)
        }
    }

    override fun onError(error: Throwable) {
        // An error always yields false, and only whether the activity closes depends on a pending
        // own continuation.
        if (internalContinuation == null) {
            resumeWith(false)
            activity.finish()
        } else {
            resumeWith(false)
        }
    }

    override fun onSpFinished(sPConsents: SPConsents) {
        // nothing
    }

    override fun onUIFinished(view: View) {
        lib.removeView(view)
    }

    override fun onUIReady(view: View) {
        // For the first-layer mode with no own continuation, a shown view resumes the shared
        // caller with true, so that caller learns a message appeared before any consent choice is
        // made.
        activity.fadeInBackground()
        lib.showView(view)
        resumeWith(true)
    }

    private fun resumeWith(result: Boolean) {
        if (internalContinuation != null) {
            internalContinuation!!.resumeWith(Result.success(result))
            internalContinuation = null
        } else {
            VrtConsents.sourcePointPopupContinuation?.resumeWith(Result.success(result))
            VrtConsents.sourcePointPopupContinuation = null
        }
    }
    
    override fun onNoIntentActivitiesFound(url: String) {
        // nothing
    }
    
    override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
        // Do not interfere
        return consentAction
    }
    
    override fun onMessageReady(message: JSONObject) {
        // nothing
    }
    
    override fun onNativeMessageReady(message: MessageStructure,
                                      messageController: NativeMessageController) {
        // nothing
    }
    
}
