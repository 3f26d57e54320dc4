/*
 * Robolectric tests for two UI pieces. The first covers the appearance store: a written mode is
 * read back through a fresh store on the same context, and a raw stored string that is no known
 * mode falls back to SYSTEM. The second steps the onboarding gate through null, false and true by
 * changing a Compose state that setContent reads.
 */
package ev.mana.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import ev.mana.tokens.ManaThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    @get:Rule val rule = createComposeRule()

    @Test fun appearanceModeIsPersistedAndAnUnknownValueReadsSystem() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val store = ManaAppearanceStore(context)
        assertEquals(ManaThemeMode.SYSTEM, store.mode.first())
        store.setMode(ManaThemeMode.DARK)
        // A second store instance must read DARK, so the mode has to come from the persisted
        // preferences and not from the first instance's memory.
        assertEquals(ManaThemeMode.DARK, ManaAppearanceStore(context).mode.first())
        // This writes straight into the preferences file under the name and key the store is
        // expected to use. The test only holds if ManaPrefs.store hands back that same DataStore,
        // so the already open store sees the change.
        ManaPrefs.store(context, "mana-appearance").edit { it[stringPreferencesKey("theme_mode")] = "NACHT" }
        assertEquals(ManaThemeMode.SYSTEM, store.mode.first())
    }

    @Test fun onboardingGateShowsNothingThenOnboardingThenContent() {
        // Null means the flag is not known yet. In that state neither the onboarding slot nor the
        // content slot may be composed.
        var seen by mutableStateOf<Boolean?>(null)
        rule.setContent { ManaOnboardingGate(seen, onboarding = { Text("Einführung") }, content = { Text("Inhalt") }) }
        rule.onNodeWithText("Einführung").assertDoesNotExist()
        rule.onNodeWithText("Inhalt").assertDoesNotExist()
        // Assigning this state recomposes the gate. Each node lookup below waits for the
        // composition to go idle first, so no explicit wait is needed.
        seen = false
        rule.onNodeWithText("Einführung").assertIsDisplayed()
        rule.onNodeWithText("Inhalt").assertDoesNotExist()
        seen = true
        rule.onNodeWithText("Inhalt").assertIsDisplayed()
        rule.onNodeWithText("Einführung").assertDoesNotExist()
    }
}
