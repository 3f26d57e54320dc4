package ev.mana.comicello.android

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.DefaultTaskExecutor
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import ev.mana.stubs.StubBackend
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    // The compose rule runs rememberCoroutineScope on an unconfined test dispatcher, so the form's
    // onSent (navigating back) runs on the network thread, not the UI thread as on a device; let the
    // back stack's lifecycle accept that here.
    @Before
    fun anyThreadIsMain() = ArchTaskExecutor.getInstance().setDelegate(object : DefaultTaskExecutor() {
        // Every thread is reported as main, so lifecycle calls from the network thread are
        // accepted.
        override fun isMainThread() = true
    })

    /**
     * Restores the default executor so later tests see normal thread checks.
     */
    @After
    fun restore() = ArchTaskExecutor.getInstance().setDelegate(null)

    private fun openFeedback() {
        // Reset per test, so feedbackReceived holds only this test's submission and single() below
        // holds.
        StubBackend.reset()
        rule.passOnboarding()
        rule.onNodeWithContentDescription("Konto").performClick()
        // The entry may be below the fold in settings, so it is scrolled to first.
        rule.onNodeWithText("Wünsch dir was oder melde einen Fehler").performScrollTo().performClick()
        rule.waitForText("Senden")
    }

    /**
     * A field's semantics include its label text, so the label together with the set-text action
     * finds the field.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    private fun send() = rule.onNodeWithText("Senden").performScrollTo().performClick()

    @Test
    fun signedOutBugReportIsSentAndReturnsToSettings() {
        openFeedback()
        rule.onNodeWithText("Bug").performClick()
        // Choosing a kind alone does not enable sending; a title is needed.
        rule.onNodeWithText("Senden").assertIsNotEnabled()
        type("Titel", "Sprechblase fehlt")
        rule.onNodeWithText("Senden").assertIsEnabled()
        type("Beschreibung", "Panel 3 bleibt leer")
        type("E-Mail für Rückfragen (optional)", "leserin@example.org")
        send()

        // The form disappearing shows that onSent navigated back.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Senden")).fetchSemanticsNodes().isEmpty() }
        rule.waitForText("Wünsch dir was oder melde einen Fehler")
        val got = StubBackend.feedbackReceived().single()
        fun f(k: String) = got[k]!!.jsonPrimitive.content
        assertEquals("bug", f("kind"))
        assertEquals("Sprechblase fehlt", f("title"))
        assertEquals("Panel 3 bleibt leer", f("description"))
        // appId and authenticated are added on the way out; the form has no field for them.
        assertEquals("comicello", f("appId"))
        assertEquals("leserin@example.org", f("contactEmail"))
        assertEquals("false", f("authenticated"))
    }

    @Test
    fun refusedSendShowsErrorAndKeepsInput() {
        openFeedback()
        // Refusal is switched on before sending, so this very submit fails.
        StubBackend.refuseFeedback(true)
        type("Titel", "Sprechblase fehlt")
        send()

        rule.waitForText("Konnte nicht senden — später nochmal.")
        // On failure the typed title stays and busy is reset, so the button can be used again.
        rule.onNode(hasSetTextAction() and hasText("Sprechblase fehlt")).assertExists()
        rule.onNodeWithText("Senden").assertIsEnabled()
        assertTrue(StubBackend.feedbackReceived().isEmpty())
    }
}
