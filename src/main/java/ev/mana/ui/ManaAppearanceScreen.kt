/*
 * Two composables share a ManaThemeStore. ManaAppearanceScreen renders a scrollable settings page
 * whose mode picker and theme gallery write the user's choices back to the store inside
 * coroutines. ManaThemedApp collects the same mode and variant flows to wrap content in
 * ManaAppTheme and sets system-bar icon contrast. Because both read the store's flows, a choice
 * saved on the screen reaches the host when those flows emit the new value.
 */
package ev.mana.ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import ev.mana.tokens.ManaAppTheme
import ev.mana.tokens.ManaTheme
import ev.mana.tokens.ManaThemeMode
import ev.mana.tokens.isDark
import kotlinx.coroutines.launch

@Composable
fun ManaAppearanceScreen(store: ManaThemeStore, onBack: () -> Unit, title: String = "Aussehen") {
    // Setter calls run in this composition-bound scope, so they are cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The initial values show until the flows emit: system mode, the signature variant, and a
    // tried set holding only the signature app.
    val mode by store.themeMode.collectAsState(ManaThemeMode.SYSTEM)
    val variantId by store.themeVariant.collectAsState(store.signatureId)
    val triedApps by store.triedApps.collectAsState(setOf(store.signatureId))

    Column(Modifier.fillMaxSize()) {
        ManaTopBar(title, onBack)

        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        ) {
            Text(
                "Modus",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(8.dp))
            ManaAppearancePicker(
                mode = mode,
                onSelect = { m -> scope.launch { store.setThemeMode(m) } },
            )

            Spacer(Modifier.height(28.dp))

            Text(
                "Farbwelt",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                "Wähle die Farbwelt der App. Weitere schaltest du frei, indem du andere mana-Apps ausprobierst.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(16.dp))
            // The highlighted id also comes from the store's flow rather than from the tap itself.
            ManaThemeGallery(
                selectedId = variantId,
                triedApps = triedApps,
                onSelect = { id -> scope.launch { store.setThemeVariant(id) } },
            )

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Themed app host: resolves the mode (system/light/dark) + the chosen theme
 * variant, sets the status/navigation-bar icon contrast, and provides the
 * [ManaAppTheme].
 */
@Composable
fun ManaThemedApp(store: ManaThemeStore, content: @Composable () -> Unit) {
    val mode by store.themeMode.collectAsState(ManaThemeMode.SYSTEM)
    val variantId by store.themeVariant.collectAsState(store.signatureId)
    val dark = mode.isDark()
    // If fromId returns null for the stored id, the signature id's theme is tried next, and MANA
    // is used last.
    val theme = ManaTheme.fromId(variantId)
        ?: ManaTheme.fromId(store.signatureId)
        ?: ManaTheme.MANA

    // Paint dark vs light status-/navigation-bar icons.
    val view = LocalView.current
    // In edit mode there is no real window to configure, so the bar update is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful recomposition, so the flags follow every change of
        // dark.
        SideEffect {
            // When the view's context is not an Activity, nothing is changed.
            val w = (view.context as? Activity)?.window ?: return@SideEffect
            val ctrl = WindowCompat.getInsetsController(w, view)
            // Light-appearance bars draw dark icons, so a dark theme gets light icons and a light
            // theme gets dark ones.
            ctrl.isAppearanceLightStatusBars = !dark
            ctrl.isAppearanceLightNavigationBars = !dark
        }
    }

    ManaAppTheme(theme = theme, dark = dark, content = content)
}
