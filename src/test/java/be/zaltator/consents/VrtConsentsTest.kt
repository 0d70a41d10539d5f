/*
 * Robolectric tests that drive VrtConsents the way a user would. A VrtConsents call starts
 * ConsentsPopupActivity, the test builds that activity from the started intent, taps a tagged
 * button and then checks what VrtConsents reports. Suspending calls run on the main scope and
 * advance only while the main looper idles, so each helper pairs its action with an idle. The
 * consent flow and the pending popup continuation are reset before every test.
 */
package be.zaltator.consents

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import be.zaltator.consents.internal.ConsentsPopupActivity
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VrtConsentsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val content = Purpose("personalised-content")

    @Before
    fun reset() {
        // Both live on the VrtConsents object and outlive a single test. Without this reset, a
        // grant or a waiting continuation could carry over into the next test.
        VrtConsents.sourcePointConsentChangesFlow.value = SPConsents()
        VrtConsents.sourcePointPopupContinuation = null
    }

    private fun init(pmId: String = "100100", show: Boolean = false) =
        VrtConsents.init(app, sourcePointPropertyName = "app", sourcePointPrivacyManagerId = pmId, showConsentsOnInit = show)

    /**
     * Runs pending main-looper work. This is what makes clicks and coroutine resumptions actually
     * take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPopup(): Activity {
        // Takes the activity the last VrtConsents call started. If no popup was requested, the
        // intent is null and the test fails here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ConsentsPopupActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ConsentsPopupActivity::class.java, intent).setup().get()
    }

    private fun Activity.click(tag: String) {
        window.decorView.findViewWithTag<View>(tag).performClick()
        idle()
    }

    /**
     * Starts the suspend call and idles right away, so the call runs until it waits on the popup.
     * result later reads it without waiting.
     */
    private fun <T> call(block: suspend () -> T): Deferred<T> = MainScope().async { block() }.also { idle() }

    /**
     * Asserting isCompleted first keeps runBlocking from hanging on a call that never resumed.
     */
    private fun <T> Deferred<T>.result(): T = runBlocking { assertTrue(isCompleted); await() }

    @Test
    fun initShowsFirstLayerAndAcceptingStoresConsents() {
        init(show = true)
        val popup = openPopup()
        assertEquals("first_layer_message", popup.intent.getStringExtra("screen"))
        assertTrue(popup.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // declared with its transparent theme, at the id the committed R names
        assertEquals(be.zaltator.consents.core.R.style.Theme_VrtConsentsTransparent,
            app.packageManager.getActivityInfo(popup.componentName, 0).theme)
        assertNotNull(popup.findViewById<View>(android.R.id.content).background)

        popup.click("accept_all_btn")

        assertTrue(popup.isFinishing)
        assertTrue(VrtConsents.checkConsent(VendorId.youtube, listOf(content)))
        assertTrue(VrtConsents.checkConsent(VendorId.adobeAnalytics))
        val consents = VrtConsents.currentConsents()!!
        assertTrue(VendorId.xandr in consents.vendors && content in consents.purposes)
        val tcString = VrtConsents.currentTcString()!!
        assertTrue(tcString.startsWith("CP"))
        // The first event of the changes flow is expected to be the same TC string that was just
        // stored.
        assertEquals(tcString, runBlocking { VrtConsents.getConsentsChangedEvents().first() })

        // The consent is stored: the next first layer loads no message and closes.
        init(show = true)
        // With a consent already stored, init still starts the popup, but the popup finishes at
        // once and shows no buttons.
        val again = openPopup()
        assertTrue(again.isFinishing)
        assertNull(again.window.decorView.findViewWithTag<View>("accept_all_btn"))
    }

    @Test
    fun showConsentsScreenIfNeededTellsWhetherAMessageShowed() {
        init()
        val shown = call { VrtConsents.showConsentsScreenIfNeeded() }
        openPopup().click("accept_all_btn")
        // shown can only complete after the accept click, because the call waits for the popup's
        // answer.
        assertTrue(shown.result())

        val notNeeded = call { VrtConsents.showConsentsScreenIfNeeded() }
        val popup = openPopup()
        assertFalse(notNeeded.result())
        assertTrue(popup.isFinishing)
    }

    @Test
    fun checkConsentNeedsEveryPurposeOfTheVendor() {
        init(show = true)
        openPopup().click("accept_all_btn")

        // Accept-all here does not cover personalised-ads for youtube, so adding it makes the
        // check false: the vendor needs every purpose listed.
        assertFalse(VrtConsents.checkConsent(VendorId.youtube, listOf(content, Purpose("personalised-ads"))))
        assertFalse(VrtConsents.checkConsent(VendorId("unknown")))
    }

    @Test
    fun privacyManagerRejectAllLeavesNoConsent() {
        init()
        val shown = call { VrtConsents.showConsentsScreen() }
        val popup = openPopup()
        assertEquals("privacy_manager", popup.intent.getStringExtra("screen"))
        assertTrue(shown.result())
        assertNotNull(popup.window.decorView.findViewWithTag<View>("pm:100100"))

        popup.click("reject_all_btn")

        assertTrue(popup.isFinishing)
        assertFalse(VrtConsents.checkConsent(VendorId.youtube))
        assertTrue(VrtConsents.currentConsents()!!.vendors.isEmpty())
    }

    @Test
    fun privacyManagerErrorAnswersFalseAndCloses() {
        // With this privacy manager id the popup fails to load. The call then resolves false and
        // the popup closes itself.
        init(pmId = "999")
        val shown = call { VrtConsents.showConsentsScreen() }
        val popup = openPopup()

        assertFalse(shown.result())
        assertTrue(popup.isFinishing)
    }

    @Test
    fun requestConsentReturnsTheGrant() {
        init()
        val research = Purpose("market-research")
        // No click happens: the request resolves true once the popup opens. It grants youtube only
        // that purpose and gives spotify nothing.
        val granted = call { VrtConsents.requestConsent(VendorId.youtube, listOf(research)) }
        val popup = openPopup()

        assertTrue(granted.result())
        assertTrue(popup.isFinishing)
        assertTrue(VrtConsents.checkConsent(VendorId.youtube, listOf(research)))
        assertFalse(VrtConsents.checkConsent(VendorId.spotify))
    }
}
