/*
 * Hosts the consent library's UI in an activity that opens and closes without animation, started
 * in one of three modes chosen by an intent extra: the first-layer message, the privacy manager,
 * or a consent request for one vendor and its purposes. onCreate builds a SourcePointClient bound
 * to this activity. That client's callbacks show and remove the library's views, fade in a dimmed
 * background and resume whichever continuation is waiting. Results reach the waiting caller
 * through the client's own continuation or the shared one on VrtConsents. The library is disposed
 * in onDestroy.
 */
package be.zaltator.consents.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import be.zaltator.consents.VrtConsents
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.PMTab
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ConsentsPopupActivity : Activity() {
    
    companion object {
        
        private const val EXTRA_MODE                   = "screen"
        private const val EXTRA_MODE_PRIVACY_MANAGER   = "privacy_manager"
        private const val EXTRA_MODE_REQUEST_CONSENT   = "request_consent"
        private const val EXTRA_MODE_FIRST_LAYER       = "first_layer_message"
        private const val EXTRA_ARG_VENDOR             = "vendor"
        private const val EXTRA_ARG_PURPOSES           = "purposes"
        
        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and NO_ANIMATION,
         * together with the override in finish, keeps both opening and closing free of
         * transitions.
         */
        fun firstLayerMessageIntent(context: Context): Intent {
            return Intent(context, ConsentsPopupActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(EXTRA_MODE, EXTRA_MODE_FIRST_LAYER)
        }
        
        fun privacyManagerIntent(context: Context): Intent {
            return Intent(context, ConsentsPopupActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(EXTRA_MODE, EXTRA_MODE_PRIVACY_MANAGER)
        }
        
        /**
         * The purposes are copied into an ArrayList because putStringArrayListExtra accepts only
         * that type.
         */
        fun requestConsentIntent(context: Context,
                                 vendor       : String,
                                 purposes     : List<String>): Intent {
            return Intent(context, ConsentsPopupActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra(EXTRA_MODE, EXTRA_MODE_REQUEST_CONSENT)
                .putExtra(EXTRA_ARG_VENDOR, vendor)
                .putStringArrayListExtra(EXTRA_ARG_PURPOSES, ArrayList(purposes))
        }
        
    }
    
    /**
     * Assigned in onCreate before any mode runs, and read again by onDestroy.
     */
    private lateinit var client: SourcePointClient
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Let the window extend beyond the screen limits
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    
        client = SourcePointClient(this)
        
        // Each mode starts exactly one library load, and its outcome arrives later through the
        // client's callbacks.
        when (intent.getStringExtra(EXTRA_MODE)) {
            EXTRA_MODE_PRIVACY_MANAGER   -> showPrivacyManager()
            EXTRA_MODE_REQUEST_CONSENT   -> requestConsent(intent)
            EXTRA_MODE_FIRST_LAYER       -> showFirstLayerMessage()
        }
    }
    
    /**
     * No fade happens here, because the client's onUIReady fades the background once the message
     * view is actually ready.
     */
    private fun showFirstLayerMessage() {
        client.lib.loadMessage()
    }
    
    /**
     * The background fades in at once, and the later call from onUIReady returns early because the
     * background is already set.
     */
    private fun showPrivacyManager() {
        fadeInBackground()
        
        // Show the privacy manager
        client.lib.loadPrivacyManager(
            VrtConsents.sourcePointPrivacyManagerId,
            PMTab.DEFAULT,
            CampaignType.GDPR)
    }
    
    private fun requestConsent(intent: Intent) {
        // Both extras are always put by requestConsentIntent, and `!!` throws if either one is
        // absent.
        val vendorId   = intent.getStringExtra(EXTRA_ARG_VENDOR)!!
        val purposeIds = intent.getStringArrayListExtra(EXTRA_ARG_PURPOSES)!!

        // Define what happens after the consent dialog has been dismissed
        MainScope().launch {
            
            // Show the first layer message
            suspendCancellableCoroutine<Boolean> { continuation ->
                client.internalContinuation = continuation
                // internalContinuation is set before loading so that callbacks from this load
                // resume this coroutine rather than the shared VrtConsents continuation. The
                // coroutine resumes with true from onUIReady or onConsentReady and with false from
                // onError. The custom consent call below runs whatever that value is.
                client.lib.loadMessage()
            }

            // Ask consent for the given vendor and purposes
            client.lib.customConsentGDPR(
                listOf(vendorId),
                purposeIds,
                emptyList(),
                { consents ->
                    MainScope().launch { handleConsents(consents) }

                    // The value is looked up in the grants map keyed by vendor id, so a missing
                    // vendor or any null step along the path yields false.
                    val consent = consents
                        ?.gdpr?.consent?.grants?.get(vendorId)?.granted ?: false
                    
                    // The waiting caller gets the grant result, and the activity closes without
                    // waiting for the coroutine launched above.
                    VrtConsents.sourcePointPopupContinuation?.resumeWith(Result.success(consent))
                    finish()
                })
        }
    }
    
    /**
     * This is internal so the client can call it, and the guard makes repeated calls do nothing.
     */
    internal fun fadeInBackground() {
        val view       = findViewById<View>(android.R.id.content)
    
        // Check if the background is already set
        if (view.background != null) {
            return
        }
        
        // The background moves from transparent to black at alpha 127 of 255, about half opacity,
        // over 500 ms.
        val background = TransitionDrawable(arrayOf(
            ColorDrawable(Color.TRANSPARENT),
            ColorDrawable(Color.argb(127, 0, 0, 0))
        ))
        
        view.background = background
        background.startTransition(500)
    }
    
    override fun finish() {
        super.finish()
        // Passing 0, 0 right after finishing suppresses the closing animation, matching
        // FLAG_ACTIVITY_NO_ANIMATION used at launch.
        overridePendingTransition(0, 0)
    }
    
    override fun onDestroy() {
        // The library is released together with the activity, so each launch builds a fresh client
        // in onCreate.
        client.lib.dispose()
        super.onDestroy()
    }
    
}
