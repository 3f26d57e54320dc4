/*
 * Runs MainActivity under Robolectric with native graphics against StubBackend and checks the app
 * shell through the Compose semantics tree: onboarding, tab switching, the settings screen and the
 * theme colour that is actually drawn. Screens are recognised by their German texts, and the
 * "Konto" content description marks the main UI. The waitForText, passOnboarding and back helpers
 * come from the same package. The stored onboarding flag carries over between tests, so only
 * a_firstStartShowsOnboardingOnce expects a first start. The other tests call passOnboarding,
 * which clicks through the onboarding only if the flag is still unset.
 */
package ev.mana.comicello.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ev.mana.stubs.StubBackend
import ev.mana.tokens.GeneratedThemes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the onboarding flag stays set: a_ sees the first start
class ShellTest {
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Checks the tree as it is now and does not wait, so callers use it only after a waitForText
     * or waitUntil has let the screen settle; with substring true, a partial text match counts.
     */
    private fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The "Konto" avatar button is used as the sign that the main UI is on screen rather than the
     * onboarding.
     */
    private fun mainUiShown() = rule.onAllNodes(hasContentDescription("Konto")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun a_firstStartShowsOnboardingOnce() {
        rule.waitForText("Worte werden Bilder")
        // On first start the onboarding replaces the main UI instead of being laid over it.
        assertTrue(!mainUiShown())
        rule.onNodeWithText("Weiter").performClick()
        assertTrue(shows("So entstehen Comics"))
        rule.onNodeWithText("Los geht's").performClick()
        rule.waitForText("Empfohlene Geschichten")
        assertTrue(mainUiShown())

        // Recreating the activity starts it again with the flag now stored, so neither the first
        // onboarding text nor its "Weiter" button may come back.
        rule.activityRule.scenario.recreate()
        rule.waitUntil(10_000) { mainUiShown() }
        assertTrue(!shows("Worte werden Bilder") && !shows("Weiter"))
    }

    @Test
    fun tabsSwitchTheScreen() {
        rule.passOnboarding()
        rule.waitForText("Empfohlene Geschichten")
        rule.onNodeWithText("Charaktere").performClick()
        // Each tab is recognised by a sentence only that tab shows; the substring match tolerates
        // the words around it.
        rule.waitForText("um deine eigenen Charaktere zu sehen", substring = true)
        // The text of the previous tab must be gone, which shows the screen was replaced rather
        // than stacked.
        assertTrue(!shows("Empfohlene Geschichten"))
        rule.onNodeWithText("Geschichten").performClick()
        rule.waitForText("um deine Geschichten zu sehen", substring = true)
        assertTrue(!shows("Charaktere zu sehen", substring = true))
        rule.onNodeWithText("Marktplatz").performClick()
        rule.waitForText("Empfohlene Geschichten")
        assertTrue(!shows("um deine Geschichten zu sehen", substring = true))
    }

    @Test
    fun avatarOpensSettingsWithoutTheBottomBar() {
        rule.passOnboarding()
        rule.onNodeWithContentDescription("Konto").performClick()
        rule.waitForText("Nicht angemeldet")
        listOf("Konto", "Aussehen", "Feedback", "Über comicello").forEach { assertTrue(it, shows(it)) }
        // The match is exact, so "Empfohlene Geschichten" does not count; only the bottom-bar tab
        // label "Geschichten" would, and its absence shows that settings is drawn without the bar.
        assertTrue("bottom bar on settings", !shows("Geschichten"))
        rule.back()
        rule.waitForText("Geschichten")
        assertTrue(mainUiShown())
    }

    @Test
    fun appIsDrawnInThePanelTheme() {
        rule.passOnboarding()
        rule.waitForText("Empfohlene Geschichten")
        // SYSTEM mode on a light device: the left margin shows PANEL's light background.
        val view = rule.activity.window.decorView
        // Renders the decor view into an offscreen ARGB bitmap on the UI thread, then samples the
        // pixel two in from the left edge at half height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // Compares that pixel with the PANEL light background converted to an ARGB int.
        assertEquals(GeneratedThemes.panel.light.background.toArgb(), bitmap.getPixel(2, view.height / 2))
    }
}
