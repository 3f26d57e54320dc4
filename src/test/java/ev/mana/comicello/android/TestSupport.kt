package ev.mana.comicello.android

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The exact type returned by createAndroidComposeRule<MainActivity>(), so these helpers extend the
 * rule the tests create.
 */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * waitUntil throws when no matching node appears within the timeout, which fails the calling test.
 */
fun AppRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

/** Clicks through the onboarding unless its stored flag is set, then waits for the main UI. */
fun AppRule.passOnboarding() {
    // Blocks on the first stored value. The flag survives between tests of a run, so later tests
    // usually find it already set.
    val seen = runBlocking { (activity.application as ComicelloApp).container.onboarding.seen.first() }
    if (!seen) {
        waitForText("Weiter")
        onNodeWithText("Weiter").performClick()
        onNodeWithText("Los geht's").performClick()
    }
    // Both branches end here: the avatar button's description is the sign that the main UI is
    // showing.
    waitUntil(10_000) { onAllNodes(hasContentDescription("Konto")).fetchSemanticsNodes().isNotEmpty() }
}

/** Signs in as a user does: avatar button > account header > Konto form; ends on the Konto screen. */
fun AppRule.signIn(email: String, password: String) {
    onNodeWithContentDescription("Konto").performClick()
    onNodeWithText("Tippen zum Anmelden").performClick()
    // Matching on an input action as well as the label keeps this from hitting a plain text with
    // the same words.
    onNode(hasSetTextAction() and hasText("E-Mail")).performTextInput(email)
    onNode(hasSetTextAction() and hasText("Passwort")).performTextInput(password)
    onNodeWithText("Anmelden").performClick()
    // Returns only once the confirmation names this email, so callers start on a signed-in Konto
    // screen.
    waitForText("Angemeldet als $email")
}

/** The back arrow of the current top bar. */
fun AppRule.back() = onNodeWithContentDescription("Zurück").performClick()
