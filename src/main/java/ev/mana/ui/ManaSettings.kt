package ev.mana.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ev.mana.tokens.Radius

/** Settings section: header (icon + [title] in the primary colour) above a card holding the rows. */
@Composable
fun ManaSettingsSection(
    icon: ImageVector,
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The header is indented 4dp so it lines up with the card's rounded corner.
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(start = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The icon is decorative; the title text carries the meaning.
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
            Text(
                title,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        Surface(
            shape = Radius.shapeLg,
            color = MaterialTheme.colorScheme.surface,
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Rows stack with no separation of their own; callers put ManaSettingsRowDivider
            // between them.
            Column(content = content)
        }
    }
}

/** Clickable row: icon, [title], optional [sub] line below it, chevron at the end. */
@Composable
fun ManaSettingsNavRow(
    icon: ImageVector,
    title: String,
    onClick: () -> Unit,
    sub: String? = null,
) {
    // clickable comes before padding, so the padding is part of the touch and ripple area.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // No content description; the title already names the row.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        // weight(1f) takes the free width, which pushes the chevron to the end edge however short
        // the title is.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (sub != null) {
                Text(
                    sub,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The auto-mirrored arrow points left in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Divider between rows of a [ManaSettingsSection]. */
@Composable
fun ManaSettingsRowDivider() {
    // Uses outlineVariant, so inner dividers stay lighter than the card's outline border.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/** Vertical gap between settings sections. */
@Composable
fun ManaSettingsSectionSpacer() {
    Spacer(Modifier.height(24.dp))
}
