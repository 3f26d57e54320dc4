package ev.mana.comicello.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ev.mana.stubs.StubBackend
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, because rule.activity is only available once the rule has launched the activity.
     */
    private val container get() = (rule.activity.application as ComicelloApp).container

    /** A clean stand-in and no session left over from an earlier test, then the main UI. */
    private fun start() {
        // The stub is reset before signing out, so no session from an earlier test carries over
        // and the data starts clean.
        StubBackend.reset()
        runBlocking { container.auth.signOut() }
        rule.passOnboarding()
    }

    private fun openSettings() {
        start()
        rule.onNodeWithContentDescription("Konto").performClick()
        rule.waitForText("Nicht angemeldet")
    }

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /**
     * Each field is cleared first because a previous attempt's text stays in it.
     */
    private fun submit(email: String, password: String) {
        field("E-Mail").performTextClearance()
        field("E-Mail").performTextInput(email)
        field("Passwort").performTextClearance()
        // An empty password is left untyped to trigger the missing-fields error.
        if (password.isNotEmpty()) field("Passwort").performTextInput(password)
        rule.onNodeWithText("Anmelden").performClick()
    }

    @Test
    fun signInShowsTheAccountAndItsAvatar() {
        start()
        rule.signIn(LENA, "panel-passwort-1")
        rule.waitForText("Angemeldet.")
        rule.back()
        rule.waitForText(LENA)
        rule.onNodeWithText("Profilbild ändern").assertExists()
        val avatars = container.avatarStore
        assertEquals("https://media.example-app.example/api/v1/media/m-lena-avatar/file/thumb",
            runBlocking { avatars.thumbUrl() })
        runBlocking {
            container.auth.signOut()
            container.auth.signIn("tom@comicello.example", "tom-passwort-2")
            // The second account has no avatar, so thumbUrl returns null rather than keeping the
            // previous user's value.
            assertNull(avatars.thumbUrl())
        }
    }

    @Test
    fun failedSignInsSayWhy() {
        openSettings()
        rule.onNodeWithText("Tippen zum Anmelden").performClick()
        submit(LENA, "")
        rule.waitForText("Fehlgeschlagen: Email und Passwort sind erforderlich")
        submit(LENA, "falsches-passwort")
        // Both errors begin "Fehlgeschlagen: ", so the wait also requires the first message to be
        // gone; otherwise it would pass at once.
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText("erforderlich", substring = true)).fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(hasText("Fehlgeschlagen: ", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // This account needs a second factor, so sign-in stops with a message and no session.
        submit("zwei@comicello.example", "zwei-faktor-3")
        rule.waitForText("2FA nötig (noch nicht unterstützt)")
        assertTrue(rule.onAllNodes(hasText("Angemeldet als", substring = true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun changedPasswordWorksAfterSigningOut() {
        start()
        rule.signIn(LENA, "panel-passwort-1")
        rule.onNodeWithText("Passwort ändern").performClick()
        field("Aktuelles Passwort").performTextInput("panel-passwort-1")
        field("Neues Passwort (min. 8 Zeichen)").performTextInput("neues-passwort-9")
        rule.onNodeWithText("Ändern").performClick()
        rule.waitForText("Passwort geändert.")
        rule.onNodeWithText("Schließen").performClick()

        rule.onNodeWithText("Abmelden").performClick()
        rule.waitForText("Abgemeldet.")
        rule.onNodeWithText("Anmelden").assertExists()
        rule.back()
        rule.waitForText("Nicht angemeldet")
        // scrollTo is used because the Konto row may sit below the visible part of the settings
        // list.
        rule.onNode(hasText("Konto") and hasClickAction()).performScrollTo().performClick()
        submit(LENA, "neues-passwort-9")
        rule.waitForText("Angemeldet als $LENA")
    }

    /** Luminance of a background pixel near the bottom-left corner of the app's content, as drawn. */
    private fun backgroundLuminance(): Float {
        rule.waitForIdle()
        // Child 0 of the content frame is the view that holds the composed app.
        val view = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing happens on the UI thread; the bitmap is read afterwards.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // The pixel at (4, height - 4) is taken as background. Luminance above 0.5 means a light
        // theme, below means dark.
        return Color(bitmap.getPixel(4, bitmap.height - 4)).luminance()
    }

    @Test
    fun darkModeRecolorsTheAppAndStaysAfterRestart() {
        openSettings()
        rule.onNodeWithText("Aussehen").performScrollTo().performClick()
        rule.waitForText("Dunkel")
        assertTrue(backgroundLuminance() > 0.5f)

        rule.onNodeWithText("Dunkel").performClick()
        // Waits until the mode is persisted before checking the colour, so the check after
        // recreate reads the stored value.
        rule.waitUntil(5_000) { runBlocking { container.themeStore.themeMode.first() } == ManaThemeMode.DARK }
        assertTrue(backgroundLuminance() < 0.5f)

        // Recreating the activity shows that the mode is read back from the store and applied
        // again.
        rule.activityRule.scenario.recreate()
        rule.waitForText("Dunkel")
        assertEquals(ManaThemeMode.DARK, runBlocking { container.themeStore.themeMode.first() })
        assertTrue(backgroundLuminance() < 0.5f)
    }

    @Test
    fun aboutListsTheCredits() {
        openSettings()
        rule.onNodeWithText("Über comicello").performScrollTo().performClick()
        rule.waitForText("Ktor")
    }

    private companion object {
        const val LENA = "lena@comicello.example"
    }
}
