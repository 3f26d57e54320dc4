package ev.mana.comicello.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import ev.mana.stubs.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The init block runs before the rule property is initialised, so the stub backend is up
     * before the activity starts.
     */
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launcherActivityShowsTheFirstScreen() {
        // The first screen appears asynchronously, so this waits up to 5 s before asserting on it.
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Worte werden Bilder")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Worte werden Bilder").assertIsDisplayed()
    }
}
