/*
 * Shows the public marketplace. A single explore call loads featured and recent stories and
 * characters. The screen then renders either an error text, a spinner, an empty note or a lazy
 * list of up to four sections. Stories and characters are both mapped into the private MarketItem,
 * so that section and MarketCard can draw either kind with one card layout; stories supply their
 * title and characters their name as the card heading. The state lives in two remembered values,
 * explore and error, and only the LaunchedEffect writes them.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ev.mana.comicello.android.ComicelloApp
import ev.mana.comicello.android.data.ComicStyle
import ev.mana.comicello.android.data.MarketplaceExploreResponse

/** The public marketplace; needs no sign-in. */
@Composable
fun MarketplaceScreen() {
    val context = LocalContext.current
    // remember keeps the container lookup across recompositions. The cast requires the app's
    // Application class to be ComicelloApp.
    val container = remember { (context.applicationContext as ComicelloApp).container }
    val client = container.client

    // null means "not loaded yet"; together with error, this value selects the branch drawn below.
    var explore by remember { mutableStateOf<MarketplaceExploreResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Loads once per composition of the screen; the marketplace does not depend on sign-in.
    LaunchedEffect(Unit) {
        // runCatching turns any exception thrown by explore into the error text. An exception
        // without a message falls back to "Laden fehlgeschlagen".
        runCatching { client.explore() }
            .onSuccess { explore = it; error = null }
            .onFailure { error = it.message ?: "Laden fehlgeschlagen" }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
    ) {
        Spacer(Modifier.height(12.dp))
        Text("Marktplatz", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))

        // Copied into a local val so that the compiler can smart-cast it to non-null; a delegated
        // var cannot be smart-cast.
        val e = explore
        // Branch order matters here. On failure explore stays null, so without the error branch
        // coming first the spinner would show forever.
        when {
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            e == null -> Box(Modifier.fillMaxSize()) { CircularProgressIndicator(Modifier.align(Alignment.Center)) }
            // The empty note appears only when all four lists are empty. If even one list has
            // entries, the list branch is taken, and the section helper then skips the empty
            // sections.
            e.stories.featured.isEmpty() && e.stories.recent.isEmpty() &&
                e.characters.featured.isEmpty() && e.characters.recent.isEmpty() ->
                Text("Noch nichts im Marktplatz.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The same entry can be both featured and recent, so keys carry the section name
                // to stay unique within the list.
                section("Empfohlene Geschichten", "story-featured", e.stories.featured.map {
                    // Story fields map straight onto MarketItem, with the story title becoming the
                    // card heading.
                    MarketItem(it.id, it.title, it.style, it.description, it.priceCredits, it.starCount)
                })
                section("Neue Geschichten", "story-recent", e.stories.recent.map {
                    MarketItem(it.id, it.title, it.style, it.description, it.priceCredits, it.starCount)
                })
                section("Empfohlene Charaktere", "character-featured", e.characters.featured.map {
                    // Characters supply name in the place where stories supply title.
                    MarketItem(it.id, it.name, it.style, it.description, it.priceCredits, it.starCount)
                })
                section("Neue Charaktere", "character-recent", e.characters.recent.map {
                    MarketItem(it.id, it.name, it.style, it.description, it.priceCredits, it.starCount)
                })
                // Trailing space below the last card
                item { Spacer(Modifier.height(16.dp)) }
            }
        }
    }
}

/** Common display fields of a marketplace story or character. */
private class MarketItem(
    val id: String,
    val title: String,
    val style: ComicStyle,
    val description: String?,
    val priceCredits: Int,
    val starCount: Int,
)

/** A heading plus one card per item; an empty section is left out. */
private fun LazyListScope.section(title: String, keyPrefix: String, entries: List<MarketItem>) {
    /**
     * Returning here also drops the heading, so no header appears above an empty section.
     */
    if (entries.isEmpty()) return
    /**
     * The bare prefix serves as the heading's key, while cards use keys like "story-featured/abc".
     * Heading and card keys therefore never coincide.
     */
    item(key = keyPrefix) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
    /**
     * Keys let the LazyColumn keep each card's identity and state when entries shift position.
     */
    items(entries, key = { "$keyPrefix/${it.id}" }) { MarketCard(it) }
}

@Composable
private fun MarketCard(entry: MarketItem) {
    // The card layout is title, style label, optional description, then a row with price on the
    // left and stars on the right.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text(
                entry.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                entry.style.label,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A null, empty or whitespace-only description is dropped together with the spacer
            // above it.
            entry.description?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text(
                    it,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 3, overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // A price of 0 reads "Kostenlos"; any other value, for example 50, reads "50
                // Credits".
                Text(
                    if (entry.priceCredits == 0) "Kostenlos" else "${entry.priceCredits} Credits",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
                // The star count is shown as-is, including 0.
                Text(
                    "★ ${entry.starCount}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
