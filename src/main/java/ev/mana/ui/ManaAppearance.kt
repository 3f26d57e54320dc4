/*
 * Shows a full-width row with one equal-width button per theme mode: the current mode gets a
 * filled button and the others get outlined ones. The picker keeps no state of its own. A click
 * only passes the chosen mode to onSelect, so the caller must pass the new mode back in before the
 * highlight moves.
 */
package ev.mana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ev.mana.tokens.ManaThemeMode

/**
 * The when has no else branch, so adding a new mode will not compile until it gets a label here.
 */
private fun label(mode: ManaThemeMode): String = when (mode) {
    ManaThemeMode.SYSTEM -> "Automatisch"
    ManaThemeMode.LIGHT -> "Hell"
    ManaThemeMode.DARK -> "Dunkel"
}

/**
 * 3-Wege-Segmented-Control für [ManaThemeMode]; funktioniert mit jedem State-Holder. Für Persistenz
 * mit [ManaAppearanceStore] zusammensetzen.
 */
@Composable
fun ManaAppearancePicker(
    mode: ManaThemeMode,
    onSelect: (ManaThemeMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Buttons follow the declaration order of entries, and weight(1f) shares the width evenly
        // after the 8 dp gaps.
        ManaThemeMode.entries.forEach { m ->
            if (m == mode) {
                // Clicking the button that is already selected still calls onSelect with the same
                // mode.
                Button(onClick = { onSelect(m) }, modifier = Modifier.weight(1f)) {
                    Text(label(m))
                }
            } else {
                OutlinedButton(
                    onClick = { onSelect(m) },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                ) {
                    Text(label(m))
                }
            }
        }
    }
}
