package ev.mana.comicello.android

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ev.mana.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Marktplatz, Charaktere, Geschichten and the story detail against the stand-in's data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp") // tall enough that every list item is composed
class ContentTest {
    /**
     * The stub backend starts before the rule property and its activity exist.
     */
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val lena = "lena@comicello.example"

    /** Passes onboarding and ends any session a former test of this class left in the token store. */
    private fun startSignedOut() {
        rule.passOnboarding()
        // The session persists across tests in the token store, so it is ended directly through
        // the container.
        runBlocking { (rule.activity.application as ComicelloApp).container.auth.signOut() }
        rule.waitForIdle()
    }

    /**
     * hasClickAction picks the tab itself rather than a heading with the same text.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    /** From the Konto screen (where signIn ends) back through Einstellungen to the tabs. */
    private fun backToTabs() {
        // Two steps back: from Konto to Einstellungen, then to the tabs.
        rule.back()
        rule.back()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Marktplatz") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * The unmerged tree is searched so the image node itself is found, not a parent that merges
     * its semantics.
     */
    private fun hasImage(description: String) =
        rule.onAllNodes(hasContentDescription(description), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Root coordinates let the test compare the vertical order of nodes.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun marketplaceShowsStoriesAndCharactersWithoutSignIn() {
        startSignedOut()
        rule.waitForText("Der kleine Drache")
        // The heading appears once even though its stories appear twice.
        rule.onAllNodesWithText("Empfohlene Geschichten").assertCountEquals(1)
        // featured and recent both list ms-drache: 30 credits, 17 stars, cartoon
        rule.onAllNodesWithText("30 Credits").assertCountEquals(2)
        rule.onAllNodesWithText("★ 17").assertCountEquals(2)
        rule.onAllNodesWithText("Kostenlos").assertCountEquals(3) // ms-hafen twice, mc-drache once
        rule.onAllNodesWithText("Graphic Novel").assertCountEquals(4)
        rule.onAllNodesWithText("Ein Drache lernt, Feuer zu sparen.").assertCountEquals(2)
        rule.onAllNodesWithText("Kommissarin Holm").assertCountEquals(2)
        rule.onAllNodesWithText("Kurierin Ida").assertCountEquals(1) // recent only, not featured
    }

    @Test
    fun ownCharactersAndStoriesAfterSignInAndStoryDetail() {
        startSignedOut()
        tab("Charaktere")
        rule.waitForText("Melde dich unter Einstellungen an, um deine eigenen Charaktere zu sehen.")
        tab("Geschichten")
        rule.waitForText("Melde dich unter Einstellungen an, um deine Geschichten zu sehen.")

        rule.signIn(lena, "panel-passwort-1")
        backToTabs()
        tab("Charaktere")
        rule.waitForText("Fuchs Anton")
        rule.onNodeWithText("Yuki").assertExists()
        // covers come as thumbnails from the media service; Yuki has none and keeps the glyph
        rule.waitUntil(10_000) { hasImage("Kapitänin Mira") && hasImage("Fuchs Anton") }
        rule.onAllNodesWithText("\uD83E\uDDB8").assertCountEquals(1)

        tab("Geschichten")
        rule.waitForText("Yukis Nachtschicht")
        rule.onNodeWithText("Anton und der Kuchen").assertExists()
        // Opening the detail replaces the list, which is why "Anton und der Kuchen" must
        // disappear.
        rule.onNodeWithText("Das Luftschiff").performClick()
        rule.waitForText("Hamburg, früh am Morgen.")
        rule.onNodeWithText("Das Luftschiff").assertExists()
        rule.onNodeWithText("Anton und der Kuchen").assertDoesNotExist()
        val dialogue = "„Mira: Wo ist nur mein Kompass?“"
        // The panel text and the dialogue must appear top to bottom in panel order.
        assertTrue(top("Hamburg, früh am Morgen.") < top(dialogue))
        assertTrue(top(dialogue) < top("Der Kompass zeigt nach Norden."))
        // panel 0 is rendered (image loads), panel 2 has no mediaId and shows text only
        rule.waitUntil(10_000) { hasImage("Hamburg, früh am Morgen.") }
        assertTrue(!hasImage("Der Kompass zeigt nach Norden."))

        rule.back()
        rule.waitForText("Anton und der Kuchen")
        rule.onNodeWithText("Hamburg, früh am Morgen.").assertDoesNotExist()
    }

    @Test
    fun apiErrorShowsTheMessageInsteadOfTheList() {
        startSignedOut()
        rule.signIn(lena, "panel-passwort-1")
        StubBackend.reset() // new signing key: the stored access token no longer checks
        backToTabs()
        tab("Geschichten")
        // The HTTP status is shown instead of the list, and no stale list item stays visible.
        rule.waitForText("Comicello-API HTTP 401", substring = true)
        rule.onNodeWithText("Das Luftschiff").assertDoesNotExist()
    }
}
