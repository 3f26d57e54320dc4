package ev.mana.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Full-screen first-run walkthrough: shows [pages] one at a time under the [brand] line;
 * "Weiter" goes to the next page, "Los geht's" on the last page calls [onDone].
 */
@Composable
fun ManaOnboarding(
    brand: String,
    pages: List<ManaOnboardingPage>,
    onDone: () -> Unit,
) {
    // rememberSaveable keeps the current page across rotation and activity recreation.
    var index by rememberSaveable { mutableIntStateOf(0) }
    // An empty page list shows only the brand and the final button.
    val page = pages.getOrNull(index)
    // The check uses >= rather than ==, so an empty list (lastIndex -1) or a saved index past a
    // shorter list still counts as last. With 3 pages, lastIndex is 2 and index 2 shows "Los
    // geht's".
    val isLast = index >= pages.lastIndex

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier
                .systemBarsPadding()
                .padding(24.dp),
        ) {
            // weight(1f) gives this column all the leftover height, so only the page content
            // scrolls while the counter and button stay at the bottom.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(
                    brand,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.height(24.dp))
                if (page != null) OnboardingPage(page)
            }
            // The counter is hidden for zero or one page. It is 1-based: index 1 of 3 pages shows
            // "2 / 3".
            if (pages.size > 1) {
                Text(
                    "${index + 1} / ${pages.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(bottom = 12.dp),
                )
            }
            // The button only increments while not on the last page, so the index never passes
            // lastIndex.
            Button(
                onClick = { if (isLast) onDone() else index++ },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(if (isLast) "Los geht's" else "Weiter")
            }
        }
    }
}

/**
 * This has no layout of its own: it emits into the caller's scrolling Column in this order: icon,
 * title, body, intro, rows, footnote.
 */
@Composable
private fun OnboardingPage(page: ManaOnboardingPage) {
    page.icon?.let {
        // The icons are decorative; the title and texts carry the meaning for accessibility.
        Icon(it, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(48.dp))
        Spacer(Modifier.height(16.dp))
    }
    Text(page.title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(16.dp))
    page.body?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
    // Only intro gets a trailing gap, which separates it from the rows below; body does not.
    page.intro?.let {
        Text(it, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(16.dp))
    }
    page.rows.forEach { row ->
        Row(
            Modifier.padding(vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            row.icon?.let {
                Icon(it, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Column {
                Text(row.title, style = MaterialTheme.typography.titleMedium)
                Text(
                    row.body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    page.footnote?.let {
        Spacer(Modifier.height(16.dp))
        Text(
            it,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
